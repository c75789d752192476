/*
 * Input-format checks. Pattern.matches must match the whole string, and null input throws.
 */
package com.sydelix.yilai.utils;

import java.util.regex.Pattern;

public class RegExpUtils {

	// 只含数字
	public static boolean isNumber(String str) {
		// An empty string fails, because + needs at least one character.
		return Pattern.matches("[0-9]+", str);
	}

	// 只含数字或字母
	public static boolean isNumberLetter(String str) {
		return Pattern.matches("[0-9a-zA-Z]+", str);
	}

	public static boolean isEmail(String str) {
		return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	// 大陆手机号
	public static boolean isTel(String str) {
		// Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
		return Pattern.matches("1[3-9]\\d{9}", str);
	}
}
