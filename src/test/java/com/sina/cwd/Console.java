package com.sina.cwd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.msc.synthesis.SynthesisThread;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesisListener;
import com.iflytek.ui.config.UiConfig;
import com.sina.cw.plugins.JavaScriptInterface;
import com.sina.cw.plugins.MyAbsoluteLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.sina.alarm.WebviewService;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CalendarProvider;
import standin.VersionServer;

/**
 * The start: runs the app under Robolectric from its launcher, then does the host's part for each line of
 * the file -Dcalls names and prints what came back. Run: mvn -B test -Dtest=Console -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    private AppHost host;
    private VersionServer versionServer;
    private final List<Intent> startedServices = new ArrayList<Intent>();
    private WebviewService service;
    private WebView serviceView;
    private int callbacksSeen = 0;
    private int toastsSeen = 0;
    private AlertDialog dialogSeen;
    private Map<Integer, String> notificationsSeen = new HashMap<Integer, String>();
    private final Map<WebView, String> pagesSeen = new HashMap<WebView, String>();
    private String screenSeen = "";
    private DroidGapWrapper finishedSeen;
    private final List<ScanResult> accessPoints = new ArrayList<ScanResult>();

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "no -Dcalls=FILE given")));
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(accessPoints);
        launch(new Intent());
        try {
            for (String line : lines) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    try {
                        perform(line.trim().split("\\s+", 2));
                    } catch (Exception e) {
                        System.out.println("  failed: " + e);
                    }
                    settle();
                }
            }
        } finally {
            if (versionServer != null) {
                versionServer.stop();
            }
        }
    }

    private void launch(Intent intent) {
        host = new AppHost(intent);
        System.out.println("  DroidGapWrapper started" + (intent.getAction() == null ? "" : " with " + intent.toUri(0)));
        settle();
    }

    private void perform(String[] words) throws Exception {
        String rest = words.length > 1 ? words[1] : "";
        Context app = RuntimeEnvironment.getApplication();
        switch (words[0]) {
        case "serve": // serve APP VERSION INFO: what the version server stand-in holds
            String[] version = rest.split("\\s+", 3);
            versionServer().publish(version[0], version[1], version.length > 2 ? version[2] : "", ("apk of " + rest).getBytes());
            break;
        case "wifi": // wifi SSID BSSID CAPABILITIES LEVEL FREQUENCY: an access point seen, and connected to
            String[] ap = rest.split("\\s+");
            accessPoints.add(ShadowScanResult.newInstance(ap[0], ap[1], ap[2], Integer.parseInt(ap[3]), Integer.parseInt(ap[4])));
            WifiInfo connected = ShadowWifiInfo.newInstance();
            shadowOf(connected).setSSID(ap[0]);
            shadowOf(connected).setBSSID(ap[1]);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connected);
            break;
        case "speak": // the library classes' callers, from here to "layout"
            SynthesisThread synthesis = new SynthesisThread(app);
            synthesis.synthesize(rest, "", new SynthesisListener() {
                public void onBufferReady(ArrayList chunks, int progress, int from, int to) {
                    System.out.println("  batch: " + progress + " " + from + "-" + to + " " + chunks.size());
                }

                public void onEnd(SpeechError error) {
                    System.out.println("  end: " + (error == null ? "ok" : "error " + error.getErrorCode()));
                }
            });
            synthesis.join();
            break;
        case "uiconfig":
            UiConfig config = new UiConfig(Files.readAllBytes(Paths.get(rest)));
            System.out.println("  uiconfig: version " + config.getVersion() + ", texts " + Arrays.toString(config.getTexts(0))
                    + ", animation " + config.hasAnimation() + ", ad link " + config.getRandomAdLink());
            break;
        case "html":
            JavaScriptInterface jsInterface = new JavaScriptInterface();
            jsInterface.setCallback(html -> System.out.println("  html: " + html));
            jsInterface.getHTML(rest);
            break;
        case "layout":
            MyAbsoluteLayout layout = new MyAbsoluteLayout(app);
            layout.setPadding(5, 5, 5, 5);
            for (String item : rest.split("\\s+")) {
                String[] at = item.split(",");
                View child = at.length > 2 ? new ImageView(app) : new TextView(app);
                child.setVisibility(at.length > 2 ? View.GONE : View.VISIBLE);
                layout.addView(child, new AbsoluteLayout.LayoutParams(30, 40, Integer.parseInt(at[0]), Integer.parseInt(at[1])));
            }
            layout.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
            layout.layout(0, 0, 480, 800);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                System.out.println("  child " + (i + 1) + ": " + child.getLeft() + " " + child.getTop() + " " + child.getRight() + " " + child.getBottom());
            }
            break;
        case "click":
            for (int which = -3; which <= -1; which++) {
                Button button = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
                if (button != null && button.getText().toString().equals(rest)) {
                    button.performClick();
                }
            }
            break;
        case "broadcast":
            app.sendBroadcast(new Intent(rest));
            break;
        case "share":
            Intent send = new Intent(Intent.ACTION_SEND);
            launch(rest.contains("://") ? send.putExtra(Intent.EXTRA_STREAM, Uri.parse(rest)) : send.putExtra(Intent.EXTRA_TEXT, rest));
            break;
        case "result":
            Intent asked = shadowOf(host.activity).getNextStartedActivityForResult().intent;
            int code = Integer.parseInt(rest);
            if (code == -1 && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(asked.getAction())) {
                shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                        .setActiveAdmin((ComponentName) asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
            }
            shadowOf(host.activity).receiveResult(asked, code, null);
            break;
        case "wait":
            timePasses(Integer.parseInt(rest));
            break;
        case "js":
            String[] call = rest.split("\\s+", 2);
            JSONArray args = new JSONArray(call.length > 1 ? call[1] : "[]");
            Object target = shadowOf(servicePage()).getJavascriptInterface(call[0].substring(0, call[0].indexOf('.')));
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(call[0].substring(call[0].indexOf('.') + 1)) && method.getParameterCount() == args.length()) {
                    Object[] values = new Object[args.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = args.getString(i);
                    }
                    Object returned = method.invoke(target, values);
                    System.out.println(method.getReturnType() == void.class ? "  done" : "  returned: " + returned);
                }
            }
            break;
        default: // Service action [args]: the page's cordova.exec
            if (words[0].contains("Updater")) {
                versionServer();
            }
            String[] exec = rest.split("\\s+", 2);
            System.out.println("  result: " + host.exec(words[0], exec[0], exec.length > 1 ? exec[1] : "[]"));
        }
    }

    private VersionServer versionServer() throws Exception {
        return versionServer != null ? versionServer : (versionServer = new VersionServer());
    }

    /** Time passes: due alarms fire, started services run and their pages finish loading. */
    private void timePasses(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
            if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                System.out.println("  alarm fires: " + alarm.operation);
                alarms.fireAlarm(alarm);
            }
        }
        settle();
        for (Intent intent : new ArrayList<Intent>(startedServices)) {
            startedServices.remove(intent);
            startService(Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(WebviewService.class), intent).create().startCommand(0, 1).get());
            AppHost.waitFor(() -> shadowOf(servicePage()).getLastLoadedUrl() != null);
            settle();
            shadowOf(servicePage()).getWebViewClient().onPageFinished(servicePage(), shadowOf(servicePage()).getLastLoadedUrl());
            settle();
        }
    }

    private WebView servicePage() throws Exception {
        if (service == null) {
            Intent intent = new Intent().putExtra("appName", host.activity.getAppName());
            startService(Robolectric.buildService(WebviewServiceWrapper.class, intent).create().get());
        }
        return serviceView;
    }

    private void startService(WebviewService started) throws Exception {
        Field view = WebviewService.class.getDeclaredField("mWebview");
        view.setAccessible(true);
        service = started;
        serviceView = (WebView) view.get(started);
    }

    /** Lets work in flight finish for a while, printing what the page and the screen are given meanwhile. */
    private void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void report() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("DroidGap");
        for (; callbacksSeen < sent.size(); callbacksSeen++) {
            System.out.println("  page given: " + sent.get(callbacksSeen).msg.substring("sendJavascript: ".length()));
        }
        for (WebView page : service == null ? List.of(host.page()) : List.of(host.page(), serviceView)) {
            String url = shadowOf(page).getLastLoadedUrl();
            if (url != null && !url.equals(pagesSeen.put(page, url)) && !url.startsWith("javascript:cordova.")) {
                System.out.println("  " + (page == host.page() ? "page" : "service page") + " loads: " + url);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            StringBuilder buttons = new StringBuilder();
            for (int which = -1; which >= -3; which--) {
                if (dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == 0) {
                    buttons.append(" [").append(dialog.getButton(which).getText()).append("]");
                }
            }
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + buttons);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        if (sms.getLastSentTextMessageParams() != null) {
            System.out.println("  sms sent: " + sms.getLastSentTextMessageParams().getDestinationAddress() + " " + sms.getLastSentTextMessageParams().getText());
            sms.clearLastSentTextMessageParams();
        }
        if (sms.getLastSentMultipartTextMessageParams() != null) {
            List<String> parts = sms.getLastSentMultipartTextMessageParams().getParts();
            System.out.println("  sms sent in " + parts.size() + " parts: " + sms.getLastSentMultipartTextMessageParams().getDestinationAddress() + " " + String.join("", parts));
            sms.clearLastSentMultipartTextMessageParams();
        }
        if (host.activity.isFinishing() && finishedSeen != host.activity) {
            System.out.println("  DroidGapWrapper finished");
            finishedSeen = host.activity;
        }
        // The device's keyguard: restricted input while locked; a keyguard lock that the app disabled dismisses it.
        KeyguardManager keyguard = (KeyguardManager) host.activity.getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardDisabled = !shadowOf(keyguard.newKeyguardLock("console")).isEnabled();
        if (keyguardDisabled) {
            shadowOf(keyguard).setKeyguardLocked(false);
        }
        shadowOf(keyguard).setInRestrictedInputMode(keyguard.isKeyguardLocked());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        String screen = (keyguard.isKeyguardLocked() ? "locked" : "unlocked") + (keyguardDisabled ? ", keyguard disabled" : "")
                + (wakeLock != null && wakeLock.isHeld() ? ", kept awake" : "") + ", orientation " + host.activity.getRequestedOrientation();
        if (!screen.equals(screenSeen)) {
            System.out.println("  screen: " + (screenSeen = screen));
        }
        Map<Integer, String> notifications = new HashMap<Integer, String>();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification n = shown.getNotification();
            notifications.put(shown.getId(), shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        }
        if (!notifications.equals(notificationsSeen)) {
            System.out.println("  notifications: " + (notificationsSeen = notifications));
        }
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            System.out.println("  activity started: " + started.toUri(0));
        }
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            System.out.println("  service started: " + started.toUri(0));
            startedServices.add(started);
        }
    }
}
