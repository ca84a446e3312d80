package org.apache.cordova.sina;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;

import com.sina.cwd.AppHost;

import java.util.Arrays;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.apache.cordova.sina.alarm.LockScreenAdmin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {

    @Test
    public void wifiReportsScanResultsAndConnection() throws Exception {
        AppHost host = new AppHost();
        WifiManager wifi = (WifiManager) host.activity.getSystemService(Context.WIFI_SERVICE);
        // A single scan result, so the plugin must report each of its fields.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "aa:bb", "[WPA2]", -40, 2412)));

        JSONObject ap = new JSONArray(host.exec("Wifi", "getLastScanResults", "[]").getMessage()).getJSONObject(0);
        assertEquals("home aa:bb [WPA2] -40 2412", ap.getString("SSID") + " " + ap.getString("BSSID") + " "
                + ap.getString("capabilities") + " " + ap.getInt("level") + " " + ap.getInt("frequency"));

        // Scan gives no immediate result; the outcome comes later as a callback to this host's
        // second Wifi call.
        assertEquals(Status.NO_RESULT, host.exec("Wifi", "scan", "[]").getStatus()); // the host's startScan reports the results
        AppHost.waitFor(() -> host.lastLoaded().startsWith("javascript:cordova.callbackSuccess('Wifi2',{\"status\":1"));

        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setBSSID("aa:bb");
        shadowOf(connected).setSSID("home");
        shadowOf(wifi).setConnectionInfo(connected);
        JSONObject info = new JSONObject(host.exec("Wifi", "getConnectionInfo", "[]").getMessage());
        // The SSID comes back in quotes and the BSSID does not.
        assertEquals("aa:bb \"home\"", info.getString("BSSID") + " " + info.getString("SSID"));
        // connect is not an action this plugin accepts.
        assertEquals(Status.INVALID_ACTION, host.exec("Wifi", "connect", "[]").getStatus());
    }

    @Test
    public void shareReadsWhatAnotherAppSent() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hello")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
        // Share reads the intent that started the activity, so each case needs its own host.
        AppHost shared = new AppHost(send);
        assertEquals("\"hello\"", shared.exec("Share", "getText", "[]").getMessage());
        // The message is a JSON string, so its slashes are escaped.
        assertEquals("\"content:\\/\\/media\\/1\"", shared.exec("Share", "getContentURI", "[]").getMessage());
        // getImage is refused even though the intent carries a stream.
        assertEquals(Status.INVALID_ACTION, shared.exec("Share", "getImage", "[]").getStatus());
        // With no shared intent, getText is INVALID_ACTION rather than an empty result.
        assertEquals(Status.INVALID_ACTION, new AppHost().exec("Share", "getText", "[]").getStatus());
        // A send without a stream still gives OK for getContentURI.
        assertEquals(Status.OK, new AppHost(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hi"))
                .exec("Share", "getContentURI", "[]").getStatus());
    }

    @Test
    public void smsIsSentAndMissingTextIsAJsonError() throws Exception {
        AppHost host = new AppHost();
        // Arguments are the destination, then the text.
        assertEquals(Status.OK, host.exec("Sms", "SendSMS", "[\"10086\", \"hi\"]").getStatus());
        assertEquals("10086 hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress()
                + " " + shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // Missing text is a JSON error, not a plain error.
        assertEquals(Status.JSON_EXCEPTION, host.exec("Sms", "SendSMS", "[\"10086\"]").getStatus());
        // 200 characters is more than one SMS holds, so the text must go out as a multipart
        // message whose parts join back to it.
        String longText = "0123456789".repeat(20);
        host.exec("Sms", "SendSMS", "[\"10086\", \"" + longText + "\"]");
        assertEquals(longText, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void utilWakesLocksAndExits() throws Exception {
        AppHost host = new AppHost();
        host.exec("Util", "screen", "[\"wakeup\"]");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        KeyguardManager keyguard = (KeyguardManager) host.activity.getSystemService(Context.KEYGUARD_SERVICE);
        DevicePolicyManager dpm = (DevicePolicyManager) host.activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Lock first asks for device admin; the result that comes back decides whether the screen
        // locks.
        host.exec("Util", "screen", "[\"lock\"]");
        Intent ask = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        // A cancelled request locks nothing.
        shadowOf(host.activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(keyguard.isKeyguardLocked());
        // The admin is made active before the OK result arrives, as a granted request would leave
        // it.
        shadowOf(dpm).setActiveAdmin(new ComponentName(host.activity, LockScreenAdmin.class));
        shadowOf(host.activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(keyguard.isKeyguardLocked());

        shadowOf(keyguard).setInRestrictedInputMode(true);
        host.exec("Util", "keyguard", "[\"disable\"]");
        assertFalse(shadowOf(keyguard.newKeyguardLock("any")).isEnabled());
        shadowOf(keyguard).setInRestrictedInputMode(false);
        host.exec("Util", "keyguard", "[\"enable\"]");
        assertTrue(shadowOf(keyguard.newKeyguardLock("any")).isEnabled());

        assertFalse(host.activity.isFinishing());
        // Exit finishes the activity.
        host.exec("Util", "exit", "[]");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void orientationMapsEachCodeAndOthersToUnspecified() throws Exception {
        AppHost host = new AppHost();
        int[] expected = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED };
        // Codes 0 to 3 map to the four orientations; 9 is any other code and must give
        // UNSPECIFIED.
        for (int code = 0; code < 5; code++) {
            PluginResult result = host.exec("Orientation", "setOrientation", "[" + (code == 4 ? 9 : code) + "]");
            assertEquals(Status.OK, result.getStatus());
            assertEquals(expected[code], host.activity.getRequestedOrientation());
        }
    }
}
