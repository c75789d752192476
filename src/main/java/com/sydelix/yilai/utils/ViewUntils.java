/*
 * View helpers for hiding the soft keyboard and stretching dialogs to the screen size.
 */
package com.sydelix.yilai.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUntils {

	// 隐藏软键盘
	public static void setGoneKey(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token, so the field must be attached to a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	// 按屏幕尺寸设置对话框宽高：isWidth 为 true 时铺满宽度，isHeight 为 true 时铺满高度
	public static void SetDialogwh(Dialog dialog, WindowManager windowManager, boolean isWidth, boolean isHeight) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Any dimension whose flag is false keeps its current value. Sizes come from the display
		// metrics in pixels.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		if (isWidth) {
			lp.width = dm.widthPixels;
		}
		if (isHeight) {
			lp.height = dm.heightPixels;
		}
		dialog.getWindow().setAttributes(lp);
	}
}
