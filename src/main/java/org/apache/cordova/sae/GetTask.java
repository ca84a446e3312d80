/*
 * Sends one GET off the UI thread through the plug-in's sendGet, then reports the body or the
 * error message to the callback id saved by GetRunnable. A failure comes back as the exception
 * object itself, so onPostExecute tells the two outcomes apart by type.
 */
package org.apache.cordova.sae;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

class GetTask extends AsyncTask<Void, Void, Object> {
	final GetRunnable runner;
	private final String url;
	private final List<NameValuePair> params;
	
	
	GetTask(GetRunnable runner, String url, List<NameValuePair> params) {
		super();
		this.runner = runner;
		this.url = url;
		this.params = params;
	}

	protected Object request(Void... params) {
		// ClientProtocolException is an IOException subtype; both catches return the exception so
		// it crosses back to onPostExecute instead of being thrown on the worker thread.
		try {
			return runner.plugin.sendGet(url, this.params);
		} catch (ClientProtocolException e) {

			e.printStackTrace();
			return e;
		} catch (IOException e) {

			e.printStackTrace();
			return e;
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		return request(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if(result instanceof Exception){
			Exception e = (Exception)result;
			runner.plugin.error(e.getMessage(), runner.callbackId);
			return;
		}
		
		if(result instanceof String){
			String s = (String)result;
			runner.plugin.success(s, runner.callbackId);
			return;
		}
	}
}
