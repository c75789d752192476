/*
 * Collects a feedback text and a contact email and posts them, with the accountId saved in default
 * shared preferences, to the server's addIssue endpoint. While the text is typed, a TextWatcher
 * swaps the send button's background between an empty and a filled look. A tap on send is checked
 * in a fixed order (double tap, network, content, email presence, email format) before any request
 * is made. A reply with code "200" closes the screen, any other code clears both fields so the
 * user starts over, and a progress dialog spans the request and is dismissed in onFinish.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextView action_bar_title;
    private ImageView action_bar_back;
    /**
     * Stays clickable whatever its background; the background only signals whether content has
     * been typed, and emptiness is checked again on tap.
     */
    private Button mBtnSendFeedback;
    private EditText mEtInputContent;
    private EditText mEtInputEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mEtInputContent = (EditText) findViewById(R.id.et_input_content);
        mEtInputEmail = (EditText) findViewById(R.id.et_input_email);
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.back_btn);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText("意见反馈");
        mBtnSendFeedback = (Button) findViewById(R.id.btn_send_feedback);
        mBtnSendFeedback.setOnClickListener(this);
        // Same view as action_bar_back, so the back arrow routes to onClick here.
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        mEtInputContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each edit; TextUtils.isEmpty treats null and length 0 as empty, so
                // whitespace-only text shows the filled look here though it is rejected on send
                // after trim.
                if (TextUtils.isEmpty(s)) {
                    mBtnSendFeedback.setBackgroundResource(R.drawable.btn_no_text);
                } else {
                    // Fires only on an edit that leaves exactly 300 characters, for example typing
                    // the 300th character or deleting from 301 down to 300.
                    if (s.length() == 300) {
                        ShowTost("输入内容不能大于300");
                    }
                    mBtnSendFeedback.setBackgroundResource(R.drawable.btn_logout_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Only delegates to the superclass; no request is cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                // ViewUntils.setGoneKey is given the content field before the activity finishes.
                ViewUntils.setGoneKey(FeedbackActivity.this, mEtInputContent);
                finish();
                break;
            case R.id.btn_send_feedback:
                // Unlike EmailActivity, the network check wraps the field checks, so with no
                // connection the network toast appears even when the fields are empty.
                if (!ClickUtils.isFastDoubleClick()) {
                    if (CommonUtils.isNetWorkConnected(this)) {
                        // Both values are trimmed, so whitespace-only input counts as empty; each
                        // break below leaves the switch and sends nothing.
                        final String content = mEtInputContent.getText().toString().trim();
                        String email = mEtInputEmail.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(FeedbackActivity.this, "亲,请输入内容", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (TextUtils.isEmpty(email)) {
                            Toast.makeText(FeedbackActivity.this, "请输入您的联系邮箱", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (!RegExpUtils.isEmail(email)) {
                            Toast.makeText(FeedbackActivity.this, "亲,请验证您的邮箱", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        final ProgressDialog pd = new ProgressDialog(this);
                        pd.setCanceledOnTouchOutside(false);
                        pd.setMessage("意见提交中...");
                        pd.show();
                        // Read here on each tap rather than kept in a field; only the accountId is
                        // used.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        // Sent under the form key "accountid", read from the preference
                        // "accountId"; "" when none is saved.
                        params.put("accountid", sp.getString("accountId", ""));
                        params.put("issue_desc", content);
                        params.put("email", email);
                        client.post(Constant.API_URL + "/api/issue/addIssue", params, new AsyncHttpResponseHandler() {
                            // Only delegates to the superclass; upload progress is not shown.
                            @Override
                            public void onProgress(int bytesWritten, int totalSize) {
                                super.onProgress(bytesWritten, totalSize);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                LogUtils.d(new String(responseBody));
                                try {
                                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                                    // A missing code yields "", which takes the failure branch.
                                    String code = jsonObject.optString("code");

                                    if (TextUtils.equals("200", code)) {
                                        Toast.makeText(FeedbackActivity.this, "提交反馈意见成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(FeedbackActivity.this, "提交反馈意见失败", Toast.LENGTH_SHORT).show();
                                        // Clearing the content field also fires the TextWatcher,
                                        // which switches the send button back to its empty look.
                                        mEtInputContent.setText("");
                                        mEtInputEmail.setText("");
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON only logs the stack trace: no toast
                                    // appears, though onFinish still closes the dialog.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                super.onFailure(statusCode, headers, responseBody, error);
                                // Same message as a rejected submission, but here the fields keep
                                // their text so the user can retry.
                                Toast.makeText(FeedbackActivity.this, "提交反馈意见失败", Toast.LENGTH_SHORT).show();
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
                    } else {
                        Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            default:
                break;
        }
    }
}
