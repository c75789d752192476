/*
 * Thin string checks built on TextUtils.
 */
package com.sydelix.yilai.common;

import android.text.TextUtils;

public class StringUtil {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	// 支付密码长度应为 6 位
	public static boolean checkUserPassword(String password) {
		// Only the length is checked: exactly 6 characters of any kind.
		return password != null && password.length() == 6;
	}

	public static boolean isEqual(String str1, String str2) {
		// Null-safe; two nulls count as equal.
		return TextUtils.equals(str1, str2);
	}
}
