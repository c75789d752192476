/*
 * Checks network connectivity.
 */
package com.sydelix.yilai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtils {

	// 是否有可用网络
	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// There is no active network when getActiveNetworkInfo returns null, and that case returns
		// false.
		return info != null && info.isConnected();
	}
}
