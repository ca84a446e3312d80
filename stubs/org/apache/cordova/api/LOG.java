// Stand-in for the Cordova 2.x host that loads these plug-ins: its debug-level log.
package org.apache.cordova.api;

import android.util.Log;

public class LOG {
    public static void d(String tag, String msg) {
        // This always logs. Cordova's LOG drops debug lines while its level is above DEBUG.
        Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
