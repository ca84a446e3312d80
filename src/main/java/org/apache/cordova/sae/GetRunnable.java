/*
 * Carries one GET call's url, parameters and callback id from HttpClientPlugin.execute onto the UI
 * thread, then starts a GetTask for it.
 */
package org.apache.cordova.sae;

import java.util.List;

import org.apache.http.NameValuePair;

class GetRunnable implements Runnable {
	final HttpClientPlugin plugin;
	private final String url;
	private final List<NameValuePair> params;
	// this call's id: the next call overwrites the plug-in's field
	final String callbackId;

	GetRunnable(HttpClientPlugin plugin, String url, List<NameValuePair> params) {
		this.plugin = plugin;
		this.callbackId = plugin.callbackId;
		this.url = url;
		this.params = params;
	}

	@Override
	public void run() {
		// run is posted to the UI thread, so the AsyncTask is created and started there.
		GetTask task = new GetTask(this, url, params);
		task.execute();
	}
}
