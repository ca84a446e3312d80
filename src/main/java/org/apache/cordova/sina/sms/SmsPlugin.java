package org.apache.cordova.sina.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SmsPlugin extends Plugin {

    /**
     * The only action name this plugin answers; execute compares against this field.
     */
    public final String action = "SendSMS";

    private void sendSms(String number, String message) {
        SmsManager manager = SmsManager.getDefault();
        // divideMessage splits the text into SMS-sized parts. Longer texts go out as one multipart
        // message with no sent or delivery intents.
        ArrayList<String> parts = manager.divideMessage(message);
        if (parts.size() > 1) {
            manager.sendMultipartTextMessage(number, null, parts, null, null);
            return;
        }

        // A single-part message carries a sent intent wrapping an empty Intent with request code
        // 0.
        manager.sendTextMessage(number, null, message,
                PendingIntent.getActivity(this.cordova.getActivity(),
                        0, new Intent(), 0), null);
    }
    
    /**
     * Executes the request and returns PluginResult.
     * 
     * @param action
     *            The action to execute.
     * @param args
     *            JSONArry of arguments for the plugin.
     * @param callbackId
     *            The callback id used when calling back into JavaScript.
     * @return A PluginResult object with a status and message.
     */
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        PluginResult result = new PluginResult(
                PluginResult.Status.INVALID_ACTION);
        if (action.equals(this.action)) {
            try {
                // getString throws JSONException if either argument is missing. That is reported
                // as JSON_EXCEPTION and no SMS is sent.
                String number = args.getString(0);
                String text = args.getString(1);
                sendSms(number, text);
                result = new PluginResult(PluginResult.Status.OK);
            } catch (JSONException e) {
                result = new PluginResult(
                        PluginResult.Status.JSON_EXCEPTION, e.getMessage());
            }
        }
        return result;
    }

}
