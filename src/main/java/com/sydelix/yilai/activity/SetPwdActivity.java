/*
 * Sets a payment password. The password is entered twice, checked with StringUtil, and its MD5
 * hash is sent to YiLaiService.setPayPassword for the account id stored in default shared
 * preferences. When the reply carries code "200", the same hash is saved locally. If the launching
 * intent set AddCard, the card details from the extras are then submitted through saveBindBank,
 * and the activity returns RESULT_OK and finishes. A progress dialog is shown while the password
 * request runs and is dismissed in both callbacks.
 */
package com.sydelix.yilai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.R;
import com.sydelix.yilai.common.MD5;
import com.sydelix.yilai.common.StringUtil;
import com.sydelix.yilai.service.YiLaiService;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
    private Button btnLog;
    private EditText etConfirmPassword;
    private EditText etConfirmPassword2;
    /**
     * Kept as fields so the asynchronous success callback and saveBindBank read the values
     * captured when the button was pressed.
     */
    private String newPassword = null;
    private String confirmPassword = null;
    private ImageView action_bar_back;
    private TextView action_bar_title;
    private SharedPreferences sp;
    private Animation shake;
    /**
     * A new dialog is built for each valid submission; callbacks check isShowing before dismissing
     * it.
     */
    ProgressDialog pd;
    /**
     * Card details from the launching intent's extras; they stay null when the intent has no
     * extras and are sent only when isAddCard is true.
     */
    private String bankName;
    private String name;
    private String cardType;
    private String etcardNumber;
    private EditText etPwd;
    private EditText etPwdAgain;
    /**
     * Read from the "AddCard" extra; Bundle.getBoolean returns false when the key is absent, so no
     * card is bound without it.
     */
    private boolean isAddCard = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // initTitleBar
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.back_btn);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText("设置支付密码");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent carries no extras, so the card fields keep their
        // null defaults.
        if (null != bundle) {
            isAddCard = bundle.getBoolean("AddCard");
            bankName = bundle.getString("bankName");
            name = bundle.getString("name");
            cardType = bundle.getString("cardType");
            etcardNumber = bundle.getString("etcardNumber");
        }
        init();
    }

    private void init() {
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        btnLog = (Button) findViewById(R.id.btnOK);
        btnLog.setOnClickListener(this);
        // The layout ids etPwd and etPwdAgain are bound to the etConfirmPassword fields, and
        // onClick reads only these two views.
        etConfirmPassword = (EditText) findViewById(R.id.etPwd);
        etConfirmPassword2 = (EditText) findViewById(R.id.etPwdAgain);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // init registers this listener only on btnOK, so the switch needs a single case.
        switch (view.getId()) {
            case R.id.btnOK:
                newPassword = etConfirmPassword.getText().toString();
                confirmPassword = etConfirmPassword2.getText().toString();
                // Checks run in order and stop at the first failure: empty first entry, empty
                // second entry, the format of each entry, then equality; for example "123456" and
                // "123465" pass every check but the last, and both fields shake.
                if (StringUtil.isEmpty(newPassword)) {
                    etConfirmPassword.startAnimation(shake);
                    Toast toast = Toast.makeText(this, "请输入您的密码", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (StringUtil.isEmpty(confirmPassword)) {
                    etConfirmPassword.startAnimation(shake);
                    Toast toast = Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (!StringUtil.checkUserPassword(newPassword)) {
                    etConfirmPassword.startAnimation(shake);
                    Toast toast = Toast.makeText(this,"您输入的密码长度应为6位",Toast.LENGTH_SHORT);
                    toast.show();
                } else if (!StringUtil.checkUserPassword(confirmPassword)) {
                    etConfirmPassword.startAnimation(shake);
                    Toast toast = Toast.makeText(this,"您输入的确认密码长度应为6位",Toast.LENGTH_SHORT);
                    toast.show();
                } else if (!StringUtil.isEqual(newPassword, confirmPassword)) {
                    etConfirmPassword.startAnimation(shake);
                    etConfirmPassword2.startAnimation(shake);
                    Toast toast = Toast.makeText(this,"您输入的新密码与确认密码不一致",Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    pd = new ProgressDialog(this);
                    pd.setCanceledOnTouchOutside(false);
                    pd.setMessage(getString(R.string.Is_landing));
                    pd.show();
                    // Only the MD5 hash of the new password is sent; an empty string is used as
                    // the account id when none is stored.
                    YiLaiService.setPayPassword(sp.getString("accountId", ""), MD5.ecodeByMD5(newPassword), new AsyncHttpResponseHandler() {
                        public void onFailure(Throwable error, String content) {
                            Toast.makeText(SetPwdActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
                            if (pd.isShowing())
                                pd.dismiss();
                        }
                        @Override
                        public void onSuccess(String content) {
                            if (pd.isShowing())
                                pd.dismiss();
                            // The server message is shown for every parsed reply; a missing
                            // "message" or "code" key throws JSONException, which is only printed
                            // and leaves the screen open.
                            try {
                                Toast.makeText(SetPwdActivity.this,new JSONObject(content).getString("message"), Toast.LENGTH_SHORT).show();
                                // Only the string code "200" counts as success; any other code
                                // keeps the activity open so the entry can be retried.
                                if (new JSONObject(content).getString("code").equals("200")) {
                                    SharedPreferences.Editor editor = sp
                                            .edit();
                                    // The same hash is written under both keys and committed
                                    // synchronously before the activity finishes.
                                    editor.putString("SharePreference_Logged_Payment_Code",
                                            MD5.ecodeByMD5(newPassword));
                                    editor.putString("payPassword", MD5.ecodeByMD5(newPassword));
                                    editor.commit();

                                    // saveBindBank only starts its request; the activity finishes
                                    // right after and does not wait for that reply.
                                    if (isAddCard) {
                                        saveBindBank();
                                    }
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    // RESULT_OK tells the calling activity that the server
                                    // accepted the password.
                                    SetPwdActivity.this.setResult(RESULT_OK);
                                    SetPwdActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                break;
        }
    }

    private void saveBindBank() {
        // Sends the stored account id, the card fields from the extras and the confirmation entry
        // as typed (not hashed), with empty strings in two argument positions.
        YiLaiService.saveBindBank(sp.getString("accountId", ""), "", bankName, etcardNumber, confirmPassword, name, "", cardType, new AsyncHttpResponseHandler(){
            public void onFailure(Throwable error, String content) {
                Toast.makeText(SetPwdActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onSuccess(String content) {
                try {
                    // Here the code is read as an int, unlike the string comparison in the
                    // password callback; 200 shows a fixed success toast, and any other value
                    // shows the server message.
                    if (new JSONObject(content).getInt("code") == 200) {
                        Toast.makeText(SetPwdActivity.this, "添加银行卡成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SetPwdActivity.this, new JSONObject(content).getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * getSystemService can return null, hence the check before hiding the keyboard for both
     * fields' windows.
     */
    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etConfirmPassword2.getWindowToken(), 0);
        }
    }
}
