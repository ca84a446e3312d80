// Stand-in for the Cordova 2.x host that loads these plug-ins: what a plug-in asks of its host.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
    Activity getActivity();

    String getAppName();

    boolean isDebugApp();

    int getAppVersion();

    void startActivityForResult(IPlugin command, Intent intent, int requestCode);

    void setActivityResultCallback(IPlugin plugin);
}
