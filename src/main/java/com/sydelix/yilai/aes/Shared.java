package com.sydelix.yilai.aes;

/**
 * Base64 alphabet and padding character
 */
class Shared {
	/**
	 * The index of each character is its 6-bit value, from 0 to 63.
	 */
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char pad = '=';
}
