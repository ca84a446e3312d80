package org.apache.cordova.weibo;

import android.os.Bundle;

import com.weibo.net.SignInListener;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/** Reports the sign-in to the page on the plug-in's callbackId. */
class LoginListener implements SignInListener {

    final ConnectPlugin plugin;
    private final Plugin sender;

    LoginListener(ConnectPlugin plugin, Plugin sender) {
        this.plugin = plugin;
        this.sender = sender;
    }

    @Override
    public void onComplete(Bundle values) {
        JSONObject json = new JSONObject();
        try {
            for (String key : values.keySet()) {
                json.put(key, values.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sender.success(new PluginResult(PluginResult.Status.OK, json), plugin.callbackId);
    }

    @Override
    public void onError(String message) {
        sender.error(message, plugin.callbackId);
    }

    @Override
    public void onCancel() {
        sender.error("canceled", plugin.callbackId);
    }
}
