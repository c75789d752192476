/*
 * Signs a user in with a phone number and password, or through QQ or WeChat. Password login is a
 * chain. UserLogin posts the credentials through SplashActivity.appLogin and, on code "200", saves
 * the returned appInfo. HxLogin then signs in to the chat server, loads local groups,
 * conversations and contacts, and opens WelcomeActivity. One progress dialog stays up across both
 * steps and is closed on every exit path. Third-party login authorizes with the chosen platform,
 * registers the uid and token with the server, and passes them to ThreePartyAccountActivity.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.Constant;
import com.sydelix.yilai.R;
import com.sydelix.yilai.YilaiClient;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.entity.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;


import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录页面：手机号 + 密码登录（与 SplashActivity 的自动登录相同），QQ / 微信第三方登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText login_phone;
    private EditText login_password;
    /**
     * Set from the last login tap, so the async callbacks and HxLogin use the values that were
     * checked, not later edits.
     */
    private String user;
    private String pass;
    private UMSocialService mController = UMServiceFactory.getUMSocialService(Constant.DESCRIPTOR);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Both fields are trimmed, so input of only spaces counts as empty. The phone is
                // checked first, so only one tip shows at a time.
                user = login_phone.getText().toString().trim();
                pass = login_password.getText().toString().trim();
                if (TextUtils.isEmpty(user)) {
                    ShowTost(getString(R.string.phone_validate_tips));
                } else if (TextUtils.isEmpty(pass)) {
                    ShowTost(getString(R.string.please_enter_password));
                } else {
                    UserLogin();
                }
                break;
            case R.id.login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_forget:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.login_qq:
                // The second argument is the type code sent to the server and passed on: 1 for QQ,
                // 2 for WeChat.
                threeLogin(SHARE_MEDIA.QQ, 1);
                break;
            case R.id.login_wechat:
                threeLogin(SHARE_MEDIA.WEIXIN, 2);
                break;
        }
    }

    // 与 SplashActivity.UserLogin 相同的登录请求；密码错误时显示服务器的提示并留在本页
    private void UserLogin() {
        ShowProgressDialog(getString(R.string.Is_landing));
        SplashActivity.appLogin(user, pass, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // Starts empty, so a parse error or an empty message falls back to the generic
                // login-failed text below.
                String message = "";
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    String code = jsonObject.optString("code");
                    message = jsonObject.optString("message");
                    if (TextUtils.equals("200", code)) {
                        JSONObject appInfo = jsonObject.optJSONObject("data").optJSONObject("appInfo");
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                        // Puts appInfo and the typed password into the editor; nothing is stored
                        // until apply() below.
                        SplashActivity.saveAppInfo(editor, appInfo, pass);
                        YiLaiApplication.getInstance().setUserName(user);
                        editor.apply();

                        HxLogin();
                        // Returning skips the failure path below; the dialog stays open until
                        // HxLogin ends.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for any code other than "200" or a body that does not parse: closes the
                // dialog and shows the server message, or the generic text when that is empty.
                ShowProgressDialog(null);
                ShowTost(TextUtils.isEmpty(message) ? getString(R.string.Login_failed) : message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                ShowProgressDialog(null);
                ShowTost(getString(R.string.network_anomalies));
            }
        });
    }

    // 与 SplashActivity.HxLogin 相同：登录聊天服务器后进入欢迎页面
    private void HxLogin() {
        // Each UI change in these callbacks is posted with runOnUiThread, so it runs on the UI
        // thread whichever thread calls back.
        EMChatManager.getInstance().login(user, user, new EMCallBack() {

            @Override
            public void onSuccess() {
                YiLaiApplication.getInstance().setUserName(user);
                YiLaiApplication.getInstance().setPassword(user);
                try {
                    // 加载所有本地群和会话
                    EMGroupManager.getInstance().loadAllGroups();
                    // Groups, conversations and contacts load in one try, so a failure at any step
                    // stops the whole login.
                    EMChatManager.getInstance().loadAllConversations();
                    SplashActivity.initializeContacts(LoginActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ShowProgressDialog(null);
                            YiLaiApplication.getInstance().logout(null);
                            ShowTost(getString(R.string.login_failure_failed));
                        }
                    });
                    return;
                }
                // 更新当前用户的nickname
                if (!EMChatManager.getInstance().updateCurrentUserNick(YiLaiApplication.currentUserNick.trim())) {
                    // A failed nickname update is only logged and does not stop the login.
                    Log.e("LoginActivity", "update current user nick fail");
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        ShowProgressDialog(null);
                        startActivity(new Intent(LoginActivity.this, WelcomeActivity.class));
                        // finish() removes the login screen, so back from the welcome screen does
                        // not return here.
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ShowProgressDialog(null);
                        // The SDK's error text is added straight after the failed-login text.
                        ShowTost(getString(R.string.Login_failed) + message);
                    }
                });
            }
        });
    }

    /**
     * 第三方登录：授权后提交 appid / appkey，再到 ThreePartyAccountActivity 绑定手机号
     *
     * @param type 1 QQ，2 微信
     */
    private void threeLogin(SHARE_MEDIA media, final int type) {
        mController.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // The uid and access_token from the authorization result become the appid and
                // appkey sent to the server and passed on.
                final String appid = value.getString("uid");
                final String appkey = value.getString("access_token");
                YilaiClient.getApi().threeregister(appid, appkey, type, new Callback<BaseResp>() {
                    @Override
                    public void success(BaseResp baseResp, Response response) {
                        // Only code "200" opens the binding screen, and this screen stays open
                        // underneath it.
                        if (TextUtils.equals("200", baseResp.code)) {
                            Intent intent = new Intent(LoginActivity.this, ThreePartyAccountActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("appid", appid);
                            intent.putExtra("appkey", appkey);
                            startActivity(intent);
                        } else {
                            ShowTost(baseResp.message);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any transport or conversion failure shows the same network message.
                        ShowTost(getString(R.string.network_anomalies));
                    }
                });
            }

            @Override
            public void onError(String message, SHARE_MEDIA platform) {
                ShowTost("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ShowTost("授权取消");
            }
        });
    }
}
