// Stand-in for the Cordova 2.x host that loads these plug-ins: the base of every plug-in.
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

public abstract class Plugin implements IPlugin {
    public CordovaInterface cordova;
    public CordovaInterface ctx;

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    public void success(PluginResult result, String callbackId) {
        ((DroidGap) cordova.getActivity()).sendJavascript(result.toCallbackString(callbackId));
    }

    public void success(String message, String callbackId) {
        success(new PluginResult(PluginResult.Status.OK, message), callbackId);
    }

    public void error(String message, String callbackId) {
        success(new PluginResult(PluginResult.Status.ERROR, message), callbackId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
