// Stand-in for the Cordova 2.x host that loads these plug-ins: a plug-in's answer to the page.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    /**
     * These ordinals reach the page as "status". Cordova has more values, so its INVALID_ACTION,
     * JSON_EXCEPTION and ERROR are 7, 8 and 9.
     */
    public enum Status { NO_RESULT, OK, INVALID_ACTION, JSON_EXCEPTION, ERROR }

    private final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /** The message as JSON text. */
    public String getMessage() {
        return message;
    }

    /** The statement that hands this result to the page's callback for callbackId. */
    public String toCallbackString(String callbackId) {
        String kind = status == Status.OK || status == Status.NO_RESULT ? "Success" : "Error";
        return "cordova.callback" + kind + "('" + callbackId + "',{\"status\":" + status.ordinal()
                + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "});";
    }

    @Override
    public String toString() {
        return status + " " + message + (keepCallback ? " (keep callback)" : "");
    }
}
