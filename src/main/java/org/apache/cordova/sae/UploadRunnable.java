package org.apache.cordova.sae;

import java.util.List;

import org.apache.cordova.api.PluginResult;
import org.apache.http.NameValuePair;

class UploadRunnable implements Runnable {

	final HttpClientPlugin plugin;
	private final List<NameValuePair> params;
	private final String filePath;
	private final PluginResult result;
	private final String callbackId;

	UploadRunnable(HttpClientPlugin plugin, List<NameValuePair> params, String filePath, PluginResult result, String callBackId) {
		this.plugin = plugin;
		this.params = params;
		this.filePath = filePath;
		this.result = result;
		this.callbackId = callBackId;
	}

	@Override
	public void run() {
		UploadTask task = new UploadTask(this, params, filePath,result, callbackId);
		task.execute();
	}

}
