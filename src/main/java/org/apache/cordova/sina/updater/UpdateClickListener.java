/*
 * Starts the APK download when the user presses the update dialog's positive button. It uses the
 * download URL of the shown version and the app name as the file name.
 */
package org.apache.cordova.sina.updater;

import android.content.DialogInterface;

class UpdateClickListener implements DialogInterface.OnClickListener {
    
    private final AppVersion appVersion;
    final UpdaterHandler handler;

    UpdateClickListener(UpdaterHandler handler, AppVersion appVersion) {
        this.handler = handler;
        this.appVersion = appVersion;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored because this listener is attached only to the positive button.
        this.handler.plugin.startDownload(this.handler.plugin.cordova.getActivity(), appVersion.downloadUrl, this.handler.plugin.ctx.getAppName());
    }

}
