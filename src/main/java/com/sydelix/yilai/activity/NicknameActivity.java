/*
 * Edits the user's nickname. The field is prefilled from "nickName" in the default preferences.
 * The value is posted to the server with the stored accountId, and once the server answers code
 * "200" it is saved locally and handed back to the caller. A confirm click must pass a debounce, a
 * network check and a non-empty trimmed value. Only then does a progress dialog appear and the
 * request go out. onFinish closes that dialog whatever the outcome.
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
import com.sydelix.yilai.utils.ViewUntils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NicknameActivity extends BaseActivity implements View.OnClickListener{

    private ImageView action_bar_back;
    private TextView action_bar_title;
    private Button btn_confirm;
    private EditText et_input_nickname;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.back_btn);
        action_bar_back.setOnClickListener(this);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText(R.string.my_nickname);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        final String nickname = sp.getString("nickName", "");
        et_input_nickname= (EditText) findViewById(R.id.et_input_nickname);
        et_input_nickname.setText(nickname);
        // Puts the cursor after the prefilled text; with no stored nickname the position is 0.
        et_input_nickname.setSelection(nickname.length());
        btn_confirm= (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_bar_back:
                // ViewUntils.setGoneKey runs against the input field before the activity finishes.
                ViewUntils.setGoneKey(NicknameActivity.this, et_input_nickname);
                finish();
                break;
            case R.id.btn_confirm:
                // Clicks that ClickUtils judges too soon after the previous one are dropped, so
                // one tap cannot send two requests.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                //打开网络后使用，发送请求设置昵称
                if (!CommonUtils.isNetWorkConnected(this)) {
                    Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Trimming makes whitespace-only input count as empty; for example "  " becomes ""
                // and is rejected below.
                final String nickName = et_input_nickname.getText().toString().trim();
                if(TextUtils.isEmpty(nickName)){
                    Toast.makeText(this,
                            R.string.nickname_cannot_be_empty,
                            Toast.LENGTH_SHORT).show();
                    // Leaves before the progress dialog is created, so nothing has to be
                    // dismissed.
                    break;
                }
                final ProgressDialog pd = new ProgressDialog(this);
                // Touches outside the dialog do not close it while the request runs.
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage(getString(R.string.modifying_nickname));
                pd.show();
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("accountId",sp.getString("accountId",""));
                params.put("nickName", nickName);
                // Posts accountId and nickName as form parameters to the nickname endpoint under
                // Constant.API_URL.
                client.post(Constant.API_URL + "/api/info/updateAccountNickName", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        LogUtils.d(new String(responseBody));
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            // optString turns a missing "code" into "", which fails the comparison
                            // without throwing.
                            String code = jsonObject.optString("code");
                            if (TextUtils.equals("200", code)) {
                                // The local copy changes only after the server confirms, so the
                                // next onCreate prefills the accepted value.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("nickName", nickName);
                                editor.apply();
                                ViewUntils.setGoneKey(NicknameActivity.this,et_input_nickname);
                                // The launching intent is reused as the result, so the caller
                                // reads the new "nickName" extra together with RESULT_OK.
                                Intent intent=getIntent();
                                intent.putExtra("nickName",nickName);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            // Shown for every parsed reply, accepted or not. A reply without
                            // "message" throws here and falls to the network-anomaly toast.
                            Toast.makeText(NicknameActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NicknameActivity.this, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        Toast.makeText(NicknameActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                });
                break;
        }
    }

}
