package org.apache.cordova.weibo;

import com.weibo.net.r;

/** Runs on the UI thread to handle the {@code login} call. */
class LoginRunnable implements Runnable {

    final ConnectPlugin plugin;
    private final r weiboApi;
    // this call's id: the next call overwrites the plug-in's field
    private final String callbackId;

    LoginRunnable(ConnectPlugin plugin, r weiboApi) {
        this.plugin = plugin;
        this.callbackId = plugin.callbackId;
        this.weiboApi = weiboApi;
    }

    @Override
    public void run() {
        // The listener gets this call's id rather than the field, which the next call may
        // overwrite.
        weiboApi.a(plugin.cordova.getActivity(), new LoginListener(plugin, plugin, callbackId));
    }

}
