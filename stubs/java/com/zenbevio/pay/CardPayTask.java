/**
 * Stand-in for the bank-card payment of the payment provider that answers the card BIN query
 * (billing): pays an order by bank card and answers whether it is paid. It answers not paid unless
 * a test has called setPaidForTest(true).
 */
package com.zenbevio.pay;

import android.app.Activity;

public class CardPayTask {
	private static boolean paid;

	public CardPayTask(Activity activity) {
	}

	public boolean pay(String orderId, String cardNum, String amount) {
		return paid;
	}

	/** Test only: whether the card payment answers as paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}
}
