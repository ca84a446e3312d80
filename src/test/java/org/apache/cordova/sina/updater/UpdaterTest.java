package org.apache.cordova.sina.updater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sina.cwd.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.cordova.api.PluginResult.Status;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    /**
     * Any bytes will do, since only the saved file's content is compared.
     */
    private static final byte[] APK = "PK apk bytes".getBytes();
    private VersionServer server;
    private AppHost host;

    @Before
    public void start() throws Exception {
        server = new VersionServer();
        host = new AppHost();
    }

    @After
    public void stop() {
        server.stop();
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The download has ended in the installer being opened; returns its intent. */
    private Intent installer() throws Exception {
        AppHost.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        return shadowOf(host.activity).getNextStartedActivity();
    }

    private void assertInstalled(Intent install) throws Exception {
        // The download is saved as the app name plus ".apk" in external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "cwapp.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The progress notification uses id 42 and is gone once the installer opens.
        assertNull(shadowOf(notifications()).getNotification(42));
    }

    @Test
    public void newerVersionOffersTheDownloadThatOpensTheInstaller() throws Exception {
        // 1.2.3 is newer than the app's 1.0.0, so a dialog offers it.
        server.publish("cwapp", "1.2.3", "修复问题", APK);
        assertEquals(Status.NO_RESULT, host.exec("Updater", "check", "[]").getStatus());
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本: 1.2.3", shadowOf(dialog).getTitle().toString());
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts the download start; draining the main looper shows the first progress at
        // 0%.
        shadowOf(Looper.getMainLooper()).idle();
        Notification progress = shadowOf(notifications()).getNotification(42);
        assertEquals("进度: 0%", shadowOf(progress).getContentText().toString());
        assertInstalled(installer());
    }

    @Test
    public void versionNotNewerShowsNoDialog() throws Exception {
        server.publish("cwapp", "1.0.0", "", APK);
        host.exec("Updater", "check", "[]");
        // Waits until the check has compared versions.
        AppHost.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("appVersion.versionCode: 10000")));
        // Gives a late dialog time to appear before asserting that none did.
        Thread.sleep(300);
        AppHost.waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Status.INVALID_ACTION, host.exec("Updater", "update", "[]").getStatus());
    }

    @Test
    public void failedDownloadToasts() throws Exception {
        server.publish("cwapp", "2.0", "", APK);
        host.exec("Updater", "check", "[]");
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server is stopped after the offer, so the download fails.
        server.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download leaves no progress notification.
        assertNull(shadowOf(notifications()).getNotification(42));
    }

    @Test
    public void downloadOfUnknownLengthInstallsAndAnErrorPageIsNoApk() throws Exception {
        HttpServer apkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apkServer.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/cwapp.apk");
            // A 404 still sends a body, which must not be taken for an APK.
            exchange.sendResponseHeaders(found ? 200 : 404, 0); // chunked: length unknown
            exchange.getResponseBody().write(found ? APK : "not found".getBytes());
            exchange.close();
        });
        apkServer.start();
        String base = "http://127.0.0.1:" + apkServer.getAddress().getPort() + "/";
        UpdaterPlugin plugin = new UpdaterPlugin();
        plugin.cordova = host.activity;
        plugin.startDownload(host.activity, base + "cwapp.apk", "cwapp");
        assertInstalled(installer());
        // With no known length, progress must never be logged as negative.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("progress: -")));

        // An error page must give the failure toast and open no installer.
        plugin.startDownload(host.activity, base + "none.apk", "cwapp");
        AppHost.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host.activity).peekNextStartedActivity());
        apkServer.stop(0);
    }

    @Test
    public void customUpdaterGivesVersionNameAndInstallsFromUrl() throws Exception {
        server.publish("cwapp", "1.2.3", "", APK);
        assertEquals("\"1.0.0\"", host.exec("CustomUpdater", "check", "[]").getMessage());
        assertEquals(Status.ERROR, host.exec("CustomUpdater", "install", "[]").getStatus());
        assertEquals(Status.INVALID_ACTION, host.exec("CustomUpdater", "update", "[]").getStatus());
        // install takes an object whose "android" field is the APK URL; without it the result is
        // ERROR.
        assertEquals(Status.NO_RESULT, host.exec("CustomUpdater", "install",
                "[{\"android\": \"https://api.example/apk/cwapp.apk\"}]").getStatus());
        assertEquals("进度: 0%", shadowOf(shadowOf(notifications()).getNotification(42)).getContentText().toString());
        assertInstalled(installer());
        // A missing APK fails with the same toast and opens no installer.
        host.exec("CustomUpdater", "install", "[{\"android\": \"https://api.example/apk/none.apk\"}]");
        AppHost.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host.activity).peekNextStartedActivity());
    }
}
