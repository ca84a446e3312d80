/*
 * Holds one update record from the server; UpdateCheckTask builds it, and the dialog and the
 * download read it.
 */
package org.apache.cordova.sina.updater;

public class AppVersion {
        public String downloadUrl;
        public String updateInfo;
        public String versionName;
        public int versionCode;
}
