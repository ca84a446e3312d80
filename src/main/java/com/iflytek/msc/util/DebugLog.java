package com.iflytek.msc.util;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "MSC";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
