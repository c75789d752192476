/*
 * Hashes a string to lower-case hex MD5 through the utils MD5 helper.
 */
package com.sydelix.yilai.common;

public class MD5 {

	// 支付密码的 MD5（小写十六进制）
	public static String ecodeByMD5(String str) {
		// getBytes() uses the platform default charset.
		return com.sydelix.yilai.utils.MD5.getMessageDigest(str.getBytes());
	}
}
