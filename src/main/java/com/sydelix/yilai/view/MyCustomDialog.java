/*
 * Shows a pay-password dialog built around a GridPasswordView and reports the result through an
 * OnCustomDialogListener. The grid view is only looked up in onCreate, so the buttons work only
 * after the dialog has been shown. OK passes the entered password to the listener's ok method,
 * while Cancel calls the cancle method and closes the dialog.
 */
package com.sydelix.yilai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydelix.yilai.R;
import com.sydelix.yilai.view.gridpasswordview.GridPasswordView;

/**
 * 自定义对话框
 * 
 */
public class MyCustomDialog extends Dialog implements GridPasswordView.OnPasswordChangedListener {

	EditText etName;
	private String name;
	private OnCustomDialogListener customDialogListener;
	
	private GridPasswordView grid_password;
	
	/**
	 * The listener is used without a null check when either button is pressed, so it must not be
	 * null.
	 */
	public MyCustomDialog(Context context, String name, OnCustomDialogListener customDialogListener) {
		super(context);
		this.name=name;
		this.customDialogListener=customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay_password);
		setTitle("请输入支付密码");
		grid_password=(GridPasswordView) findViewById(R.id.grid_password);
		grid_password.setOnPasswordChangedListener(this);
		Button okBtn = (Button) findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(clickListener);
		Button cancleBtn = (Button) findViewById(R.id.btn_cancel);
		cancleBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// OK does not dismiss the dialog; the listener decides whether to close it, for
				// example after checking the password.
				customDialogListener.ok(grid_password.getPassWord());
				break;
			case R.id.btn_cancel:
				// The listener is told before the dialog closes.
				customDialogListener.cancle();
				dismiss();
				break;
			}

		}
	};
	// 自定义对话框监听接口
	public interface OnCustomDialogListener {
		void cancle();
		void ok(String mPassWord);
	}

	@Override
	public void onChanged(String psw) {
		
	}

	@Override
	public void onMaxLength(String psw) {
		
	}
}
