/*
 * Asks the update server for the newest published version of this app on a background thread. When
 * that version is newer than the installed one, it passes it to the plugin's handler, which shows
 * a dialog. The reply is a JSON object whose "data" field holds a further JSON text with the
 * version, download URL and update notes. Network and JSON errors are printed and end the check
 * with no message.
 */
package org.apache.cordova.sina.updater;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateCheckTask implements Runnable {

    final UpdaterPlugin plugin;

    UpdateCheckTask(UpdaterPlugin plugin) {
        this.plugin = plugin;
    }
        
    @Override
    public void run() {
            try {
                int versionCode = this.plugin.cordova.getAppVersion();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("tag", "mobile"));
                params.add(new BasicNameValuePair("action",
                        "mobile_get_package_version"));
                params.add(new BasicNameValuePair("app_name", this.plugin.cordova.getAppName()));
                params.add(new BasicNameValuePair("client_type", "android"));
                // fetchUrl blocks on the network, which is why UpdaterPlugin runs this task on its
                // own thread.
                String response = this.plugin.fetchUrl("https://api.example/pubint/index.php", params);
                AppVersion appVersion = new AppVersion();
                JSONObject json = new JSONObject(response);
                // The "data" value is read as a string and parsed a second time to reach the
                // version fields.
                json = new JSONObject(json.getString("data"));
                appVersion.versionName = json.getString("version");
                appVersion.downloadUrl = json.getString("url");
                appVersion.updateInfo = json.getString("update_info");

                String[] split = appVersion.versionName.split("\\.");
                // Dotted parts are weighted 10000, 100, 1 and then 0, so "1.2.3" becomes 10000 +
                // 200 + 3 = 10203. A fourth part adds nothing, and a part of 100 or more spills
                // into the next place, so "1.100" gives 20000.
                int versionWeight = 1000 * 10;
                int version = 0;
                for (int i = 0; i < split.length; i++) {
                    version += Integer.parseInt(split[i]) * versionWeight;
                    versionWeight /= 100;
                }
                appVersion.versionCode = version;

                Log.d(plugin.logTag, "appVersion.versionCode: " + version
                        + ", packInfo.versionCode: " + versionCode);

                // Only a strictly higher code is reported, and it is compared directly with
                // getAppVersion, so both must use the same scale.
                if (appVersion.versionCode > versionCode) {
                    // what 1 is the only case UpdaterHandler handles, and obj carries the
                    // AppVersion.
                    Message newMessage = Message.obtain(this.plugin.handler, 1, appVersion);
                    this.plugin.handler.sendMessage(newMessage);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
    
}
