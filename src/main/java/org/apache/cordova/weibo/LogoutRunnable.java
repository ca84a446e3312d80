package org.apache.cordova.weibo;

import com.weibo.net.r;

/** Runs on the UI thread to handle the {@code logout} call. */
class LogoutRunnable implements Runnable {

    final ConnectPlugin plugin;
    private final r weiboApi;

    LogoutRunnable(ConnectPlugin plugin, r weiboApi) {
        this.plugin = plugin;
        this.weiboApi = weiboApi;
    }

    @Override
    public void run() {
        weiboApi.a(plugin.cordova.getActivity());
        plugin.success("", plugin.callbackId);
    }
    
}
