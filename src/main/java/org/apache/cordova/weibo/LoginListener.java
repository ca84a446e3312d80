package org.apache.cordova.weibo;

import android.os.Bundle;

import com.weibo.net.SignInListener;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/** Reports the sign-in to the page on the login call's callbackId. */
class LoginListener implements SignInListener {

    final ConnectPlugin plugin;
    private final Plugin sender;
    private final String callbackId;

    LoginListener(ConnectPlugin plugin, Plugin sender, String callbackId) {
        this.plugin = plugin;
        this.sender = sender;
        this.callbackId = callbackId;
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
        sender.success(new PluginResult(PluginResult.Status.OK, json), callbackId);
    }

    @Override
    public void onError(String message) {
        sender.error(message, callbackId);
    }

    @Override
    public void onCancel() {
        sender.error("canceled", callbackId);
    }
}
