/*
 * Exposes screen, clipboard and app-launch helpers to JavaScript, sending the screen methods to
 * one ScreenLock so a wake lock or keyguard lock taken by one call can be released by a later one.
 */
package org.apache.cordova.sina.alarm;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.Log;

import org.apache.cordova.api.CordovaInterface;

public class AppJsInterface {
	private Context mContext;
	public AppJsInterface(Context context) {
		mContext = context;
		mScreenLock = new ScreenLock();
	}
	
	public void lockScreen() {
		mScreenLock.lockScreen(mContext);
	}
	
	public void enableKeyguard() {
		mScreenLock.enableKeyguard();
	}
	
	public void disableKeyguard() {
		mScreenLock.disableKeyguard(mContext);
	}
	
	public void wakeUpScreen() {
		mScreenLock.wakeUpScreen(mContext);
	}
	
	public String getClipboard(String element) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		Log.d(TAG, "clipboardText: "+clipboard.getText());
		// Returns an empty string when the clipboard holds no text.
		return clipboard.hasText()? clipboard.getText().toString():"";
	}
	
	public void setClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		clipboard.setText(text);
	}

	public void startApp(String appName, String page) {
		Class<?> clz = null;
		try {
			clz = Class.forName("com.sina.cwd.DroidGapWrapper");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if(clz != null) {
			Intent intent = new Intent(mContext, clz);
			String appurl = "file:///android_asset/www/"+page;
			// mContext must implement CordovaInterface here. Normal runs load the page from
			// bundled assets; debug apps load it over http from a host built from appName.
			boolean isdebug = ((CordovaInterface)mContext).isDebugApp();
			if(isdebug) {
				appurl = "http://"+appName+".sinaapp.com/"+page; 
			}
			
			Log.d(TAG, "appurl: "+appurl);
			
			intent.putExtra("appurl", appurl);
			// Needed to start an activity from a context that may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}	
	
	private ScreenLock mScreenLock;
	private final static String TAG = NotificatoinJsInterface.class.getSimpleName();
}
