/*
 * Maps a numeric code from the page to an Android screen orientation and requests it on the
 * Cordova activity. Codes 0 to 3 select portrait, reverse portrait, landscape and reverse
 * landscape, and any other code lets the system choose.
 */
package org.apache.cordova.sina.orientation;

import android.content.pm.ActivityInfo;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class OrientationPlugin extends Plugin {

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        // The status is OK for every action, including unknown ones that change nothing.
        PluginResult result = new PluginResult(PluginResult.Status.OK);
        if (action.equals("setOrientation")) {
            int orientation;
            // optInt returns 0 when the first argument is missing or not a number, so a call
            // without arguments locks the screen to portrait.
            switch (args.optInt(0)) {
            case 0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 1:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 2:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 3:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            this.cordova.getActivity().setRequestedOrientation(orientation);
        }
        return result;
    }

}
