package com.iflytek.msc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.speech.SpeechError;

/**
 * 在线引擎需要网络。
 */
public class EnvironmentChecker {
	public static void check(Context context) throws SpeechError {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new SpeechError(SpeechError.NO_NETWORK, 30000);
		}
	}
}
