/*
 * A 1-pixel-wide EditText with transparent text receives the keystrokes, capped at six characters,
 * and six weighted TextView cells mirror its content. Every text change runs refreshCells, which
 * shows a dot or the real character for each typed position and blanks the rest. Once the text
 * reaches six characters, the listener gets onChanged and then onMaxLength with the full string.
 * Tapping the view focuses the hidden field and asks for the soft keyboard. The EditText is the
 * only place the password is held, so setPassword and clearPassword also pass through the same
 * watcher.
 */
package com.sydelix.yilai.view.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 6 位密码输入框：一个不可见的 EditText 接收输入，6 个格子显示圆点（或明文）。
 */
public class GridPasswordView extends LinearLayout implements PasswordView {
	private static final int MAX_LENGTH = 6;
	private static final String DOT = "●";

	private EditText inputView;
	private TextView[] cells = new TextView[MAX_LENGTH];
	private boolean passwordVisible;
	private OnPasswordChangedListener listener;

	public interface OnPasswordChangedListener {
		/** 设置了最大位数时，仅在输入完成时回调。 */
		void onChanged(String psw);

		/** 输入达到最大位数时回调，返回全部输入。 */
		void onMaxLength(String psw);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		inputView = new EditText(context);
		// Caps typed input at MAX_LENGTH characters, which is why the listener check below can
		// compare the length with six exactly.
		inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
		inputView.setCursorVisible(false);
		inputView.setTextColor(Color.TRANSPARENT);
		inputView.setBackgroundColor(Color.TRANSPARENT);
		// One pixel of width keeps the field in the layout and able to take focus while hardly
		// visible; the cells share the rest of the width.
		addView(inputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < MAX_LENGTH; i++) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(Color.parseColor("#FF333333"));
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			cells[i] = cell;
		}
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				refreshCells();
				// Callbacks fire only at exactly six characters: deleting back to five sends
				// nothing, and setting a full six-character string fires both at once.
				if (listener != null && psw.length() == MAX_LENGTH) {
					listener.onChanged(psw);
					listener.onMaxLength(psw);
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// The numeric password keyboard is the starting input type.
		setPasswordType(PasswordType.NUMBER);
	}

	private void refreshCells() {
		String psw = getPassWord();
		for (int i = 0; i < MAX_LENGTH; i++) {
			if (i < psw.length()) {
				// Example: with "12" typed and hidden, cells 0 and 1 show dots and cells 2 to 5
				// are blank.
				cells[i].setText(passwordVisible ? String.valueOf(psw.charAt(i)) : DOT);
			} else {
				cells[i].setText("");
			}
		}
	}

	@Override
	public void setPasswordType(PasswordType type) {
		int inputType;
		switch (type) {
			case TEXT:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case TEXTVISIBLE:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				break;
			case TEXTWEB:
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
				break;
			default:
				// NUMBER, and any value not listed above, gets the numeric password keyboard.
				inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				break;
		}
		inputView.setInputType(inputType);
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!passwordVisible);
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		// Only the cells are redrawn; the EditText's content and input type stay as they were.
		passwordVisible = visible;
		refreshCells();
	}

	@Override
	public void setPassword(String password) {
		inputView.setText(password);
	}

	@Override
	public String getPassWord() {
		return inputView.getText().toString();
	}

	@Override
	public void clearPassword() {
		// Clearing runs the watcher, which blanks every cell without calling the listener, because
		// the length is zero.
		inputView.setText("");
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener onPasswordChangedListener) {
		this.listener = onPasswordChangedListener;
	}
}
