/*
 * Lets a user who signed in through a third party set a login password. Two password fields each
 * have an eye icon that switches that field between masked and plain text. The OK button runs a
 * chain of checks on both fields, stopping at the first failure. If all checks pass, it posts the
 * stored accountId and the password to /api/info/updateThreePaswd. A "200" code in the reply opens
 * MainActivity and closes this screen.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.MainActivity;
import com.sydelix.yilai.R;
import com.sydelix.yilai.utils.ClickUtils;
import com.sydelix.yilai.utils.LogUtils;
import com.sydelix.yilai.utils.RegExpUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default shared preferences, read only for "accountId" when the form is submitted.
     */
    private SharedPreferences sp;
    private EditText passwordEditText;
    private EditText confirmPwdEditText;
    private Button mBtnOk;
    private ImageView mUserPwdCheckEye;
    private ImageView mUserConfirmCheckEye;
    /**
     * True while the first field shows plain text; it starts false, so the first tap on its eye
     * switches to plain text.
     */
    private boolean mUserPwdVisible;
    /**
     * Same flag for the confirmation field, toggled independently of the first.
     */
    private boolean mUserConfirmVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_login_pwd);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // 初始化控件
        passwordEditText = (EditText) findViewById(R.id.etConfirmPassword);
        confirmPwdEditText = (EditText) findViewById(R.id.etConfirmPassword2);

        mUserPwdCheckEye = (ImageView) findViewById(R.id.user_pwd_check_eye);
        mUserConfirmCheckEye = (ImageView) findViewById(R.id.user_confirm_check_eye);
        mUserPwdCheckEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mUserPwdVisible) {
                    // HideReturnsTransformationMethod shows the characters as typed, while
                    // PasswordTransformationMethod masks them.
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mUserPwdVisible = true;
                } else {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mUserPwdVisible = false;
                }
                // Moves the caret back to the end of the text after the display mode changes, so
                // further typing appends.
                passwordEditText.setSelection(passwordEditText.getText().toString().length());
            }
        });

        mUserConfirmCheckEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mUserConfirmVisible) {
                    confirmPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mUserConfirmVisible = true;
                } else {
                    confirmPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mUserConfirmVisible = false;
                }
                confirmPwdEditText.setSelection(confirmPwdEditText.getText().toString().length());
            }
        });

        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The whole submit is skipped when ClickUtils reports a rapid repeat tap, which
                // keeps one tap from sending two requests.
                if (!ClickUtils.isFastDoubleClick()) {
                    // Both values are trimmed, so surrounding spaces neither count toward the
                    // length nor reach the server.
                    String pwd = passwordEditText.getText().toString().trim();
                    String confirm_pwd = confirmPwdEditText.getText().toString().trim();
                    // Checks run in a fixed order, and the first failure shows a toast, focuses
                    // the offending field and returns. For example, "abc" stops at the length
                    // check (3 < 6) before the character check runs.
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(ThirdLoginPwdActivity.this,
                                R.string.please_enter_password, Toast.LENGTH_SHORT).show();
                        passwordEditText.requestFocus();
                        return;
                    } else if (pwd.length() < 6 || pwd.length() > 16) {
                        Toast.makeText(ThirdLoginPwdActivity.this,
                                R.string.password_length_tips, Toast.LENGTH_SHORT).show();
                        passwordEditText.requestFocus();
                        return;
                    } else if (!RegExpUtils.isNumberLetter(pwd)) {
                        Toast.makeText(ThirdLoginPwdActivity.this,
                                R.string.password_validate_tips, Toast.LENGTH_SHORT).show();
                        passwordEditText.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(confirm_pwd)) {
                        Toast.makeText(ThirdLoginPwdActivity.this,
                                R.string.please_enter_password_again, Toast.LENGTH_SHORT).show();
                        confirmPwdEditText.requestFocus();
                        return;
                    } else if (confirm_pwd.length() < 6 || confirm_pwd.length() > 16) {
                        Toast.makeText(ThirdLoginPwdActivity.this,
                                R.string.password_length_tips, Toast.LENGTH_SHORT).show();
                        confirmPwdEditText.requestFocus();
                        return;
                    } else if (!RegExpUtils.isNumberLetter(confirm_pwd)) {
                        Toast.makeText(ThirdLoginPwdActivity.this,
                                R.string.password_validate_tips, Toast.LENGTH_SHORT).show();
                        confirmPwdEditText.requestFocus();
                        return;
                    } else if (!pwd.equals(confirm_pwd)) {
                        Toast.makeText(ThirdLoginPwdActivity.this,
                                R.string.passwords_not_match, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    // Sends an empty string as accountId when none has been stored.
                    params.put("accountId", sp.getString("accountId", ""));
                    params.put("password", pwd);
                    client.post(Constant.API_URL + "/api/info/updateThreePaswd", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            LogUtils.d(new String(responseBody));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                // optString returns an empty string for a missing key, so a reply
                                // without "code" is treated as not successful.
                                String code = jsonObject.optString("code");
                                String message = jsonObject.optString("message");
                                // The server's message is shown for success and error codes alike.
                                Toast.makeText(ThirdLoginPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                                // Success is the string "200" in the JSON body, not the HTTP
                                // status. finish() removes this screen so Back from MainActivity
                                // does not return here.
                                if (TextUtils.equals("200", code)) {
                                    Intent intent = new Intent(ThirdLoginPwdActivity.this,MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                        }
                    });
                }
                break;
        }
    }
}
