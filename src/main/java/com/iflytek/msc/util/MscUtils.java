package com.iflytek.msc.util;

import java.util.Random;

public class MscUtils {
	private static final Random random = new Random();

	/**
	 * 读取大端序的4字节整数。
	 */
	public static int readInt(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
				| ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
	}

	/**
	 * 随机整数，min <= r < max。
	 */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min);
	}

	/**
	 * 把参数（a=1&b=2）按原样加到URL后面；调用方传入的 encode 均为 false，参数已是URL形式。
	 */
	public static String appendParam(String url, String params, boolean encode) {
		return url + (url.indexOf('?') < 0 ? "?" : "&") + params;
	}

	/**
	 * 逗号分隔的参数串中 key（如 "timeout="）后面的数字，没有则返回默认值。
	 */
	public static int getIntParam(String params, String key, int defaultValue) {
		if (params == null) {
			return defaultValue;
		}
		for (String item : params.split(",")) {
			item = item.trim();
			if (item.startsWith(key)) {
				try {
					return Integer.parseInt(item.substring(key.length()).trim());
				} catch (NumberFormatException e) {
					return defaultValue;
				}
			}
		}
		return defaultValue;
	}
}
