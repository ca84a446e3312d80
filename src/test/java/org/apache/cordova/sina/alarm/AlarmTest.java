package org.apache.cordova.sina.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.WebView;

import com.sina.cwd.AppHost;
import com.sina.cwd.DroidGapWrapper;
import com.sina.cwd.WebviewServiceWrapper;

import org.apache.cordova.api.PluginResult.Status;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * A fixed trigger time in epoch milliseconds, so the scheduled alarm can be compared exactly.
     */
    private static final long WHEN = 1_900_000_000_000L;
    private AppHost host;
    private AlarmManager alarms;

    @Before
    public void start() {
        host = new AppHost();
        alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs(String name) {
        return host.activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void startAlarm() throws Exception {
        // Arguments are the trigger time, the repeat interval in milliseconds, the callback page,
        // the callback function, a boolean and the alarm id "7".
        assertEquals(Status.NO_RESULT, host.exec("Alarm", "start", "[" + WHEN + ", 60000, \"cb.html\", \"onAlarm\", false, \"7\"]").getStatus());
    }

    @Test
    public void startSavesAndSchedulesStopClearsAndCancels() throws Exception {
        startAlarm();
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP + " " + WHEN + " 60000", alarm.type + " " + alarm.triggerAtTime + " " + alarm.interval);
        // Each alarm's settings go into a prefs file named after its id, and the table file flags
        // that id.
        assertEquals("cb.html onAlarm true", prefs("AlarmPlugin7").getString("callbackUrl", null) + " "
                + prefs("AlarmPlugin7").getString("callbackFuction", null) + " " + prefs("table-AlarmPlugin").getBoolean("7", false));

        host.exec("Alarm", "stop", "[\"7\"]");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Stop clears both the alarm's own prefs and its flag in the table.
        assertTrue(prefs("AlarmPlugin7").getAll().isEmpty());
        assertFalse(prefs("table-AlarmPlugin").getBoolean("7", true));

        // A time that is not a number is refused with the plugin's own message.
        assertEquals("\"params errror\"", host.exec("Alarm", "start", "[\"soon\"]").getMessage());
    }

    @Test
    public void dueAlarmRunsTheServicePageAndItsCallback() throws Exception {
        startAlarm();
        // The receiver starts the service asynchronously, so the test waits for it.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        AppHost.waitFor(() -> shadowOf(host.activity.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(host.activity.getApplication()).getNextStartedService();
        assertEquals(WebviewServiceWrapper.class.getName(), started.getComponent().getClassName());
        // isDebugApp is false, matching the boolean passed in startAlarm, and appName is the
        // host's.
        assertEquals("cb.html onAlarm cwapp false", started.getStringExtra("callbackUrl") + " " + started.getStringExtra("callbackFuction")
                + " " + started.getStringExtra("appName") + " " + started.getBooleanExtra("isDebugApp", true));

        // Outside debug mode the service page loads from the assets.
        WebviewService service = Robolectric.buildService(WebviewServiceWrapper.class, started).create().startCommand(0, 1).get();
        AppHost.waitFor(() -> "file:///android_asset/www/cb.html".equals(shadowOf(service.mWebview).getLastLoadedUrl()));
        // Page-finished is driven by hand; it injects window.service and then the callback.
        shadowOf(service.mWebview).getWebViewClient().onPageFinished(service.mWebview, "file:///android_asset/www/cb.html");
        assertTrue(ShadowLog.getLogsForTag("WebviewService").stream().anyMatch(log -> log.msg.startsWith("loadJs: window.service = {\n")));
        // The callback is followed by loadJsEnd('callback'), and reporting that end destroys the
        // WebView.
        assertEquals("javascript:onAlarm(); window.util.loadJsEnd('callback');", shadowOf(service.mWebview).getLastLoadedUrl());
        ((UtilJsInterface) shadowOf(service.mWebview).getJavascriptInterface("util")).loadJsEnd("callback");
        assertTrue(shadowOf(service.mWebview).wasDestroyCalled());
    }

    @Test
    public void servicePageLoadsOnTheMainThread() throws Exception {
        WebviewService service = Robolectric.buildService(WebviewServiceWrapper.class).create().get();
        Thread[] loadedOn = new Thread[1];
        // The WebView is replaced to record the thread that loads the URL; that load must run on
        // the main looper.
        service.mWebview = new WebView(service) {
            @Override
            public void loadUrl(String url) {
                loadedOn[0] = Thread.currentThread();
            }
        };
        service.onStartCommand(new Intent().putExtra("callbackUrl", "cb.html"), 0, 1);
        AppHost.waitFor(() -> loadedOn[0] != null);
        assertSame(Looper.getMainLooper().getThread(), loadedOn[0]);
    }

    @Test
    public void bootSchedulesSavedAlarmsAgain() throws Exception {
        startAlarm();
        // An id with no saved settings; boot has to get past it and still reschedule alarm 7.
        prefs("table-AlarmPlugin").edit().putBoolean("1", true).commit(); // an alarm saved without its app name
        // Removes the alarm start scheduled, so only the boot receiver can make the list non-empty
        // again.
        shadowOf(alarms).getNextScheduledAlarm();
        host.activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.waitFor(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Rescheduled with the saved trigger time.
        assertEquals(WHEN, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void servicePageInterfaces() throws Exception {
        Intent intent = new Intent().putExtra("appName", "cwapp");
        WebviewService service = Robolectric.buildService(WebviewServiceWrapper.class, intent).create().get();
        service.onHandleIntent(intent);

        NotificatoinJsInterface notification = (NotificatoinJsInterface) shadowOf(service.mWebview).getJavascriptInterface("notification");
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.NotificationNotify("{\"id\": 3, \"title\": \"会议\", \"message\": \"十点\"}");
        // Malformed JSON is dropped; only id 3 is shown, as the count of 1 confirms.
        notification.NotificationNotify("{\"id\": 4,");
        Notification shown = shadowOf(manager).getNotification(3);
        assertEquals("会议 十点 1", shadowOf(shown).getContentTitle() + " " + shadowOf(shown).getContentText() + " " + shadowOf(manager).size());
        // Tapping the notification opens the app's activity.
        assertEquals(DroidGapWrapper.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Whether or not id 5 is shown, cancelAll must leave none.
        notification.NotificationNotify("{\"id\": 5}");
        notification.cancel("3");
        assertNull(shadowOf(manager).getNotification(3));
        notification.cancelAll();
        assertEquals(0, shadowOf(manager).size());

        AppJsInterface app = (AppJsInterface) shadowOf(service.mWebview).getJavascriptInterface("app");
        app.setClipboard("复制");
        assertEquals("复制", app.getClipboard("x"));
        app.lockScreen();
        app.enableKeyguard();
        app.wakeUpScreen();
        // A second wakeUpScreen keeps the same lock held, and lockScreen then releases it.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        app.wakeUpScreen();
        assertTrue(wakeLock.isHeld());
        app.lockScreen();
        assertFalse(wakeLock.isHeld());
        app.startApp("cwapp", "page.html");
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(DroidGapWrapper.class.getName() + " file:///android_asset/www/page.html",
                opened.getComponent().getClassName() + " " + opened.getStringExtra("appurl"));

        ((WifiJsInterface) shadowOf(service.mWebview).getJavascriptInterface("wifi")).getConnectionInfo("onInfo", "");
        // Results go back by calling the named function in the page.
        assertTrue(shadowOf(service.mWebview).getLastLoadedUrl().startsWith("javascript:onInfo({"));

        // In debug mode both the service page and started apps load from the app's remote host
        // instead of the assets.
        service.onHandleIntent(intent.putExtra("isDebugApp", true).putExtra("callbackUrl", "cb.html"));
        // The load is posted to the main looper, which has to be drained first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://cwapp.sinaapp.com/cb.html", shadowOf(service.mWebview).getLastLoadedUrl());
        app.startApp("cwapp", "page.html");
        assertEquals("http://cwapp.sinaapp.com/page.html", shadowOf(service).getNextStartedActivity().getStringExtra("appurl"));
    }
}
