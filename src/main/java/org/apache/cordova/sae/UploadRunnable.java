/*
 * Holds one upload request: the form fields, the image location, the target url, the open
 * PluginResult from execute and the callback id copied at construction. run, posted to the UI
 * thread, creates and starts an UploadTask with those values.
 */
package org.apache.cordova.sae;

import java.util.List;

import org.apache.cordova.api.PluginResult;
import org.apache.http.NameValuePair;

class UploadRunnable implements Runnable {

	final HttpClientPlugin plugin;
	private final List<NameValuePair> params;
	private final String filePath;
	private final PluginResult result;
	private final String url;
	// this call's id: the next call overwrites the plug-in's field
	final String callbackId;

	UploadRunnable(HttpClientPlugin plugin, List<NameValuePair> params, String filePath, PluginResult result, String url) {
		this.plugin = plugin;
		this.params = params;
		this.filePath = filePath;
		this.result = result;
		this.url = url;
		this.callbackId = plugin.callbackId;
	}

	@Override
	public void run() {
		UploadTask task = new UploadTask(this, params, filePath,result, url);
		task.execute();
	}

}
