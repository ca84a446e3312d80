// Stand-in for the Cordova 2.x host that loads these plug-ins: the activity that shows the page
// in its WebView and runs the plug-ins named in res/xml/plugins.xml for it.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.IPlugin;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity implements CordovaInterface {
    private static final String TAG = "DroidGap";
    protected WebView appView;
    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, IPlugin> plugins = new HashMap<String, IPlugin>();
    private IPlugin activityResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        setContentView(appView);
        try {
            XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("plugins", "xml", getPackageName()));
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
                    pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("res/xml/plugins.xml", e);
        }
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    /** Hands a statement to the page, such as a plug-in's callback. */
    public void sendJavascript(String statement) {
        Log.d(TAG, "sendJavascript: " + statement);
        // This runs the statement at once through loadUrl. Cordova 2.x queues it for the page to
        // collect.
        appView.loadUrl("javascript:" + statement);
    }

    /** The page's cordova.exec: runs the plug-in and sends its result to the page unless it is NO_RESULT. */
    public PluginResult exec(String service, String action, String callbackId, String jsonArgs) throws Exception {
        IPlugin plugin = plugins.get(service);
        if (plugin == null) {
            String className = pluginClasses.get(service);
            if (className == null) {
                // An unknown service throws here. Cordova instead reports
                // CLASS_NOT_FOUND_EXCEPTION to the page's error callback.
                throw new IllegalArgumentException("no plug-in named " + service);
            }
            Plugin created = (Plugin) Class.forName(className).newInstance();
            created.cordova = this;
            created.ctx = this;
            plugins.put(service, plugin = created);
        }
        PluginResult result = plugin.execute(action, new JSONArray(jsonArgs), callbackId);
        if (result.getStatus() != PluginResult.Status.NO_RESULT) {
            sendJavascript(result.toCallbackString(callbackId));
        }
        return result;
    }

    public Activity getActivity() {
        return this;
    }

    public String getAppName() {
        return getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
    }

    public boolean isDebugApp() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public void startActivityForResult(IPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    public void setActivityResultCallback(IPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** Ends the activity. */
    public void endActivity() {
        finish();
    }
}
