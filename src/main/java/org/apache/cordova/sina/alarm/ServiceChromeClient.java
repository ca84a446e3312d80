/*
 * Web chrome client for the web view hosted by WebviewService: writes JavaScript console output to
 * the Cordova log, grants database quota requests up to a fixed cap and allows every geolocation
 * request.
 */
package org.apache.cordova.sina.alarm;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import org.apache.cordova.api.LOG;

public class ServiceChromeClient extends WebChromeClient {

    private String TAG = "CordovaLog"; 
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, the cap on any granted database quota.
     */
    private long MAX_QUOTA = 100 * 1024 * 1024;
    private WebviewService ctx;
    
    /**
     * Constructor.
     * 
     * @param ctx the WebviewService hosting the web view
     */
    public ServiceChromeClient(Context ctx) {
        // A Context that is not a WebviewService throws ClassCastException here.
        this.ctx = (WebviewService)ctx;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        LOG.d(TAG, "%s: Line %d : %s", sourceID, lineNumber, message);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage.message() != null)
             LOG.d(TAG, consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }
    
    /**
     * Handle database quota exceeded notification.
     *
     * @param url
     * @param databaseIdentifier
     * @param currentQuota
     * @param estimatedSize
     * @param totalUsedQuota
     * @param quotaUpdater
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
            long currentQuota, long estimatedSize, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        LOG.d(TAG, "DroidGap:  onExceededDatabaseQuota estimatedSize: %d  currentQuota: %d  totalUsedQuota: %d", estimatedSize, currentQuota, totalUsedQuota);
    
        // A request below the cap is granted in full: an estimated 5 MB becomes the new quota,
        // while 200 MB leaves the current quota unchanged.
        if (estimatedSize < MAX_QUOTA) {
            LOG.d(TAG, "calling quotaUpdater.updateQuota newQuota: %d", estimatedSize);
            quotaUpdater.updateQuota(estimatedSize);
        } else {
            quotaUpdater.updateQuota(currentQuota);
        }
    }
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
	super.onGeolocationPermissionsShowPrompt(origin, callback);
	// Grants the origin's permission for this request only, since the retain flag is false.
	callback.invoke(origin, true, false);
    }
}
