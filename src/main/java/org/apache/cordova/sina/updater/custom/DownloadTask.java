/*
 * Downloads an APK over HTTP GET on a background thread and saves it in the external storage root
 * as fileName plus ".apk". While it downloads, it rewrites an ongoing notification with the
 * percent done. When it finishes, it cancels that notification and either opens the package
 * installer or shows a failure toast. UpdaterPlugin.startDownload first posts the notification
 * under id 42 and then builds this task. The task updates and cancels the same id. doInBackground
 * returns the saved path, or null on failure, and onPostExecute chooses its branch on that value.
 */
package org.apache.cordova.sina.updater.custom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.sina.utils.HttpClientUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

class DownloadTask extends AsyncTask<Void, Integer, String> {
	final UpdaterPlugin plugin;

	private final NotificationManager notificationManager;
	private final Context context;
	private final Notification notification;
	private final PendingIntent pendingIntent;
	private final String url;
	private final String fileName;

	DownloadTask(UpdaterPlugin plugin, NotificationManager notificationManager, Context context,
			Notification notification, PendingIntent pendingIntent, String url, String fileName) {
		this.plugin = plugin;
		this.notificationManager = notificationManager;
		this.context = context;
		this.notification = notification;
		this.pendingIntent = pendingIntent;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(Void... params) {
		// Counters for the copy loop: bytes in the last read, running byte total, declared length,
		// and the last computed percent.
		int read = -1;
		int total = 0;
		long contentLength = 0;
		int percent = 0;

		String result = null;

		HttpGet req = new HttpGet(this.url);

		HttpResponse res = null;
		try {
			HttpClient client = HttpClientUtils.createHttpClient();
			res = client.execute(req);

		} catch (ClientProtocolException e) {
			Log.d(plugin.logTag, e.getMessage(), e);
			return result;

		} catch (IOException e) {
			Log.d(plugin.logTag, e.getMessage(), e);
			return result;

		} catch (Exception e) {
			// Any other exception, including one from creating the client, ends the task with null
			// and logs nothing.
			return result;
		}
		// Any status other than 200, redirects included, counts as a failure before a file is
		// touched.
		if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			return result;
		}

		// For fileName "App" this gives "<external storage root>/App.apk".
		String apkPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append("/").append(fileName).append(".apk").toString();
		File file = new File(apkPath);
		// An earlier file at this path is removed first; the result of delete is ignored.
		if (file.exists()) {
			file.delete();
		}

		HttpEntity entity = res.getEntity();
		InputStream is = null;
		FileOutputStream fos = null;
		// With no entity, nothing is written, yet the path is still returned as a success below.
		if (entity != null) {
			contentLength = entity.getContentLength();
			Log.d(plugin.logTag, "contentLength: " + contentLength);

			byte[] buffer = new byte[4096];
			try {
				fos = new FileOutputStream(apkPath);
				is = entity.getContent();
				int progressCount = 0;
				int tickUpdate = 10;
				while ((read = is.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
					total += read;
					// a length of -1 (unknown, as when chunked) or 0 leaves the progress at 0
					percent = contentLength > 0 ? (int) (total * 100L / contentLength) : 0;
					Log.d(plugin.logTag, "progress: " + percent);
					progressCount++;

					// publish progress only every tenth chunk
					if (progressCount == tickUpdate) {
						publishProgress(percent);
						progressCount = 0;
					}
				}
				fos.flush();

			} catch (IOException e) {
				Log.d(plugin.logTag, e.getMessage(), e);
				return result;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}

				} catch (IOException e) {
					Log.d(plugin.logTag, e.getMessage(), e);
					// A failed close reports the download as failed, even if every byte was
					// written.
					return result;
				}
			}
		}

		result = apkPath;
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		Log.d(plugin.logTag, "progress update value: " + values[0]);
		notification.setLatestEventInfo(context, "下载apk中", String.format("进度: %d%%", values[0]), pendingIntent);
		notificationManager.notify(42, notification);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Log.d(plugin.logTag, "result: " + result);
		notificationManager.cancel(42);

		if (result != null) {
			Intent intent = new Intent();
			// NEW_TASK is needed because the context passed in need not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			// The failure toast is shown on the plugin's activity rather than on the stored
			// context.
			Toast.makeText(plugin.cordova.getActivity(), "下载失败", Toast.LENGTH_LONG).show();
		}
	}
}
