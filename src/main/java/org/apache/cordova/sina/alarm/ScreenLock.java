/*
 * Keeps per-instance handles to one wake lock and one keyguard lock so a later call can undo an
 * earlier one: wakeUpScreen acquires the wake lock that lockScreen releases, and disableKeyguard
 * creates the keyguard lock that enableKeyguard re-enables. enableKeyguard does nothing until
 * disableKeyguard has run.
 */
package org.apache.cordova.sina.alarm;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import org.apache.cordova.DroidGap;

public class ScreenLock {
	public void lockScreen(Context context) {
		// Only releases the wake lock taken by wakeUpScreen, letting the screen turn off as usual;
		// it does not lock the device.
		if (mWakelock != null && mWakelock.isHeld()) {
			mWakelock.release();
		}
	}

	public void enableKeyguard() {
		if (mKeyguardLock != null && !keyguardManager.inKeyguardRestrictedInputMode()) { // 先判断是否处于键盘限制模式中
			mKeyguardLock.reenableKeyguard();
		}
	}

	KeyguardLock mKeyguardLock;
	KeyguardManager keyguardManager;

	public void disableKeyguard(Context context) {
		keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); // 键盘锁管理器
		mKeyguardLock = keyguardManager.newKeyguardLock("SimpleTimer"); // 键盘锁

		if (keyguardManager.inKeyguardRestrictedInputMode()) { // 测试是否键盘处于输入锁定状态,是的话才解锁
			mKeyguardLock.disableKeyguard();
		}
	}

	WakeLock mWakelock;

	public void wakeUpScreen(Context context) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); // 获取电源管理器对象
		if (mWakelock == null) { // 再次调用时沿用同一个,否则先前持有的无法释放
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, FULL_WAKE_LOCK keeps screen
			// and keyboard bright, and ON_AFTER_RELEASE keeps the screen on briefly after release.
			mWakelock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | 
			        PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SimpleTimer"); 
		}
		// 获取PowerManager.WakeLock对象,后面的参数|表示同时传入多个值,最后的是调试用的Tag
		if (!mWakelock.isHeld()) { // 无论如何检测一下
			mWakelock.acquire(); // WakeLock保持屏幕,直到有人release,acquire时若屏幕是灭的,则亮屏
			
		}
	}

	public void lockScreenAdmin(Context context) {
		ComponentName adminName = new ComponentName(context,
				LockScreenAdmin.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);

		// Without active admin rights, asks the user to grant them instead of locking; context
		// must then be a DroidGap activity.
		if (devicePolicyManager.isAdminActive(adminName)) {
			devicePolicyManager.lockNow();
		} else {
			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					adminName);
			intent
					.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							"One key lock screen need to active");
			((DroidGap) context).startActivityForResult(intent, 0);
		}
	}
}
