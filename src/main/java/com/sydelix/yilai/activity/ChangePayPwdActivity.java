/*
 * Lets the user change a six-digit payment password on the server for the account whose accountId
 * is kept in the default SharedPreferences. onCreate wires the back arrow, the "forgot password"
 * link, the confirm button and two eye toggles to this activity as their single listener. On
 * confirm, onClick checks the three fields in a fixed order, then posts MD5 digests of them with
 * AsyncHttpClient while a progress dialog is shown. A reply with code "200" stores the new digest
 * locally and closes the screen. The forgot-password screen is started for a result, and
 * onActivityResult closes this screen too when that screen returns RESULT_OK.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.app.ProgressDialog;
import android.content.Intent;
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

/**
 * 修改支付密码界面
 */
public class ChangePayPwdActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private TextView action_bar_title, tv_rember_pwd;
    private ImageView action_bar_back;
    private CheckBox mUserNewPwdCheckEye, mUserConfirmPwdCheckEye;
    private EditText mEtOldPwd, mEtNewPwd, mEtConfirmPwd;
    private Button mConfirm;
    /**
     * Progress dialog for the running request. It is created again on every valid submit and
     * dismissed in that request's onFinish, and it is null until the first submit.
     */
    ProgressDialog pd;
    /**
     * Looks up each view by id and registers this activity as the click and check listener. Only
     * the new and confirm fields get eye toggles, so the old-password field keeps the input mode
     * the layout gives it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_pwd);
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.back_btn);
        action_bar_back.setOnClickListener(this);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText("修改支付密码");
        tv_rember_pwd=(TextView)findViewById(R.id.tv_rember_pwd);
        tv_rember_pwd.setOnClickListener(this);
        mUserNewPwdCheckEye = (CheckBox) findViewById(R.id.user_new_pwd_check_eye);
        mUserConfirmPwdCheckEye = (CheckBox) findViewById(R.id.user_confirm_pwd_check_eye);
        mEtOldPwd=(EditText)findViewById(R.id.et_old_pwd);
        mEtNewPwd=(EditText)findViewById(R.id.et_new_pwd);
        mEtConfirmPwd=(EditText)findViewById(R.id.et_confirm_pwd);
        mConfirm=(Button)findViewById(R.id.btn_change_pwd_confirm);
        mConfirm.setOnClickListener(this);
        mUserNewPwdCheckEye.setOnCheckedChangeListener(this);
        mUserConfirmPwdCheckEye.setOnCheckedChangeListener(this);
    }

    /**
     * Flips one field between shown and masked text. Checked uses HideReturnsTransformationMethod
     * to show the characters, and unchecked uses PasswordTransformationMethod to mask them again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.user_new_pwd_check_eye:
                if (isChecked) {
                    mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character so that typing continues at the end
                // once the display mode changes.
                mEtNewPwd.setSelection(mEtNewPwd.getText().toString().length());
                break;
            case R.id.user_confirm_pwd_check_eye:
                if (isChecked) {
                    mEtConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtConfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mEtConfirmPwd.setSelection(mEtConfirmPwd.getText().toString().length());
                break;
            default:
                break;
        }
    }

    /**
     * Routes every click by view id. The confirm branch does nothing when a fast double click is
     * reported or the network is down, and otherwise it validates and submits.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                ViewUntils.setGoneKey(this,mEtOldPwd);
                finish();
                break;
            case R.id.tv_rember_pwd://忘记密码
                // Request code 1 must match the check in onActivityResult, which closes this
                // screen once the password is recovered there.
                startActivityForResult(new Intent(this,FindPayPassActivity.class), 1);
                break;
            case R.id.btn_change_pwd_confirm:
                if(!ClickUtils.isFastDoubleClick()){
                    if(!CommonUtils.isNetWorkConnected(this)){
                        Toast.makeText(this,R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    }else{
                        // Each value is trimmed before it is checked and hashed, so " 123456 " is
                        // treated as "123456", which passes the length check of 6.
                        final String oldPwd=mEtOldPwd.getText().toString().trim();
                        final String newPwd=mEtNewPwd.getText().toString().trim();
                        final String confirmPwd=mEtConfirmPwd.getText().toString().trim();
                        // The checks run in order: old, then new, then confirm, each tested for
                        // empty input, then length, then characters allowed by
                        // RegExpUtils.isNumber. The first check that fails shows its toast and
                        // focuses its field, so one tap gives one message. For example, an old
                        // value of "12345" stops at the length test.
                        if(TextUtils.isEmpty(oldPwd)){
                            Toast.makeText(ChangePayPwdActivity.this,"请输入原密码", Toast.LENGTH_SHORT).show();
                            mEtOldPwd.requestFocus();
                        }else if(oldPwd.length()!=6){
                            Toast.makeText(ChangePayPwdActivity.this,"请输入6位支付密码", Toast.LENGTH_SHORT).show();
                            mEtOldPwd.requestFocus();
                        }else if(!RegExpUtils.isNumber(oldPwd)){
                            Toast.makeText(ChangePayPwdActivity.this,"密码只能是数字", Toast.LENGTH_SHORT).show();
                            mEtOldPwd.requestFocus();
                        }else if(TextUtils.isEmpty(newPwd)){
                            Toast.makeText(ChangePayPwdActivity.this,"请输入新密码", Toast.LENGTH_SHORT).show();
                            mEtNewPwd.requestFocus();
                        }else if(newPwd.length()!=6){
                            Toast.makeText(ChangePayPwdActivity.this,"请输入6位支付密码", Toast.LENGTH_SHORT).show();
                            mEtNewPwd.requestFocus();
                        }else if(!RegExpUtils.isNumber(newPwd)){
                            Toast.makeText(ChangePayPwdActivity.this,"密码只能是数字", Toast.LENGTH_SHORT).show();
                            mEtNewPwd.requestFocus();
                        }else if(TextUtils.isEmpty(confirmPwd)){
                            Toast.makeText(ChangePayPwdActivity.this,"请输入确认密码", Toast.LENGTH_SHORT).show();
                            mEtConfirmPwd.requestFocus();
                        }else if(confirmPwd.length()!=6){
                            Toast.makeText(ChangePayPwdActivity.this,"请输入6位支付密码", Toast.LENGTH_SHORT).show();
                            mEtConfirmPwd.requestFocus();
                        }else if(!RegExpUtils.isNumber(confirmPwd)){
                            Toast.makeText(ChangePayPwdActivity.this,"密码只能是数字", Toast.LENGTH_SHORT).show();
                            mEtConfirmPwd.requestFocus();
                        }else if(!TextUtils.equals(newPwd,confirmPwd)){
                            Toast.makeText(ChangePayPwdActivity.this,"两次密码输入不一致", Toast.LENGTH_SHORT).show();
                            mEtConfirmPwd.requestFocus();
                        }else {
                            pd=new ProgressDialog(this);
                            // A touch outside the dialog does not close it, so the dialog stays up
                            // until onFinish dismisses it.
                            pd.setCanceledOnTouchOutside(false);
                            pd.setMessage(getString(R.string.Is_landing));
                            pd.show();
                            AsyncHttpClient client=new AsyncHttpClient();
                            RequestParams params=new RequestParams();
                            SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
                            // If no accountId is stored, the default "" is sent as the account id.
                            params.put("accountId",sp.getString("accountId",""));
                            // Digests of all three values are sent, and confirmPassword duplicates
                            // newPassword after the match check above.
                            params.put("password", MD5.getMessageDigest(oldPwd.getBytes()));
                            params.put("newPassword",MD5.getMessageDigest(newPwd.getBytes()));
                            params.put("confirmPassword",MD5.getMessageDigest(confirmPwd.getBytes()));
                            LogUtils.d(sp.getString("accountId",""));
                            // The handler's callbacks run later, after the response or error
                            // arrives, so the toasts, the preference write and finish all happen
                            // outside this click.
                            client.post(Constant.API_URL + "/api/info/updatePayPwd", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    super.onSuccess(statusCode, headers, responseBody);
                                    LogUtils.d(new String(responseBody));
                                    try {
                                        JSONObject jsonObject=new JSONObject(new String(responseBody));
                                        // optString returns "" for a missing key, so a reply
                                        // without a code never counts as success, and a reply
                                        // without a message shows an empty toast.
                                        String code=jsonObject.optString("code");
                                        String message=jsonObject.optString("message");
                                        Toast.makeText(ChangePayPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                                        // Only the string "200" counts as success. It overwrites
                                        // the local payPassword with the same digest that was sent
                                        // as newPassword, then closes the screen.
                                        if(TextUtils.equals("200",code)){
                                            SharedPreferences.Editor editor=sp.edit();
                                            editor.putString("payPassword", MD5.getMessageDigest(newPwd.getBytes()));
                                            editor.apply();
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not a JSON object lands here and shows a
                                        // "change failed" toast, and the screen stays open.
                                        e.printStackTrace();
                                        Toast.makeText(ChangePayPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // A failed request shows no toast here, and the dialog is closed
                                // by onFinish.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    super.onFailure(statusCode, headers, responseBody, error);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Only request 1 with RESULT_OK closes this screen. A cancelled recovery leaves the user here
     * to try again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
