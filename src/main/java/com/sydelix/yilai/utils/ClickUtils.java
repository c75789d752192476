/*
 * Reports whether a click came within 800 ms of the last accepted one.
 */
package com.sydelix.yilai.utils;

import android.os.SystemClock;

public class ClickUtils {
	private static long lastClickTime;// 0 表示还没有点击过

	// 距上次点击不足 800 毫秒时返回 true
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// A click counted as fast does not move lastClickTime, so the window runs from the last
		// accepted click. With an accepted click at 1000, a click at 1500 returns true and one at
		// 1900 returns false.
		if (lastClickTime > 0 && 0 < interval && interval < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
