/*
 * Resets the payment password by SMS code for the phone number saved in default shared
 * preferences. Tapping the code button sends a GET to sendFindPaswdSms and, on a "200" reply,
 * starts TimerAsyn, whose 45-second countdown occupies the button label; the label doubles as the
 * lock that keeps sendCode from running again. The confirm button runs checkEditorText and, if it
 * passes, posts the code and both passwords, each passed through MD5.ecodeByMD5, to
 * resetPayPassword; success stores that value under "payPassword", sets RESULT_OK and finishes.
 * The volatile isrun flag is shared by the countdown thread, its UI updates and onDestroy.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.R;
import com.sydelix.yilai.common.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回支付密码
 */
public class FindPayPassActivity extends BaseActivity {
    private ImageView action_bar_back;
    private TextView action_bar_title;
    private TextView tv_number_text;
    private EditText ed_yzm_text, ed_paypass_text_1, ed_paypass_text_2;
    private TextView tv_yzm_btn;
    private SharedPreferences sp;
    /**
     * Keeps the countdown loop alive; set true on the background thread and cleared on the UI
     * thread when the count reaches zero or the activity is destroyed, hence volatile.
     */
    private volatile boolean isrun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pay_pass);
        initView();
        initData();
    }

    private void initView() {
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.back_btn);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText("找回支付密码");

        tv_number_text = (TextView) findViewById(R.id.tv_number_text);
        ed_yzm_text = (EditText) findViewById(R.id.ed_yzm_text);
        ed_paypass_text_1 = (EditText) findViewById(R.id.ed_paypass_text_1);
        ed_paypass_text_2 = (EditText) findViewById(R.id.ed_paypass_text_2);
        tv_yzm_btn = (TextView) findViewById(R.id.tv_yzm_btn);
        tv_yzm_btn.setOnClickListener(onClickListener);
        findViewById(R.id.btn_change_pwd_confirm).setOnClickListener(onClickListener);
    }

    private void initData() {
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The number is only displayed, and is sent as the phone in both requests; with none saved
        // it is "", which checkEditorText rejects.
        tv_number_text.setText(sp.getString("phone", ""));
    }

    private boolean checkEditorText() {
        // Checks run in order and stop at the first failure, each with its own toast: any empty
        // field, code length not 6, either password length not 6, then a mismatch. For example,
        // code "12345" fails on length before the passwords are looked at, while passwords
        // "123456" and "123465" pass the length test and fail the comparison; lengths are not
        // trimmed, so spaces count.
        boolean flag = false;
        if (TextUtils.isEmpty(tv_number_text.getText().toString()) ||
                TextUtils.isEmpty(ed_yzm_text.getText().toString()) ||
                TextUtils.isEmpty(ed_paypass_text_1.getText().toString()) ||
                TextUtils.isEmpty(ed_paypass_text_2.getText().toString())) {
            ShowTost("请输入完整内容");
        } else if (ed_yzm_text.getText().toString().length() == 6) {
            if (ed_paypass_text_1.getText().toString().length() == 6 && ed_paypass_text_2.getText().toString().length() == 6) {
                if (ed_paypass_text_1.getText().toString().equals(ed_paypass_text_2.getText().toString())) {
                    flag = true;
                } else {
                    ShowTost("2次输入的密码不一致");
                }
            } else {
                ShowTost("密码不足6位");
            }
        } else {
            ShowTost("验证码不足6位");
        }
        return flag;
    }

    private void sendCode() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", tv_number_text.getText().toString());
        requestParams.put("accountType", "android");
        ShowProgressDialog("正在发送");
        // Sent as a GET with query parameters; ShowProgressDialog(null) in both callbacks pairs
        // with the call above.
        client.get(Constant.API_URL + "/api/user/sendFindPaswdSms", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                ShowProgressDialog(null);
                ShowTost("发送失败");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                ShowProgressDialog(null);
                if (!isSuccess(content)) {
                    ShowTost("发送失败");
                    return;
                }
                ShowTost("发送成功");
                // The countdown starts only after the server accepts the send, so a failed send
                // leaves the button ready for another try.
                new TimerAsyn().execute("");
            }
        });
    }

    /** Whether the answer's code is "200": an error may come with HTTP status 200 too. */
    private static boolean isSuccess(String content) {
        // getString throws when code is missing and the JSONObject constructor throws on a body
        // that is not JSON; both cases end as false.
        try {
            return "200".equals(new JSONObject(content).getString("code"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void changePayPass() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("verifiCode", ed_yzm_text.getText().toString());// 验证码
        requestParams.put("phone", tv_number_text.getText().toString());
        // checkEditorText has already ensured both fields are equal, so password and
        // confirmPassword carry the same encoded value.
        requestParams.put("password", MD5.ecodeByMD5(ed_paypass_text_1.getText().toString()));
        requestParams.put("confirmPassword", MD5.ecodeByMD5(ed_paypass_text_2.getText().toString()));
        requestParams.put("accountType", "android");
        ShowProgressDialog("修改中");
        client.post(Constant.API_URL + "/api/info/resetPayPassword", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                ShowProgressDialog(null);
                ShowTost("修改失败");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                ShowProgressDialog(null);
                if (!isSuccess(content)) {
                    ShowTost("修改失败");
                    return;
                }
                ShowTost("修改成功");
                // Recomputes the encoded value from the field rather than reusing the sent one;
                // both come from the same text, so they agree.
                sp.edit().putString("payPassword", MD5.ecodeByMD5(ed_paypass_text_1.getText().toString())).apply();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_yzm_btn:
                    // Taps count only while the label equals the text the countdown restores at
                    // zero; during the countdown the label reads "Ns后重新发送" and taps do nothing.
                    if (tv_yzm_btn.getText().toString().equals("发送验证码"))
                        sendCode();
                    break;
                case R.id.btn_change_pwd_confirm:
                    if (checkEditorText()) changePayPass();
                    break;
            }
        }
    };

    // 验证码重发倒计时，每秒刷新一次按钮文字
    private class TimerAsyn extends AsyncTask<String, Integer, String> {
        /**
         * Length of the countdown in seconds; the label shows 45 down to 1 at roughly one-second
         * steps.
         */
        private final int MAX_TIME = 45;
        /**
         * Written by the background thread and read by onProgressUpdate on the UI thread.
         */
        private volatile int now_time = 0;

        @Override
        protected String doInBackground(String... params) {
            isrun = true;
            now_time = MAX_TIME;
            // Each pass publishes, sleeps a second, then decrements: updates carry 45, 44, … 1 and
            // then 0, and the 0 update clears isrun, so the loop exits after its next sleep.
            while (isrun) {
                // The argument is ignored; onProgressUpdate reads now_time directly, so it shows
                // the value at the moment the update runs.
                publishProgress(0);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                now_time--;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // At zero the countdown text is written and at once replaced by the send label in the
            // same call, which re-enables sendCode.
            tv_yzm_btn.setText(now_time + "s后重新发送");
            if (now_time <= 0) {
                tv_yzm_btn.setText("发送验证码");
                isrun = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop within about one sleep, so it does not keep running after the
        // screen is gone.
        isrun = false;
    }
}
