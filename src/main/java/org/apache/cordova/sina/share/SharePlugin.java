/*
 * Reads data that another app shared into this one from the intent that launched the Cordova
 * activity. It returns either the shared text or the shared stream URI to the page.
 */
package org.apache.cordova.sina.share;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class SharePlugin extends Plugin {
    public SharePlugin() {
    }

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        PluginResult result;
        if (action.equals("getText")) {
            // Only a launch by ACTION_SEND is read for these extras; any other launch, including a
            // normal start, yields INVALID_ACTION rather than an empty value.
            if (Intent.ACTION_SEND.equals(cordova.getActivity().getIntent().getAction())) {
                String text = cordova.getActivity().getIntent().getStringExtra(Intent.EXTRA_TEXT);
                result = new PluginResult(PluginResult.Status.OK, text);
            } else {
                result = new PluginResult(PluginResult.Status.INVALID_ACTION);
            }
        } else if (action.equals("getContentURI")) {
            if (Intent.ACTION_SEND.equals(cordova.getActivity().getIntent().getAction())) {
                Uri uri = (Uri) cordova.getActivity().getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                // A send with no EXTRA_STREAM returns OK with a null message, not an error.
                result = new PluginResult(PluginResult.Status.OK, uri == null ? null : uri.toString());
            } else {
                result = new PluginResult(PluginResult.Status.INVALID_ACTION);
            }
        } else {
            result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
        return result;
    }
}
