/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, carried as Base64. Each
 * call builds a new Cipher from the fixed key through getCipher. encrypt and decrypt must be used
 * together, since both rely on the same NO_WRAP Base64 form.
 */
package com.sydelix.yilai.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 本地保存的登录密码用 DES 加密，Base64 存储。
 */
public class DesUntils {
	private static final String KEY = "yilai#pw";

	private static Cipher getCipher(int mode) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}

	public static String encrypt(String data) {
		try {
			byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
			// NO_WRAP leaves no line breaks in the output, matching the flag used in decrypt.
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a null input, surfaces as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	// 无法解密时返回 null
	public static String decrypt(String data) {
		try {
			byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			// Bad Base64, a wrong length or bad padding all give null instead of an exception.
			return null;
		}
	}
}
