/*
 * Checks and installs the app credentials on the UI thread. args[0] and args[1] are each decrypted
 * with a DesEncrypt keyed by the app name. Each must split on '|' into exactly two parts whose
 * first part equals that name. Only when both checks pass are the trimmed second parts and args[2]
 * handed to weiboApi, followed by success; every failure ends in a single error call under the
 * saved id.
 */
package org.apache.cordova.weibo;

import com.sina.utils.DesEncrypt;
import com.weibo.net.r;

import org.json.JSONArray;
import org.json.JSONException;

/** Runs on the UI thread to handle the {@code init} call. */
class InitRunnable implements Runnable {
    final ConnectPlugin plugin;
    private final JSONArray args;
    // this call's id: the next call overwrites the plug-in's field
    private final String callbackId;

    InitRunnable(ConnectPlugin plugin, JSONArray args) {
        this.plugin = plugin;
        this.callbackId = plugin.callbackId;
        this.args = args;
    }

    @Override
    public void run() {
        r weiboApi = r.a();
        try {
            plugin.appName = plugin.cordova.getAppName();
            // These plug-in fields are replaced before any check, so a failed init still leaves
            // the new appName and desEncrypt in place.
            plugin.desEncrypt = new DesEncrypt(plugin.appName);
            
            String str = args.getString(0);
            String appKey  = plugin.desEncrypt.decrypt(str);
            String[] arr = appKey.split(("\\|"));
            String prefix = null;
            // For example, with app name myapp, "myapp|abc " gives appKey "abc", while "myapp|a|b"
            // splits into three parts and fails. Only the second part is trimmed.
            if(arr.length==2){
                appKey = arr[1].trim();
                prefix = arr[0];
            }
            if (prefix == null || (!prefix.equals(plugin.appName))) {
                plugin.error("appKey or appSecret verify failed.", callbackId);
                return;
            }
            
            String str2 = args.getString(1);
            String appSecret  = plugin.desEncrypt.decrypt(str2);
            String[] arr2 = appSecret.split(("\\|"));
            String prefix2 = null;
            if(arr2.length==2){
                appSecret = arr2[1].trim();
                prefix2 = arr2[0];
            }
            if (prefix2 == null || !prefix2.equals(plugin.appName)) {
                plugin.error("appKey or appSecret verify failed.", callbackId);
                return;
            }
            
            String redirectUrl = args.getString(2);
            weiboApi.a(appKey, appSecret);
            weiboApi.a(redirectUrl);
            plugin.success("success", callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
            plugin.error("error", callbackId);
        }
    }
}
