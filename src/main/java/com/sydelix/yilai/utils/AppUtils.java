/*
 * Small helpers for formatting a timestamp and reading the app version name.
 */
package com.sydelix.yilai.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	// 毫秒时间戳（字符串）转为 "yyyy-MM-dd HH:mm"
	public static String getTimes(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// Uses the device's default time zone. "0" gives "1970-01-01 08:00" in a UTC+8 zone.
		// Non-numeric input throws NumberFormatException.
		return format.format(new Date(Long.parseLong(time)));
	}

	// 应用版本名
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "" when the package info cannot be found.
			return "";
		}
	}
}
