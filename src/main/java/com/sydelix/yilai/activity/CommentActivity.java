/*
 * Lets the user rate and comment on the order passed in the "data" extra, and posts the rating to
 * the server. The screen closes at once when no order was passed. The submit button ignores fast
 * double taps. submit() checks the star count, shows a progress dialog and posts the form. On code
 * "200" the screen returns RESULT_OK with the caller's "position", so the caller can tell which
 * row was rated.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.Constant;
import com.sydelix.yilai.R;
import com.sydelix.yilai.entity.Order;
import com.sydelix.yilai.utils.ClickUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价订单（extra "data"），成功后带回同一个 "position"
 */
public class CommentActivity extends BaseActivity {

    private Order order;
    private RatingBar comment_rating;
    private EditText comment_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = getIntent().getParcelableExtra("data");
        if (order == null) {
            ShowTost("没有可评价的订单");
            finish();
            return;
        }
        setContentView(R.layout.activity_comment);
        ((TextView) findViewById(R.id.comment_order_content)).setText(order.orderContent);
        comment_rating = (RatingBar) findViewById(R.id.comment_rating);
        comment_content = (EditText) findViewById(R.id.comment_content);
        findViewById(R.id.comment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastDoubleClick()) {
                    submit();
                }
            }
        });
    }

    private void submit() {
        // The rating is cut to a whole number, so 3.5 stars becomes 3 and anything under 1 becomes
        // 0, which is rejected below.
        int star = (int) comment_rating.getRating();
        if (star == 0) {
            ShowTost("请选择评分");
            return;
        }
        ShowProgressDialog("正在提交...");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("orderId", order.orderId);
        // The account id comes from preferences; when none is stored, an empty string is sent.
        params.put("accountId", PreferenceManager.getDefaultSharedPreferences(this).getString(Constant.ID_COOKIE, ""));
        params.put("star", String.valueOf(star));
        params.put("content", comment_content.getText().toString().trim());
        client.post(Constant.API_URL + "/api/order/commentOrder", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Other codes keep the screen open. Both ways the server's message is shown; a
                    // missing "message" key throws JSONException, which is only logged.
                    if (TextUtils.equals("200", jsonObject.optString("code"))) {
                        Intent intent = new Intent();
                        // Gives -1 when the caller passed no position.
                        intent.putExtra("position", getIntent().getIntExtra("position", -1));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    ShowTost(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                ShowTost(getString(R.string.network_anomalies));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the dialog is closed here
                // either way.
                ShowProgressDialog(null);
            }
        });
    }
}
