/*
 * Builds and posts a multipart request off the UI thread: each parameter becomes a UTF-8 text
 * part, and the image at the given location is decoded, re-encoded as JPEG and added as the "pic"
 * part. Image read failures are reported at once as "image path error"; otherwise the request's
 * body or exception goes through onPostExecute to success or error with the saved callback id.
 */
package org.apache.cordova.sae;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.cordova.api.PluginResult;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

import com.sina.utils.BitmapUtils;

class UploadTask extends AsyncTask<Void, Void, Object> { 
	final UploadRunnable runner;
	private final List<NameValuePair> params;
	private final String filePath;
	private final PluginResult result;
	private final String url;

	UploadTask(UploadRunnable runner,List<NameValuePair> params, String file, PluginResult result, String url) {
		super();
		this.runner = runner;
		this.params = params;
		this.filePath = file;
		this.result  = result;
		this.url = url;
	}

	protected Object upload(Void... args) {
		MultipartEntity httpEntity;
		
		httpEntity = new MultipartEntity();
		// A parameter whose text part throws is printed and left out; the rest are still sent.
		for(NameValuePair pair : params){
			
			try {
				httpEntity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		
		try{
			Log.d(HttpClientPlugin.TAG, "getPathFromUri, file: "+filePath);
			// filePath is parsed as a URI and opened through the activity's content resolver, so
			// it must be a URI string that resolver can read.
			Bitmap bitmap  = MediaStore.Images.Media.getBitmap(runner.plugin.cordova.getActivity().getContentResolver(), Uri.parse(filePath));
			
			if(bitmap == null){
				runner.plugin.error("image path error", runner.callbackId);
				// Returns the PluginResult after the error is sent; onPostExecute sends nothing
				// for it, as it is neither an Exception nor a String.
				return this.result;
			}
			
			// Quality 95 of 100; the bytes are sent with type image/jpeg and file name upload.jpg.
			byte[] data = BitmapUtils.compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 95);
			ByteArrayBody imageBody = new ByteArrayBody(data, "image/jpeg","upload.jpg"); 
			
			httpEntity.addPart("pic", imageBody);
			
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			runner.plugin.error("image path error", runner.callbackId);
			return this.result;
		} catch (IOException e) {
			e.printStackTrace();
			runner.plugin.error("image path error", runner.callbackId);
			return this.result;
		}
		
		try {
			String result = runner.plugin.postEntity(url, httpEntity);
			return result;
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
		return upload(params);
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
