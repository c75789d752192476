/*
 * A dialog that shows a caller-supplied view and closes itself when that view's img_iknow element
 * is tapped.
 */
package com.sydelix.yilai.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sydelix.yilai.R;

/**
 * 提示框
 *
 */
public class PromptDialog extends Dialog {
	private Context context;
	private View view;

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	public PromptDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * The view must contain an element with id img_iknow, because its click listener is attached
	 * without a null check.
	 */
	public void setView(View view){
		this.setContentView(view);
		view.findViewById(R.id.img_iknow).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						PromptDialog.this.dismiss();
					}
				});
	}

}
