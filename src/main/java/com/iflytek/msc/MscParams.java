package com.iflytek.msc;

import com.iflytek.msc.util.MscUtils;

public class MscParams {
	/**
	 * 参数串含 "skip_check=1" 时跳过环境检查。
	 */
	public static boolean skipCheck(String params) {
		return MscUtils.getIntParam(params, "skip_check=", 0) == 1;
	}
}
