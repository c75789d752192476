/*
 * Drives phone-number sign-up from SMS code request to the first chat session. The code button
 * asks the server to send an SMS and then locks itself behind a countdown. register checks the
 * form, posts the phone, code and MD5 hashes of both passwords, and on success stores the phone.
 * saveAccount then logs into the app backend, saves the returned appInfo and calls login. login
 * signs into the chat service, loads groups, conversations and a one-entry contact list, then
 * opens WelcomeActivity. The username field carries the registered phone through these steps, and
 * the progressShow flag lets a cancelled dialog stop the chat-login outcome.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.R;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.utils.ClickUtils;
import com.sydelix.yilai.utils.LogUtils;
import com.sydelix.yilai.utils.MD5;
import com.sydelix.yilai.utils.RegExpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;

	/**
	 * Set by register and read later by the saveAccount and login callbacks, so it must still hold
	 * the phone number that was just registered.
	 */
	private String username;
	/**
	 * Set true when login starts and false when its dialog is cancelled; the chat callbacks check
	 * it, so a cancelled login neither navigates nor shows an error.
	 */
	private boolean progressShow;
	private Button verificationCodeBtn;
	private EditText verificationCodeEditText;
	/**
	 * Countdown started only after the server confirms the SMS was sent; kept in a field so
	 * onDestroy can cancel it.
	 */
	private TimeCount time;

	private ImageView mUserNameDelete;
	private ImageView mUserPwdCheckEye;
	private ImageView mUserConfirmCheckEye;

	private boolean mUserPwdVisible;
	private boolean mUserConfirmVisible;

	/**
	 * Guards against a second SMS request while one is in flight: cleared just before the request
	 * and set back after either a response or a failure.
	 */
	private boolean isclick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		userNameEditText = (EditText) findViewById(R.id.etUsername);
		verificationCodeEditText = (EditText) findViewById(R.id.etVerificationCode);
		passwordEditText = (EditText) findViewById(R.id.etConfirmPassword);
		confirmPwdEditText = (EditText) findViewById(R.id.etConfirmPassword2);
		mUserNameDelete = (ImageView) findViewById(R.id.user_name_delete);
		mUserPwdCheckEye = (ImageView) findViewById(R.id.user_pwd_check_eye);
		mUserConfirmCheckEye = (ImageView) findViewById(R.id.user_confirm_check_eye);
		mUserNameDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameEditText.setText("");
			}
		});

		mUserPwdCheckEye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// HideReturnsTransformationMethod shows the text plainly and
				// PasswordTransformationMethod masks it again; the flag remembers which one is
				// active.
				if (!mUserPwdVisible) {
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mUserPwdVisible = true;
				}else {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mUserPwdVisible = false;
				}
				// Moves the cursor after the last character so typing continues at the end after
				// the toggle.
				passwordEditText.setSelection(passwordEditText.getText().toString().length());
			}
		});

		mUserConfirmCheckEye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle for the confirmation field, with its own flag so the two fields
				// switch independently.
				if (!mUserConfirmVisible) {
					confirmPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mUserConfirmVisible = true;
				}else {
					confirmPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mUserConfirmVisible = false;
				}
				confirmPwdEditText.setSelection(confirmPwdEditText.getText().toString().length());
			}
		});

		verificationCodeBtn = (Button) findViewById(R.id.verification_code_btn);
		verificationCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no network the request is not attempted and isclick is left untouched.
				if (!CommonUtils.isNetWorkConnected(RegisterActivity.this)) {
					Toast.makeText(RegisterActivity.this,
							R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				} else {
					// While a request is pending the tap is ignored without any message.
					if (isclick) {
						// This local shadows the username field, which stays unchanged here; only
						// emptiness is checked before sending, and the server's message or the
						// fallback text reports a bad number.
						String username = userNameEditText.getText().toString().trim();
						if (TextUtils.isEmpty(username)) {
							Toast.makeText(RegisterActivity.this,
									R.string.phone_validate_tips, Toast.LENGTH_SHORT).show();
							userNameEditText.requestFocus();
						} else {
							RequestParams requestParams = new RequestParams();
							AsyncHttpClient client = new AsyncHttpClient();

							requestParams.put("phone", username);
							requestParams.put("accountType", "android");
							// Cleared before the call starts so taps made before the response
							// arrives are ignored.
							isclick = false;
							client.get(Constant.API_URL + "/api/user/sendRegisterSms", requestParams, new AsyncHttpResponseHandler() {

								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] response) {
									LogUtils.d(new String(response));
									try {
										JSONObject jsonObject = new JSONObject(new String(response));
										// optString turns a numeric 200 into "200", so the check
										// matches whether the server sends the code as a number or
										// a string.
										if (TextUtils.equals("200", jsonObject.optString("code"))) {
											Toast.makeText(RegisterActivity.this,
													R.string.sms_sending_success, Toast.LENGTH_SHORT).show();
											// 60000 ms total in 1000 ms ticks: the button counts
											// down in whole seconds and onFinish re-enables it
											// after about one minute.
											time = new TimeCount(60000, 1000);
											time.start();
										} else {
											String msg = jsonObject.optString("message");
											// optString yields an empty string when "message" is
											// missing, so the fallback text is shown instead of a
											// blank toast.
											if (TextUtils.isEmpty(msg)) {
												msg = "请输入有效的手机号码";
											}
											ShowTost("" + msg);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Reached after both a handled response and a JSON parse
									// error, so the button works again in either case.
									isclick = true;

								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
													  Throwable e) {

									isclick = true;
									ShowTost("发送失败");
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}
							});

						}
					}

				}
			}
		});
	}

	public void register(View view) {
		// Rapid repeated taps are dropped before any field is read.
		if (ClickUtils.isFastDoubleClick()) {
			return;
		}
		username = userNameEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
		String verificationCode = verificationCodeEditText.getText().toString().trim();
		String confirm_pwd = confirmPwdEditText.getText().toString().trim();
		// Checks run in this order and the first failing one shows its message, usually focuses
		// the offending field and returns; e.g. matching passwords "abc12" pass the equality check
		// but stop at the 6 to 16 length rule.
		if (TextUtils.isEmpty(username)) {
			ShowTost("请输入一个有效的手机号");
			userNameEditText.requestFocus();
			return;
		} else if (!RegExpUtils.isTel(username)) {
			Toast.makeText(this, R.string.phone_validate_tips, Toast.LENGTH_SHORT).show();
			userNameEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(verificationCode)) {
			Toast.makeText(this, R.string.please_enter_verification_code, Toast.LENGTH_SHORT).show();
			verificationCodeEditText.requestFocus();
			return;
		} else if (verificationCode.length() != 6) {
			Toast.makeText(this, "请输入有效的验证码", Toast.LENGTH_SHORT).show();
			verificationCodeEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		} else if (TextUtils.isEmpty(confirm_pwd)) {
			Toast.makeText(this, R.string.please_enter_confirm_password, Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
			return;
		} else if (!pwd.equals(confirm_pwd)) {
			Toast.makeText(this, R.string.passwords_not_match, Toast.LENGTH_SHORT).show();
			return;
		} else if (!(pwd.length() >= 6 && pwd.length() <= 16)) {
			Toast.makeText(this, R.string.password_length_tips, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		} else if (!RegExpUtils.isNumberLetter(pwd)) {
			Toast.makeText(this, R.string.password_validate_tips, Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
			return;
		} else if (!(confirm_pwd.length() >= 6 && confirm_pwd.length() <= 16)) {
			Toast.makeText(this, R.string.confirm_password_length_tips, Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
			return;
		} else if (!RegExpUtils.isNumberLetter(confirm_pwd)) {
			Toast.makeText(this, R.string.password_validate_tips, Toast.LENGTH_SHORT).show();
			confirmPwdEditText.requestFocus();
			return;
		} else if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			// The dialog is dismissed in both onSuccess and onFailure.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.registring));
			pd.show();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams requestParams = new RequestParams();
			requestParams.put("phone", username);
			requestParams.put("verifiCode", verificationCode);
			// Both passwords are sent as digests from MD5.getMessageDigest; the plain pwd is kept
			// for saveAccount.
			requestParams.put("password", MD5.getMessageDigest(pwd.getBytes()));
			requestParams.put("confirmPassword", MD5.getMessageDigest(confirm_pwd.getBytes()));

			LogUtils.d(username);
			client.post(Constant.API_URL + "/api/user/register", requestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// Dismissed before parsing so the dialog closes even when the body is not
					// valid JSON.
					pd.dismiss();
					LogUtils.d(new String(response));
					try {
						JSONObject jsonObject = new JSONObject(new String(response));
						String code = jsonObject.optString("code");
						// On code 200 the phone is stored under "phone" in the default preferences
						// before the app and chat logins begin.
						if (TextUtils.equals("200", code)) {
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("phone", username);
							editor.apply();
							Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
							saveAccount(pwd);
						} else {
							// getString throws when "message" is absent; the catch below then only
							// prints the trace and no toast is shown.
							String msg = jsonObject.getString("message");
							if (TextUtils.isEmpty(msg))
								ShowTost(getResources().getString(R.string.register_fail));
							else {
								ShowTost(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					pd.dismiss();
					ShowTost(getResources().getString(R.string.register_fail));
				}
			});


		}
	}


	// 与 SplashActivity.UserLogin 相同：保存登录返回的用户信息和加密的密码，再登录聊天服务器
	private void saveAccount(final String pwd) {
		// Logs into the app backend with the phone and plain password; the appInfo object under
		// data is handed to SplashActivity.saveAppInfo together with pwd.
		SplashActivity.appLogin(username, pwd, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject appInfo = new JSONObject(new String(response)).getJSONObject("data").getJSONObject("appInfo");
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this).edit();
					SplashActivity.saveAppInfo(editor, appInfo, pwd);
					editor.apply();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try, so the chat login still runs when the response cannot be
				// parsed; on a network failure only a toast is shown and login is never called.
				login();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				ShowTost(getString(R.string.network_anomalies));
			}
		});
	}

	public void login() {
		// Must be set before the dialog appears, since cancelling the dialog is the only thing
		// that clears it.
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(RegisterActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();

		// Copies the phone number set by register for use as the chat account.
		final String currentUsername = username;
		Log.d("TAG", " currentUsername ============= " + currentUsername);

		// The error path wraps its dialog and toast work in runOnUiThread.
		EMChatManager.getInstance()
				.login(currentUsername, currentUsername, new EMCallBack() {// 回调

					@Override
					public void onSuccess() {
						// If the user cancelled the dialog, a successful login does nothing
						// further.
						if (progressShow) {
							// 设置当前用户
							YiLaiApplication.getInstance().setUserName(username);
							// Any failure while loading groups, conversations or contacts logs
							// out, dismisses the dialog, shows a failure toast and returns before
							// navigation.
							try {
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								initializeContacts();
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										YiLaiApplication.getInstance().logout(null);
										Toast.makeText(getApplicationContext(),
												R.string.login_failure_failed,
												Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							// 更新当前用户的nickname
							boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
									YiLaiApplication.currentUserNick.trim());
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							}
							// Dismisses only while the activity is alive and the dialog still
							// shows.
							if (!RegisterActivity.this.isFinishing() && pd.isShowing()) {
								pd.dismiss();
							}
							Intent intent = new Intent(RegisterActivity.this,
									WelcomeActivity.class);
							startActivity(intent);
							// Finishing removes the sign-up screen from the back stack.
							RegisterActivity.this.finish();
						}
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						if (progressShow) {
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									Toast.makeText(getApplicationContext(),
											getString(R.string.Login_failed) + message,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
	}


	/**
	 * 初始化环信联系人
	 */
	private void initializeContacts() {
		// Keyed by username; the list holds only the robot entry with id "item_robots", a
		// localized nick and an empty header, and is saved both in memory and through UserDao.
		Map<String, User> userlist = new HashMap<String, User>();

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		YiLaiApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(RegisterActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from touching the button after the activity is gone; null when no SMS was
		// sent successfully.
		if (time != null) {
			time.cancel();
		}
	}

	/**
	 * Inner class, so each tick and the finish callback update this activity's code button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label, clickability and normal background once the minute has passed.
			verificationCodeBtn.setText(RegisterActivity.this.getString(R.string.verification_code));
			verificationCodeBtn.setClickable(true);
			verificationCodeBtn.setBackgroundResource(R.drawable.verification_code_btn_a);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button disabled and shows whole seconds left, e.g. 42500 ms
			// remaining shows 42.
			verificationCodeBtn.setBackgroundResource(R.drawable.verification_code_btn_b);
			verificationCodeBtn.setClickable(false);
			verificationCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}
}
