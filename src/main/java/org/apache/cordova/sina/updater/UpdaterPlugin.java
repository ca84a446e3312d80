/*
 * Runs the app's self-update. The "check" action starts UpdateCheckTask on a new thread, which
 * calls fetchUrl and posts to the handler; the handler's dialog calls startDownload, which
 * launches DownloadTask. The HTTP client and handler are created once per plugin instance and
 * shared by every check. The plugin also holds the log tag that the other updater classes write
 * with.
 */
package org.apache.cordova.sina.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.sina.cw.plugins.R;
import com.sina.utils.HttpClientUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class UpdaterPlugin extends Plugin {

    /**
     * Every fetchUrl call reuses this client, while downloads get a separate client from
     * HttpClientUtils.
     */
    private final DefaultHttpClient httpClient;
    
    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * plugin, and handleMessage runs there.
     */
    Handler handler;
    
    protected String logTag;
    
    public UpdaterPlugin() { 
        httpClient = HttpClientUtils.createHttpClient();
        handler = new UpdaterHandler(this);
    }
    
    /**
     * Appends each pair, URL-encoded as UTF-8, followed by "&". For example, tag=mobile and
     * client_type=android give "?tag=mobile&client_type=android&", and an empty list gives just
     * "?". It returns the whole body as a string.
     */
    final String fetchUrl(String url, List<NameValuePair> params)
            throws IOException, ClientProtocolException {
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        for (NameValuePair pair : params) {
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8")).append("&");
        }
        HttpGet hg = new HttpGet(sb.toString());
        // The status code is not checked here, so the body of any response is returned.
        String response = EntityUtils.toString(httpClient.execute(hg)
                .getEntity());
        Log.d(logTag, "get|url: " + sb.toString() + ", response: " + response);
        return response;
    }

    public void startDownload(Context context, String downloadUrl, String appName) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, "下载中", System.currentTimeMillis());
        // The ongoing flag keeps the user from clearing the notification while the download runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        Intent intent = new Intent();
        intent.setClassName(cordova.getActivity(), "com.sina.cwd.DroidGapWrapper");
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras
        // rather than making a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "下载apk中",
                "进度: 0%", pendingIntent);
        // send the notification to status bar
        notificationManager.notify(42, notification);
        DownloadTask task = new DownloadTask(this, notificationManager, context, notification,
                pendingIntent, downloadUrl, appName);
        // execute returns at once; the download runs on AsyncTask's background thread and reports
        // back on the main thread.
        task.execute();
    }
    
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        if (action.equals("check")) {
            // the check reports to the user by its dialog, not to the page
            result = new PluginResult(PluginResult.Status.NO_RESULT);
            new Thread(new UpdateCheckTask(this)).start();
        } else if (action.equals("update")) {
            // update requests are not handled
        }
        return result;
    }
    

}
