/*
 * Loads a page in an off-screen WebView from a background intent and then calls a named JavaScript
 * function in it. onCreate builds the WebView, its settings and its JavaScript bridges once. Each
 * handled intent supplies the page path, the function name and the app name, and the page is
 * loaded on the main thread. When the page finishes, the client injects a bundled script and then
 * the named function, and the util bridge reports each end; the 'callback' end destroys the
 * WebView.
 */
package org.apache.cordova.sina.alarm;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.cw.plugins.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.IPlugin;

/**
 * Acts as the Cordova host for the bridges, so they get a Context and the app name and debug flag
 * without an activity.
 */
public class WebviewService extends IntentService implements CordovaInterface {
	static final String TAG = WebviewService.class.getSimpleName();
	private String appName;
	/**
	 * Set by onHandleIntent before the page load is posted, so onPageFinished sees the current
	 * value.
	 */
	String callbackFuction;
	private boolean isDebugApp;
	private String callbackUrl;
	WebView mWebview;

	public WebviewService() {
		super("WebviewService");
	}

	public void setActivityResultCallback(IPlugin plugin) {

	}

	public void startActivityForResult(IPlugin command, Intent intent,
			int requestCode) {

	}

	/**
	 * No activity backs this service, so callers get null; getContext hands back the service
	 * itself.
	 */
	public Activity getActivity() {
		return null;
	}

	public Context getContext() {
		return this;
	}

	public Object onMessage(String id, Object data) {
		return null;
	}

	public void cancelLoadUrl() {

	}

	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();

		UtilJsInterface uji = new UtilJsInterface();
		uji.setCallback(new UtilJsInterface.Callback() {
			// Only the 'callback' end tears down the WebView; the 'loadServiceJs' end reported
			// earlier is just logged.
			public void end(String name) {
				if (name.equals("callback")) {
					mWebview.destroy();
				}
				Log.d(TAG, "loadjs end, name: " + name);
			}
		});

		mWebview = new WebView(this);
		mWebview.setWebChromeClient(new ServiceChromeClient(this));

		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "onPageFinished, url: " + url);
				String loadJs = getFromAssets(WebviewService.this,
						"www/phonegap.service.js");

				Log.d(TAG, "loadJs: " + loadJs);
				// Wrapping the script in a function keeps its var declarations out of the page's
				// global scope, then it reports 'loadServiceJs' through the util bridge.
				String format = "javascript: (function loadPhonegap(){"
						+ loadJs + "})(); window.util.loadJsEnd('loadServiceJs');";

				mWebview.loadUrl(format);
				Log.d(TAG, "start load callback");
				format = "javascript:console.log('hello world ^ _ ^');";
				mWebview.loadUrl(format);
				format = "javascript:console.log(document.getElementsByTagName('html')[0]);";
				mWebview.loadUrl(format);
				// Issued after the service script so the function can use what it set up; with
				// callbackFuction 'onAlarm' this runs onAlarm() and then reports 'callback', which
				// destroys the WebView.
				format = "javascript:" + callbackFuction
						+ "(); window.util.loadJsEnd('callback');";
				mWebview.loadUrl(format);
			}
		});

		WebSettings settings = mWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setNavDump(true);

		settings.setDatabaseEnabled(true);
		// Web databases go in a private app directory named database.
		settings.setDatabasePath(this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath());
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);

		// Exposed to pages as window.notification, app, util and wifi; the util name must match
		// the window.util.loadJsEnd calls injected above.
		mWebview.addJavascriptInterface(new NotificatoinJsInterface(this),
				"notification");
		mWebview.addJavascriptInterface(new AppJsInterface(this), "app");
		mWebview.addJavascriptInterface(uji, "util");
		mWebview.addJavascriptInterface(new WifiJsInterface(this, mWebview),
				"wifi");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent");

		// Missing string extras come back null, and isDebugApp defaults to false.
		callbackUrl = intent.getStringExtra("callbackUrl");
		callbackFuction = intent.getStringExtra("callbackFuction");
		appName = intent.getStringExtra("appName");
		isDebugApp = intent.getBooleanExtra("isDebugApp", false);

		Log.d(TAG, "callbackUrl: " + callbackUrl + ", callbackFuction: "
				+ callbackFuction + ", appName: " + appName);
		final String pageUrl;
		if (isDebugApp) {
			// A debug app loads the page from a remote host built from appName; otherwise
			// callbackUrl is resolved inside the bundled www assets folder.
			pageUrl = "http://" + appName + ".sinaapp.com/" + callbackUrl;
		} else {
			pageUrl = "file:///android_asset/www/" + callbackUrl;
		}
		
		Log.d(TAG, "webviewService load pageUrl: " + pageUrl);
		// the web view was made on the main thread and is used only there
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mWebview.loadUrl(pageUrl);
			}
		});
		Log.d(TAG, "onHandle end");
	}

	/**
	 * Reads the bundled phonegap raw resource line by line; on any read error it returns null,
	 * which then lands in the injected script.
	 */
	public String getFromAssets(Context context, String fileName) {
		InputStreamReader inputReader = null;
		String result = null;
		try {

			inputReader = new InputStreamReader(context.getResources()
					.openRawResource(R.raw.phonegap));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String text = "";
			while ((line = bufReader.readLine()) != null) {
				// keeps the line breaks, so a // comment ends with its line
				text += line + "\n";

			}
			result = text;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputReader != null) {
					inputReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public String getAppName() {
		return appName;
	}

	@Override
	public boolean isDebugApp() {
		return isDebugApp;
	}

	@Override
	public int getAppVersion() {
		return -1;
	}

}
