package com.iflytek.msc.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
	 * 把参数（a=1&b=2）加到URL后面，encode 为 true 时先对各参数值做URL编码。
	 */
	public static String appendParam(String url, String params, boolean encode) {
		if (encode) {
			StringBuilder sb = new StringBuilder();
			for (String pair : params.split("&")) {
				int eq = pair.indexOf('=');
				sb.append(sb.length() > 0 ? "&" : "").append(eq < 0 ? pair
						: pair.substring(0, eq + 1) + encode(pair.substring(eq + 1)));
			}
			params = sb.toString();
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + params;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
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
