package com.iflytek.resource;

public class ResourceStrings {
	private static final String[][] defaultTexts = {
			{ "欢迎使用语音合成。" },
			{ "正在为您朗读。", "请稍候。" } };
	private static final String[] defaultAdLinks = { "http://ad.example/speech" };

	public static String[] getDefaultTexts(int type) {
		return defaultTexts[type];
	}

	public static String getDefaultAdLink(int index) {
		return defaultAdLinks[index];
	}
}
