/*
 * Edits the company address kept in preferences under Constant.COMPANYADDRESS_COOKIE. The field
 * starts with the saved value, and the confirm button checks it and posts it with the account id.
 * Only when the server answers code "200" is the new value saved locally and returned to the
 * caller as "company_address" with RESULT_OK. A progress dialog covers the request.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.Constant;
import com.sydelix.yilai.R;
import com.sydelix.yilai.utils.ClickUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改公司地址
 */
public class CompanyAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText company_address_input;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_address);
        ((TextView) findViewById(R.id.action_bar_title)).setText("公司地址");
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        String companyAddress = sp.getString(Constant.COMPANYADDRESS_COOKIE, "");
        company_address_input = (EditText) findViewById(R.id.company_address_input);
        company_address_input.setText(companyAddress);
        // Puts the cursor after the existing text. With nothing saved, the default is the empty
        // string, so the length is 0 and never comes from null.
        company_address_input.setSelection(companyAddress.length());
        findViewById(R.id.company_address_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_address_confirm:
                // A tap that follows the last one too quickly is dropped before any check, so a
                // double tap sends one request.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                // Final so the response handler saves exactly the value that was sent, even if the
                // field is edited while the request runs.
                final String companyAddress = company_address_input.getText().toString().trim();
                if (TextUtils.isEmpty(companyAddress)) {
                    ShowTost("公司地址不能为空");
                    // Leaves the switch without a request; no dialog has been shown yet.
                    break;
                }
                ShowProgressDialog("正在保存...");
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("accountId", sp.getString(Constant.ID_COOKIE, ""));
                params.put("companyAddress", companyAddress);
                client.post(Constant.API_URL + "/api/info/updateAccountCompanyAddress", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            // The local copy changes only after the server accepts, so a rejected
                            // or failed save leaves the old address in place.
                            if (TextUtils.equals("200", jsonObject.optString("code"))) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString(Constant.COMPANYADDRESS_COOKIE, companyAddress);
                                editor.apply();
                                // The launching intent is reused as the result, so the caller gets
                                // back its own extras plus "company_address".
                                Intent intent = getIntent();
                                intent.putExtra("company_address", companyAddress);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            // Also runs on success after finish(), so the server message shows as
                            // the screen closes.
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
                        ShowProgressDialog(null);
                    }
                });
                break;
        }
    }
}
