/*
 * Downloads an APK over HTTP on a background thread, saves it to the external storage root, and
 * then opens the system package installer on it. While it reads, it updates the ongoing status-bar
 * notification that UpdaterPlugin.startDownload posted, and when it finishes it cancels that
 * notification by the same id. doInBackground returns the saved path or null, and onPostExecute
 * uses that value to choose between installing and showing a toast.
 */
package org.apache.cordova.sina.updater;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.sina.utils.HttpClientUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

class DownloadTask extends AsyncTask<Void, Integer, String> {
    
    /**
     * Supplies the log tag and, on failure, the Cordova activity used for the toast.
     */
    final UpdaterPlugin plugin;

    private final NotificationManager notificationManager;
    private final Context context;
    private final Notification notification;
    private final PendingIntent pendingIntent;
    private final String url;
    private final String fileName;

    /**
     * The notification, pending intent and manager are the ones startDownload already posted, so
     * progress updates replace that notification rather than add a new one.
     */
    DownloadTask(UpdaterPlugin plugin, NotificationManager notificationManager, Context context, Notification notification,
            PendingIntent pendingIntent, String url, String fileName) {
        this.plugin = plugin;
        this.notificationManager = notificationManager;
        this.context = context;
        this.notification = notification;
        this.pendingIntent = pendingIntent;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    protected String doInBackground(Void... params) {
        String apkPath = null;
        HttpGet request = new HttpGet(this.url);
        HttpResponse response;
        try {
            response = HttpClientUtils.createHttpClient().execute(request);
        } catch (ClientProtocolException e1) {
            Log.d(plugin.logTag, e1.getMessage(), e1);
            return null;
        } catch (IOException e) {
            Log.d(plugin.logTag, e.getMessage(), e);
            return null;
        } catch (Exception e) {
            return null;
        }
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return null;
        }
        // The caller's file name gets ".apk" appended and is placed directly under the external
        // storage directory, so a name of "App" becomes "App.apk" there.
        apkPath = new StringBuilder(Environment
                .getExternalStorageDirectory().getAbsolutePath())
                .append("/").append(this.fileName).append(".apk")
                .toString();
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            apkFile.delete();
        }

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            long contentLength = entity.getContentLength();
            Log.d(plugin.logTag, "contentLength: " + contentLength);
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                fos = new FileOutputStream(apkPath);
                is = entity.getContent();
                byte[] buffer = new byte[4096];
                int readCount = 0;
                int totalRead = 0;
                int currentProgress = 0;
                // progress is published once every 10 reads
                int readsSinceUpdate = 0;
                while (true) {
                    // read returns -1 only at the end of the stream; a shorter read writes just
                    // the bytes it got.
                    readCount = is.read(buffer);
                    if (readCount == -1) {
                        break;
                    } else {
                        fos.write(buffer, 0, readCount);
                        totalRead += readCount;
                        // a length of -1 (unknown, as when chunked) or 0 leaves the progress at 0
                        currentProgress = contentLength > 0 ? (int) ((totalRead * 100L) / contentLength) : 0;
                        
                        Log.d(plugin.logTag, "progress: " + currentProgress);
                
                        readsSinceUpdate++;
                        // If each read fills the 4096-byte buffer, the tenth read brings totalRead
                        // to 40960, and for a 409600-byte body that publishes 40960 * 100 / 409600
                        // = 10 percent.
                        if (readsSinceUpdate == 10) {
                            this.publishProgress(currentProgress);
                            readsSinceUpdate = 0;
                        }
                    }
                }
                fos.flush();
            } catch (IOException e) {
                Log.d(plugin.logTag, e.getMessage(), e);
                return null;
            } finally {
                // If a close throws, the return inside this catch replaces the path, so the task
                // reports failure even after every byte was written.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.d(plugin.logTag, e.getMessage(), e);
                    return null;
                }
            }
        }
        return apkPath;
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d(plugin.logTag, "result: " + result);
        // cancel the download notification
        this.notificationManager.cancel(42);
        // A path goes to the package installer; null shows the long toast on the Cordova activity.
        if (result != null) {
            Intent intent = new Intent();
            // This flag lets startActivity run from a Context that is not an Activity, and
            // startDownload accepts any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // The APK MIME type makes ACTION_VIEW resolve to the installer for this file URI.
            intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
            this.context.startActivity(intent);
        } else {
            Toast.makeText(plugin.cordova.getActivity(), "下载失败",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d(plugin.logTag, "progress update value: " + values[0]);
        // Runs on the main thread after publishProgress, rewrites the text with the new percentage
        // and posts again under the same id, so the existing status-bar entry is replaced.
        this.notification.setLatestEventInfo(this.context, "下载apk中",
                String.format("进度: %d%%", values[0]), this.pendingIntent);
        this.notificationManager.notify(42, this.notification);
    }

    /**
     * Nothing is needed here because startDownload posts the 0% notification before it calls
     * execute.
     */
    @Override
    protected void onPreExecute() {
    }

}
