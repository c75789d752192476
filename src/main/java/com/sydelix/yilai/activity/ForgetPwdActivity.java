/*
 * Runs the forgot-password screen: the user enters a phone number, asks the server for an SMS
 * verification code, then submits that code with a new password to reset it. Tapping the code
 * button checks the phone number and sends a GET request. When the server answers with code "200",
 * a TimeCount countdown starts and locks the button for 60 seconds. register then validates every
 * field in a fixed order and POSTs the reset with MD5 digests of both password entries. A success
 * returns the user to LoginActivity. onDestroy cancels any running countdown so it stops updating
 * the button.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.R;
import com.sydelix.yilai.utils.LogUtils;
import com.sydelix.yilai.utils.MD5;
import com.sydelix.yilai.utils.RegExpUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//找回密码
public class ForgetPwdActivity extends BaseActivity {
	
	
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	
	private EditText verificationCodeEditText;
	private CheckBox mUserPwdCheckEye;
	private CheckBox mUserConfirmCheckEye;
	private ImageView mUserNameDelete;
	private Button verificationCodeBtn;
	/**
	 * Stays null until the first SMS send the server accepts, and each accepted send replaces it
	 * with a new countdown. onDestroy reads it to cancel the timer.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		userNameEditText = (EditText) findViewById(R.id.etUsername);
		verificationCodeEditText = (EditText) findViewById(R.id.etVerificationCode);
		passwordEditText = (EditText) findViewById(R.id.etConfirmPassword);
		confirmPwdEditText = (EditText) findViewById(R.id.etConfirmPassword2);
		mUserNameDelete = (ImageView) findViewById(R.id.user_name_delete);
		mUserPwdCheckEye = (CheckBox) findViewById(R.id.user_pwd_check_eye);
		mUserConfirmCheckEye = (CheckBox)findViewById(R.id.user_confirm_pwd_check_eye);
		
		mUserNameDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameEditText.setText("");
			}
		});
		// A checked eye box shows the password as plain text, and an unchecked one masks it again.
		mUserPwdCheckEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				passwordEditText
						.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				passwordEditText
						.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Puts the cursor back at the end of the text after the display mode changes.
			passwordEditText.setSelection(passwordEditText.getText().toString().length());
		}
	});
		// Same show/hide toggle as above, applied to the confirmation field.
		mUserConfirmCheckEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				confirmPwdEditText
						.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				confirmPwdEditText
						.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			confirmPwdEditText.setSelection(confirmPwdEditText.getText().toString().length());
			
		}
		});
		verificationCodeBtn = (Button)findViewById(R.id.verification_code_btn);
		verificationCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty number and a badly formed one show the same tip and return focus to the
				// phone field. No request is sent in either case.
				String username = userNameEditText.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(ForgetPwdActivity.this, R.string.phone_validate_tips, Toast.LENGTH_SHORT).show();
					userNameEditText.requestFocus();
				} else if(!RegExpUtils.isTel(username)){
					Toast.makeText(ForgetPwdActivity.this, R.string.phone_validate_tips, Toast.LENGTH_SHORT).show();
					userNameEditText.requestFocus();
				}else{
					RequestParams params = new RequestParams();
					params.put("phone", username);
					params.put("accountType", "android");
					final AsyncHttpClient client = new AsyncHttpClient();
					// The server's JSON carries a "code" field and a "message" field. The message
					// is shown whether or not the code is "200", so the user sees the server's own
					// reason on refusal.
					client.get(Constant.API_URL + "/api/user/sendFindPaswdSms", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									super.onSuccess(statusCode, headers, responseBody);
									LogUtils.d(new String(responseBody));
									try {
										JSONObject jsonObject = new JSONObject(new String(responseBody));
										String code = jsonObject.optString("code");
										if (TextUtils.equals("200", code)) {
											// 时间基数
											time = new TimeCount(60000, 1000);
											time.start();
										}
										ShowTost(jsonObject.optString("message"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
										
								}

								@Override
								public void onFailure(Throwable error) {
									super.onFailure(error);
									// This fires only when the request itself fails, not when the
									// server replies with a non-200 code.
									ShowTost("发送失败");
								}
							});
				}
			}
		});
	}
	
	/**
	 * Checks the fields in this order: phone present and valid, code present, password present, 6
	 * to 16 characters long and passing isNumberLetter, then the same length and content checks on
	 * the confirmation, and finally that both entries match. It stops at the first failure with a
	 * toast, and each failure except the mismatch also focuses the faulty field. For example,
	 * "abc12" fails the length check with 5 characters, while a 16-character entry passes it.
	 */
	public void register(View view) {
		final String username = userNameEditText.getText().toString().trim();
		final String pwd = passwordEditText.getText().toString().trim();
		final String verificationCode = verificationCodeEditText.getText().toString().trim();
		final String confirm_pwd = confirmPwdEditText.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(ForgetPwdActivity.this, R.string.phone_validate_tips, Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
			return;
		} else if(!RegExpUtils.isTel(username)){
			Toast.makeText(ForgetPwdActivity.this, R.string.phone_validate_tips, Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
			return;
		}else if (TextUtils.isEmpty(verificationCode)) {
			Toast.makeText(ForgetPwdActivity.this, R.string.please_enter_verification_code, Toast.LENGTH_SHORT).show();
			verificationCodeEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(ForgetPwdActivity.this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			Toast.makeText(ForgetPwdActivity.this, R.string.password_length_tips, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		}else if(!RegExpUtils.isNumberLetter(pwd)){
			Toast.makeText(ForgetPwdActivity.this, R.string.password_validate_tips, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		}else if ( TextUtils.isEmpty(confirm_pwd)) {
			Toast.makeText(ForgetPwdActivity.this, R.string.confirm_password_length_tips, Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
			return;
		}else if ( confirm_pwd.length() < 6 || confirm_pwd.length()>16) {
			Toast.makeText(ForgetPwdActivity.this, R.string.confirm_password_length_tips, Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
			return;
		}else if (!RegExpUtils.isNumberLetter(confirm_pwd)) {
			Toast.makeText(ForgetPwdActivity.this, R.string.password_validate_tips, Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
			return;
		}else if (!pwd.equals(confirm_pwd)) {
			Toast.makeText(ForgetPwdActivity.this, R.string.passwords_not_match, Toast.LENGTH_SHORT).show();
			return;
		}
		// 提交重置密码请求
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
				// The dialog is dismissed in both the success and the failure callback so it never
				// stays on screen.
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.submitting));
				pd.show();
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("phone", username);
				params.put("verifiCode", verificationCode);
				// Both passwords travel as MD5 digests of their default-charset bytes rather than
				// as plain text.
				params.put("password", MD5.getMessageDigest(pwd.getBytes()));
				params.put("confirmPassword", MD5.getMessageDigest(confirm_pwd.getBytes()));
				LogUtils.d(username);
				client.post(Constant.API_URL + "/api/user/resetPaswd", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						pd.dismiss();
						LogUtils.d(new String(responseBody));
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							String code = jsonObject.optString("code");
							// Only a "200" code counts as success. Any other code, or a body that
							// is not JSON, shows the failure toast and keeps the screen open.
							if (TextUtils.equals("200", code)) {
								Toast.makeText(ForgetPwdActivity.this,R.string.find_password_success,Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(ForgetPwdActivity.this,LoginActivity.class);
								// CLEAR_TOP removes the activities above an existing LoginActivity
								// in the task, and finish() closes this screen as well.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}else{
								Toast.makeText(ForgetPwdActivity.this,R.string.find_password_fail,Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ForgetPwdActivity.this,R.string.find_password_fail,Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						pd.dismiss();
						Toast.makeText(ForgetPwdActivity.this,R.string.find_password_fail,Toast.LENGTH_SHORT).show();
					}
				});
				
			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The guard is needed because no countdown exists when no SMS request was ever accepted.
		if (time != null) {
			time.cancel();
		}
	}

	/**
	 * Drives the resend button. Each tick disables it and shows the seconds left, and onFinish
	 * restores its label, background and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			verificationCodeBtn.setText(R.string.verification_code);
			verificationCodeBtn.setClickable(true);
			verificationCodeBtn.setBackgroundResource(R.drawable.verification_code_btn_a);
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			verificationCodeBtn.setBackgroundResource(R.drawable.verification_code_btn_b);
			verificationCodeBtn.setClickable(false);
			// Integer division drops the fraction, so 59400 ms left displays as 59.
			verificationCodeBtn.setText(millisUntilFinished /1000+"秒后可重新发送");
		}
	}
}
