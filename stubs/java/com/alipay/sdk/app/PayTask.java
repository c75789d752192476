/**
 * Stand-in for the Alipay client (billing): pays an order and answers the result status,
 * "9000" paid or "6001" not paid. It answers not paid unless a test has called setPaidForTest(true).
 * Call pay off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/**
	 * orderInfo is ignored here; the Alipay client sends the order to pay it.
	 */
	public String pay(String orderInfo) {
		return paid ? "9000" : "6001";
	}

	/** Test only: whether Alipay answers as paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}
}
