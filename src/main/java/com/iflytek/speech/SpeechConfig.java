package com.iflytek.speech;

public class SpeechConfig {
	private static String initParams = "";

	public static String getInitParams() {
		return initParams;
	}
}
