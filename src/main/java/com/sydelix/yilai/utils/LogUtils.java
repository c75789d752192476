/*
 * Debug logging under one fixed tag.
 */
package com.sydelix.yilai.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "yilai";

	public static void d(String msg) {
		// Debug level, tag "yilai".
		Log.d(TAG, msg);
	}
}
