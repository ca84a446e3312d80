/*
 * A Cordova plugin with two actions: "check" returns the app's version name, and "install" starts
 * an APK download. For "install", the URL comes from the "android" key of the first argument
 * object, and the app name becomes the file name. startDownload posts an ongoing notification at
 * 0% and hands it to a DownloadTask, together with its manager and pending intent. The task then
 * updates and cancels that notification under the same id, 42.
 */
package org.apache.cordova.sina.updater.custom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.cw.plugins.R;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdaterPlugin extends Plugin {
	/**
	 * The tag DownloadTask uses for all its log lines.
	 */
	protected String logTag;

	/**
	 * Returns the version name from this app's package info, or "" if the package lookup fails.
	 */
	private String getVersionName() {
		String version = "";
		try {
			PackageInfo pInfo = this.cordova.getActivity().getPackageManager()
					.getPackageInfo(this.cordova.getActivity().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "";
		}
		return version;
	}

	public void startDownload(Context context, String url, String fileName) {

		Notification notification = new Notification(R.drawable.icon, "下载中", System.currentTimeMillis());
		// Marks the notification as ongoing, so it cannot be dismissed while the task still needs
		// to update it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent intent = new Intent();
		// Tapping the notification opens the activity class named here.
		intent.setClassName(this.cordova.getActivity(), "com.sina.cwd.DroidGapWrapper");
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent is
		// reused and its extras are replaced.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, "下载apk中", "进度: 0%", pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final int DOWNLOAD_NOTIFICATION_ID = 42;
		notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);

		// Returns at once; the download continues on the AsyncTask background thread.
		new DownloadTask(this, notificationManager, context, notification, pendingIntent, url, fileName).execute();
	}

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult pluginResult = null;

		if (action.equals("check")) {
			String version = this.getVersionName();
			pluginResult = new PluginResult(Status.OK, version);

		} else if (action.equals("install")) {
			try {
				JSONObject jo = data.getJSONObject(0);
				startDownload(this.cordova.getActivity(), jo.getString("android"), this.ctx.getAppName());
				// The JavaScript side gets no result; the outcome is shown only through the
				// notification, the installer or the toast.
				pluginResult = new PluginResult(Status.NO_RESULT);

			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when the arguments have no object at index 0, or that object has no
				// "android" string.
				pluginResult = new PluginResult(Status.ERROR);
			}

		} else {
			pluginResult = new PluginResult(Status.INVALID_ACTION);

		}

		return pluginResult;
	}

}
