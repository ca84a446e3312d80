package org.apache.cordova.weibo;

import java.util.List;

import org.apache.http.NameValuePair;

/** Runs on the UI thread to handle the {@code get} call. */
class GetRunnable implements Runnable {

    final ConnectPlugin plugin;
    private final String url;
    private final List<NameValuePair> params;
    // this call's id: the next call overwrites the plug-in's field
    final String callbackId;

    GetRunnable(ConnectPlugin plugin, String url, List<NameValuePair> params) {
        this.plugin = plugin;
        // Copied at once, so this must be built right after the plug-in sets the id.
        this.callbackId = plugin.callbackId;
        this.url = url;
        this.params = params;
    }

    @Override
    public void run() {
        new GetTask(this, url, params).execute();
    }
}
