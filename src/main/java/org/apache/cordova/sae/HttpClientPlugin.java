/*
 * Runs HTTP GET, form POST and multipart image uploads for JavaScript through one
 * DefaultHttpClient. execute parses the url and a flat parameter object, stores the callback id in
 * a shared field and posts a runnable to the UI thread. The runnable copies that id and starts an
 * AsyncTask that calls sendGet, sendPost or postEntity in the background and reports through
 * success or error.
 */
package org.apache.cordova.sae;

import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sina.utils.HttpClientUtils;

public class HttpClientPlugin extends Plugin {

	static final String TAG = HttpClientPlugin.class.getSimpleName();

	private final DefaultHttpClient httpClient = HttpClientUtils
			.createHttpClient();
	/**
	 * Written by each execute call and read by the runnable built in that same call; the next call
	 * overwrites it.
	 */
	String callbackId;

	String sendGet(String url, List<NameValuePair> params)
			throws ClientProtocolException, IOException {

		StringBuilder sb = new StringBuilder(url);

		// the query string starts with a single '?', or goes on after the url's own
		if (!params.isEmpty()) {
			sb.append(url.indexOf('?') < 0 ? "?" : "&");
		}
		// Each name and value is UTF-8 URL-encoded and followed by '&': url "/s?x=1" with the pair
		// (a, "b c") gives "/s?x=1&a=b+c&".
		for (NameValuePair nameValuePair : params) {
			sb.append(URLEncoder.encode(nameValuePair.getName(), HTTP.UTF_8)).append("=")
					.append(URLEncoder.encode(nameValuePair.getValue(), HTTP.UTF_8)).append("&");
		}

		HttpGet get = new HttpGet(sb.toString());
		HttpResponse response = httpClient.execute(get);
		// The body is read as a string whatever the status code; network failures throw to the
		// calling task.
		String res = EntityUtils.toString(response.getEntity());
		Log.d(TAG, "get|url: " + url + ", response: " + res);
		return res;

	}

	final String sendPost(String url, List<NameValuePair> params)
			throws ClientProtocolException, IOException {

		HttpPost httpPost = new HttpPost(url);

		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

		// 设置post请求的entity，封装了需要提交的数据
		httpPost.setEntity(entity);

		HttpResponse response = httpClient.execute(httpPost);
		String res = EntityUtils.toString(response.getEntity());
		// Rebuilds the url with raw, unencoded pairs only for the debug log, after the request is
		// done.
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append('&');
		for (NameValuePair nameValuePair : params) {
			sb.append(nameValuePair.getName());
			sb.append('=');
			sb.append(nameValuePair.getValue());
			sb.append('&');
		}
		Log.d(TAG, "post|url: " + sb.toString() + ", response: " + res);
		return res;
	}

	/**
	 * Posts a prebuilt multipart entity and returns the body as a string; UploadTask calls it.
	 */
	public String postEntity(String url, MultipartEntity httpEntity)
			throws ClientProtocolException, IOException {
		HttpPost http= new HttpPost(url);
		http.setEntity(httpEntity);

		HttpResponse response = httpClient.execute(http);
		return EntityUtils.toString(response.getEntity());
	}

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// NO_RESULT with keep-callback leaves the JavaScript callback open for the later success
		// or error call with this id.
		PluginResult result = new PluginResult(Status.NO_RESULT);
		result.setKeepCallback(true);

		this.callbackId = callbackId;

		String url = data.optString(0);
		Log.d(TAG, "url: " + url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Index 1 is an optional object whose entries become parameters; an entry that throws
		// JSONException is printed and skipped.
		JSONObject jsonObject = data.optJSONObject(1); 
		if (jsonObject != null) {
			JSONArray names = jsonObject.names();
			// names() is null for an empty object
			for (int i = 0; names != null && i < names.length(); i++) {
				try {
					String key = names.get(i).toString();
					String value = jsonObject.getString(key);
					NameValuePair pair = new BasicNameValuePair(key, value);
					params.add(pair);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}

		// The runnable's constructor runs here, before any later execute call, so it captures this
		// call's callback id. An unknown action starts nothing.
		if (action.equals("get")) {

			GetRunnable getRunnable = new GetRunnable(this, url, params);
			cordova.getActivity().runOnUiThread(getRunnable);

		} else if (action.equals("post")) {
			PostRunnable postRunnable = new PostRunnable(this, url, params);
			cordova.getActivity().runOnUiThread(postRunnable);
		} else if (action.equals("upload")) {
			// Index 2 holds the image location; without it the error goes out at once and no task
			// starts.
			String file = data.optString(2, null);
			Log.d(TAG, "file: "+file);

			if(file == null){
				error("param file is null", this.callbackId);
				return result;
			}
			
			UploadRunnable runnable = new UploadRunnable(this, params, file, result, url);
			
			cordova.getActivity().runOnUiThread(runnable);
		}
		return result;
	}
}
