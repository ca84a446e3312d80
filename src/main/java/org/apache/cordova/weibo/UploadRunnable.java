package org.apache.cordova.weibo;

import java.util.List;

import org.apache.cordova.api.PluginResult;
import org.apache.http.NameValuePair;

/** Runs on the UI thread to handle the {@code upload} call. */
class UploadRunnable implements Runnable {

    final ConnectPlugin plugin;
    private final List<NameValuePair> params;
    private final String filePath;
    private final PluginResult result;
    private final String url;
    // this call's id: the next call overwrites the plug-in's field
    final String callbackId;

    /**
     * The task returns the given result after it has sent its own error, so no second answer goes
     * out.
     */
    UploadRunnable(ConnectPlugin plugin, List<NameValuePair> params, String filePath, PluginResult result, String url) {
        this.plugin = plugin;
        this.callbackId = plugin.callbackId;
        this.params = params;
        this.filePath = filePath;
        this.result = result;
        this.url = url;
    }

    @Override
    public void run() {
        new UploadTask(this, this.params, filePath, result, url).execute();
    }
}
