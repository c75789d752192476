/**
 * Stand-in for the WeChat SDK (billing): makes the app's handle on WeChat. WeChat answers a pay
 * request as not paid, unless a test has called setPaidForTest(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	static boolean paid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context, appId);
	}

	/** Test only: whether WeChat answers a pay request as paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}
}
