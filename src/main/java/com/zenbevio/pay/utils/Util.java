/*
 * Checks that a bank card number has a valid format and passes the Luhn checksum.
 */
package com.zenbevio.pay.utils;

public class Util {

	/**
	 * 银行卡号校验：16-19 位数字，并通过 Luhn 校验。
	 */
	public static boolean checkBankCard(String cardNo) {
		if (!cardNo.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
			int digit = cardNo.charAt(i) - '0';
			// Counting from the right, every second digit is doubled, and 9 is subtracted when the
			// result exceeds 9.
			if (n % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
