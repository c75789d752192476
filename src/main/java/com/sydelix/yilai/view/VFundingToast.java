/*
 * Shows a system Toast with the given text and duration constant.
 */
package com.sydelix.yilai.view;

import android.content.Context;
import android.widget.Toast;

public class VFundingToast {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
