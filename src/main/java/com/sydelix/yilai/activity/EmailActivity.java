/*
 * Lets the user change the account email: the screen opens with the email saved in default shared
 * preferences, checks the new address, and posts it with the saved accountId to the server's
 * updateAccountEmail endpoint. Only when the reply's code is "200" does it write the new email
 * back to preferences and finish with RESULT_OK, handing the email to the caller as an "email"
 * extra on its own intent. A progress dialog covers the request and is closed in onFinish,
 * whichever way the request ends.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.sydelix.yilai.utils.RegExpUtils;
import com.sydelix.yilai.utils.ViewUntils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailActivity extends BaseActivity implements View.OnClickListener {
    private TextView action_bar_title;
    private ImageView action_bar_back;
    private EditText et_input_email;
    /**
     * Default shared preferences, read for the current email and accountId and written with the
     * new email after a successful update.
     */
    private SharedPreferences sp;
    private Button btn_confirm;//修改邮箱按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.back_btn);
        action_bar_back.setOnClickListener(this);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText("修改邮箱地址");
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        String email = sp.getString("email", "");
        et_input_email = (EditText) findViewById(R.id.et_input_email);
        et_input_email.setText(email);
        // Puts the cursor after the prefilled text; an absent preference gives "" and so position
        // 0.
        et_input_email.setSelection(email.length());
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                ViewUntils.setGoneKey(this, et_input_email);
                finish();
                break;
            case R.id.btn_confirm:
                // Each break below sits inside the switch, so it ends the whole click handling and
                // a failed check stops before any request is sent; taps that
                // ClickUtils.isFastDoubleClick reports as repeated are ignored.
                if (!ClickUtils.isFastDoubleClick()) {
                    if (!CommonUtils.isNetWorkConnected(this)) {
                        Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //获取编辑框中的邮箱
                    final String email = et_input_email.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        Toast.makeText(this, "邮箱地址不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Checked only after trimming and the empty test, so an address typed with
                    // surrounding spaces is accepted and sent trimmed.
                    if(!RegExpUtils.isEmail(email)){
                        Toast.makeText(this, "请验证输入的邮箱地址", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    //请求修改邮箱
                    final ProgressDialog pd = new ProgressDialog(this);
                    // Only touches outside the dialog are blocked; the dialog is closed in
                    // onFinish.
                    pd.setCanceledOnTouchOutside(false);
                    pd.setMessage("邮箱地址修改中...");
                    pd.show();
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    // Sends "" when no accountId was saved.
                    params.put("accountId", sp.getString("accountId", ""));
                    params.put("email", email);
                    client.post(Constant.API_URL + "/api/info/updateAccountEmail", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            LogUtils.d(new String(responseBody));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                // optString yields "" when the key is missing, so a reply without
                                // a code takes the failure path.
                                String  code= jsonObject.optString("code");
                                if(TextUtils.equals("200",code)){
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("email", email);
                                    editor.apply();//保存邮箱
                                    ViewUntils.setGoneKey(EmailActivity.this, et_input_email);
                                    // Reuses the intent that started this activity as the result,
                                    // so the caller reads the new address from its "email" extra
                                    // in onActivityResult.
                                    Intent intent = getIntent();
                                    intent.putExtra("email",email);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                                // Runs after both outcomes, so the server's message is shown on
                                // success and on rejection; if the reply has no "message" key,
                                // getString throws and the catch shows the generic network toast
                                // instead, even when a successful update has already finished the
                                // activity.
                                Toast.makeText(EmailActivity.this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(EmailActivity.this, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            // Reached when the request itself fails; preferences and the result
                            // stay unchanged.
                            Toast.makeText(EmailActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The isShowing check avoids dismissing a dialog the user already
                            // closed with the back key.
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                    });
                }
                break;
        }
    }
}
