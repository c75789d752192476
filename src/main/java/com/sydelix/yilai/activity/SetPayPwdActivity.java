/*
 * Lets the user set a six-digit numeric payment password, typed twice, with two checkboxes that
 * show or mask each field. On confirm the input is checked locally, then the account id and the
 * MD5 digest of the password are posted to the server. When the server replies with code "200",
 * the same digest is saved in the default shared preferences under "payPassword", RESULT_OK is set
 * and the screen closes. A progress dialog is shown before the request and closed in onFinish.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.R;
import com.sydelix.yilai.utils.ClickUtils;
import com.sydelix.yilai.utils.LogUtils;
import com.sydelix.yilai.utils.MD5;
import com.sydelix.yilai.utils.RegExpUtils;
import com.sydelix.yilai.utils.ViewUntils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwdActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
	
	private ImageView action_bar_back;
	private TextView action_bar_title;
	
	private CheckBox mUserPwdCheckEye,mUserConfirmPwdCheckEye;
	private EditText mEtPwd,mEtConfirmPwd;
	private Button mConfirm;
	/**
	 * Created for each confirmed submission before the request starts, because onFinish reads it
	 * to close it.
	 */
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_pwd);
		
		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);
		action_bar_back.setOnClickListener(this);
		
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(R.string.set_pay_password);
		
		mUserPwdCheckEye = (CheckBox) findViewById(R.id.user_pwd_check_eye);
		mUserConfirmPwdCheckEye = (CheckBox) findViewById(R.id.user_confirm_pwd_check_eye);
		
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		mEtConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
		mConfirm = (Button) findViewById(R.id.btn_set_pay_pwd_confirm);
		mConfirm.setOnClickListener(this);
		
		mUserPwdCheckEye.setOnCheckedChangeListener(this);
		mUserConfirmPwdCheckEye.setOnCheckedChangeListener(this);
		
	}

	/**
	 * Both visibility checkboxes share this listener, and the view id decides which field changes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.user_confirm_pwd_check_eye:
			if (isChecked) {
				// A checked box shows plain text and an unchecked box masks the input again.
				mEtConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				mEtConfirmPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			// Puts the cursor back at the end of the text after the display mode changes.
			mEtConfirmPwd.setSelection(mEtConfirmPwd.getText().toString().length());
			break;
		case R.id.user_pwd_check_eye:
			if (isChecked) {
				mEtPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				mEtPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			mEtPwd.setSelection(mEtPwd.getText().toString().length());
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			ViewUntils.setGoneKey(this, mEtConfirmPwd);
			finish();
			break;
		case R.id.btn_set_pay_pwd_confirm:
			// Returns early when ClickUtils reports a fast double click, so a repeated tap does
			// not start a second request.
			if (ClickUtils.isFastDoubleClick()) {
				return;
			}
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Input is trimmed first, so "123456 " is checked and sent as "123456".
			final String pwd = mEtPwd.getText().toString().trim();
			String confirmPwd = mEtConfirmPwd.getText().toString().trim();
			
			// Checks run in this order: empty, length exactly 6, then digits only. For example,
			// "12345" fails the length check and "12a456" fails isNumber, which shows a different
			// message. Empty input and wrong length share the same hint.
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, R.string.pay_password_hint, Toast.LENGTH_SHORT).show();
				mEtPwd.requestFocus();
				return;
			}else if (pwd.length()!=6) {
				Toast.makeText(this, R.string.pay_password_hint, Toast.LENGTH_SHORT).show();
				mEtPwd.requestFocus();
				return;
			}else if (!RegExpUtils.isNumber(pwd)) {
				Toast.makeText(this, R.string.pay_password_validate_tips, Toast.LENGTH_SHORT).show();
				mEtPwd.requestFocus();
				return;
			}
			
			// The confirmation field goes through the same three checks and takes focus on
			// failure.
			if (TextUtils.isEmpty(confirmPwd)) {
				Toast.makeText(this, R.string.pay_password_hint, Toast.LENGTH_SHORT).show();
				mEtConfirmPwd.requestFocus();
				return;
			}else if (confirmPwd.length()!=6) {
				Toast.makeText(this, R.string.pay_password_hint, Toast.LENGTH_SHORT).show();
				mEtConfirmPwd.requestFocus();
				return;
			}else if (!RegExpUtils.isNumber(confirmPwd)) {
				Toast.makeText(this, R.string.pay_password_validate_tips, Toast.LENGTH_SHORT).show();
				mEtConfirmPwd.requestFocus();
				return;
			}
			
			// Compared only after both fields pass. A mismatch focuses the confirmation field and
			// sends nothing.
			if (!TextUtils.equals(pwd, confirmPwd)) {
				Toast.makeText(this, R.string.passwords_not_match, Toast.LENGTH_SHORT).show();
				mEtConfirmPwd.requestFocus();
			}else {
				pd = new ProgressDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage(getString(R.string.Is_landing));
				pd.show();
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				// Falls back to an empty string when no account id has been stored.
				params.put("accountId", PreferenceManager.getDefaultSharedPreferences(this).getString("accountId", ""));
				// Only the MD5 digest of the password is sent, never the plain digits.
				params.put("payPassword", MD5.getMessageDigest(pwd.getBytes()));
				
				client.post(Constant.API_URL + "/api/info/setAccountPayPassword", params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// The body is decoded with the platform default charset, both here and for
						// JSON parsing.
						LogUtils.d(new String(responseBody));
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							// optString gives "" for a missing key, so a reply without a code
							// never matches "200" and the screen stays open.
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");
							// The server's message is shown whether or not the code means success.
							Toast.makeText(SetPayPwdActivity.this, message, Toast.LENGTH_SHORT).show();
							if (TextUtils.equals("200", code)) {
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SetPayPwdActivity.this);
								SharedPreferences.Editor editor = sp.edit();
								// Recomputes the same digest that was sent, so the stored value
								// matches the server's. pwd is final so this callback can capture
								// it.
								editor.putString("payPassword", MD5.getMessageDigest(pwd.getBytes()));
								editor.apply();
								// RESULT_OK tells the caller that the password was set.
								setResult(RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// A connection or HTTP error shows a generic failure toast, and the dialog
						// is still closed in onFinish.
						Toast.makeText(SetPayPwdActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure, so this is the single place
						// where the dialog is closed.
						if(pd.isShowing()){
							pd.dismiss();
						}
					}
				});
			}
			
			break;
			

		default:
			break;
		}
	}
}
