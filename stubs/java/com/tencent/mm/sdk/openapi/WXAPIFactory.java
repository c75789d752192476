/**
 * Stand-in for the WeChat SDK (billing): makes the app's handle on WeChat. WeChat answers a pay
 * request as not paid, unless a test has called setPaidForTest(true). WeChat keeps the app ids
 * registered with it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class WXAPIFactory {
	static boolean paid;
	static final Set<String> registered = new HashSet<String>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context, appId);
	}

	/** Test only: whether WeChat answers a pay request as paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** Test only: whether the app id was registered with WeChat since the last call (which forgets it). */
	public static boolean takeRegisteredForTest(String appId) {
		return registered.remove(appId);
	}
}
