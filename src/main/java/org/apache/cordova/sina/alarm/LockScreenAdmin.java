/*
 * Empty device-admin receiver that ScreenLock.lockScreenAdmin names as its admin component.
 */
package org.apache.cordova.sina.alarm;

import android.app.admin.DeviceAdminReceiver;

public class LockScreenAdmin extends DeviceAdminReceiver {
}
