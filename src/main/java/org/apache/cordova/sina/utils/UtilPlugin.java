/*
 * A Cordova plugin that ends the activity, wakes or locks the screen, and disables or enables the
 * keyguard. The screen and keyguard work goes to a ScreenLock that is created on first use and
 * kept across calls. The "lock" request registers this plugin for activity results. When a result
 * arrives, onActivityResult locks the device at once if LockScreenAdmin is an active device admin.
 */
package org.apache.cordova.sina.utils;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.apache.cordova.sina.alarm.LockScreenAdmin;
import org.apache.cordova.sina.alarm.ScreenLock;
import org.json.JSONArray;

public class UtilPlugin extends Plugin {
	private static final String logTag = UtilPlugin.class
			.getSimpleName();
	
	private ScreenLock screenLock;
	
	@Override
	public PluginResult execute(String action, JSONArray data,
			String callbackId) {
		PluginResult ret = new PluginResult(Status.NO_RESULT);
		// Every action returns NO_RESULT with the callback kept, and this method never sends a
		// final result.
		ret.setKeepCallback(true);
		
		Activity ctx = this.cordova.getActivity();
		
		if (action.equals("exit")) {
			((DroidGap)ctx).endActivity();
		
		} else if (action.equals("screen")) {
			// Created lazily and then shared by "screen" and "keyguard", so a disable and a later
			// enable go through the same instance.
			if (this.screenLock == null) {
				this.screenLock = new ScreenLock();
			}
			
			// optString yields "" for a missing argument, so an unknown or absent type does
			// nothing.
			String type = data.optString(0);
			if (type.equals("wakeup")) {
				this.screenLock.wakeUpScreen(ctx);
			} else if (type.equals("lock")) {
				// This must come before the lock request, so the next activity result is delivered
				// to onActivityResult below.
				this.cordova.setActivityResultCallback(this);
				this.screenLock.lockScreenAdmin(ctx);
			}

		} else if (action.equals("keyguard")) {
			if (this.screenLock == null) {
				this.screenLock = new ScreenLock();
			}
			
			String type = data.optString(0);
			if (type.equals("disable")) {
				this.screenLock.disableKeyguard(ctx);
			} else if (type.equals("enable")) {
				this.screenLock.enableKeyguard();
			}
		
		}

		
		return ret;
	}
	
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(logTag, "onActivityResult");
		
		Context ctx = this.cordova.getActivity();
		ComponentName componentName = new ComponentName(ctx, LockScreenAdmin.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager)ctx.getSystemService(Context. DEVICE_POLICY_SERVICE);

		
		if (devicePolicyManager.isAdminActive(componentName)) {
			devicePolicyManager.lockNow();
		}
	}
}
