/*
 * Shows the update dialog on the handler's own thread when UpdateCheckTask posts a newer version,
 * which moves the dialog off the worker thread that found it.
 */
package org.apache.cordova.sina.updater;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class UpdaterHandler extends Handler {
    
    final UpdaterPlugin plugin;

    UpdaterHandler(UpdaterPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // Only what 1 is handled; any other message is ignored.
        switch (msg.what) {
        case 1:
            final AppVersion appVersion = (AppVersion) msg.obj;
            AlertDialog.Builder builder = new AlertDialog.Builder(plugin.cordova
                    .getActivity());
            builder.setTitle("有新版本: " + appVersion.versionName);
            builder.setMessage(appVersion.updateInfo);
            // A null listener on the negative button just dismisses the dialog.
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("下载", new UpdateClickListener(this, appVersion));
            builder.show();
            break;
        }

    }
    
}
