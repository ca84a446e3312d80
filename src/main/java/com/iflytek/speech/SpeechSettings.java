package com.iflytek.speech;

public class SpeechSettings {
	private static String urlParams = "";

	public static String getUrlParams() {
		return urlParams;
	}

	public static void setUrlParams(String params) {
		urlParams = params;
	}
}
