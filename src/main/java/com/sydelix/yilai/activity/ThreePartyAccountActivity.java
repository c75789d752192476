/*
 * Links a third-party sign-in to an account name and then logs into the chat server. submit()
 * sends the entered name together with the launching intent's appid, appkey and type to
 * YilaiClient.getApi().inserthreeregister. On a "200" code, it copies the returned profile into
 * default shared preferences and calls login(). login() uses the same name as both chat id and
 * password, then loads groups and conversations and seeds a one-entry contact list. It then opens
 * WelcomeActivity. The username field is written by submit() and read by login(), so login()
 * depends on submit() having run first. The progressShow flag is shared between the progress
 * dialog and the chat callbacks.
 */
package com.sydelix.yilai.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.sydelix.yilai.R;
import com.sydelix.yilai.YilaiClient;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.entity.User;
import com.sydelix.yilai.entity.UserResp;
import com.sydelix.yilai.utils.ClickUtils;
import com.sydelix.yilai.utils.DesUntils;
import com.sydelix.yilai.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ThreePartyAccountActivity extends BaseActivity {

    private EditText userNameEditText;
    /**
     * Set by submit() and reused by login() as both the chat user id and the chat password.
     */
    private String username;
    /**
     * Cleared when the user cancels the progress dialog, after which both chat login callbacks
     * return without acting.
     */
    private boolean progressShow;
    private ImageView mUserNameDelete;
    /**
     * Third-party type from the intent, defaulting to 1 when the extra is absent; it is sent to
     * the server and chooses the header icon.
     */
    private int type;
    private ImageView mThirdPartyIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_party_account);

        mThirdPartyIcon = (ImageView) findViewById(R.id.icon_third_party);
        userNameEditText = (EditText) findViewById(R.id.etUsername);

        mUserNameDelete = (ImageView) findViewById(R.id.user_name_delete);
        mUserNameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.setText("");
            }
        });

        type = getIntent().getIntExtra("type", 1);
        // Type 1 shows ic_yilai_qq, and any other value shows ic_yilai_weixin.
        mThirdPartyIcon.setImageResource(type == 1 ? R.drawable.ic_yilai_qq : R.drawable.ic_yilai_weixin);
    }

    /**
     * Takes a View so it can act as a click handler, and is guarded against rapid repeat taps.
     */
    public void submit(View v) {
        if (!ClickUtils.isFastDoubleClick()) {
            username = userNameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                // The only local check is non-emptiness, and an empty name shows the phone
                // validation tip.
                Toast.makeText(this, R.string.phone_validate_tips, Toast.LENGTH_SHORT).show();
                userNameEditText.requestFocus();
            } else {
                // Both values come from the launching intent and are passed on as-is, including
                // null when an extra is missing.
                String appid = getIntent().getStringExtra("appid");
                String appkey = getIntent().getStringExtra("appkey");
                LogUtils.d(username + "," + appid + "," + type);
                YilaiClient.getApi().inserthreeregister(username, appid, appkey, type, new Callback<UserResp>() {
                    @Override
                    public void success(UserResp userResp, Response response) {
                        // Success is decided by the string "200" in the response body, not by the
                        // HTTP status.
                        if (TextUtils.equals("200", userResp.code)) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ThreePartyAccountActivity.this);
                            SharedPreferences.Editor editor = sp.edit();
                            User user = userResp.data.userinfo;
                            editor.putString("accountId", user.accountId);
                            // The password is stored through DesUntils.encrypt, while every other
                            // profile field is stored exactly as received.
                            editor.putString("password", DesUntils.encrypt(user.password));
                            editor.putString("payPassword", user.payPassword);
                            editor.putString("phone", user.phone);
                            editor.putString("email", user.email);
                            editor.putString("photo", user.photo);
                            // Keys are written verbatim, so code that reads them must use the same
                            // spelling.
                            editor.putString("levedl", user.levedl);
                            editor.putString("createTime", user.createTime);
                            editor.putString("nickName", user.nickName);
                            editor.putString("userName", user.userName);
                            editor.putInt("userType", user.userType);
                            editor.putString("sex", user.sex);
                            editor.putString("age", user.age);
                            editor.putString("idCard", user.idCard);
                            editor.putString("homeAddress", user.homeAddress);
                            editor.putString("companyAddress", user.companyAddress);
                            // apply() writes to disk in the background, but the new values are
                            // readable from preferences immediately.
                            editor.apply();

                            // The name is recorded before the chat login starts and is recorded
                            // again when the chat login succeeds.
                            YiLaiApplication.getInstance().setUserName(username);

                            login();
                        } else {
                            // Non-200 replies show the server's message and do not start a chat
                            // login.
                            Toast.makeText(getApplicationContext(), userResp.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any transport or conversion failure shows the same generic network
                        // message.
                        Toast.makeText(getApplicationContext(), R.string.network_anomalies, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public void login() {
        // Set before the dialog appears, so results are handled unless the user cancels while
        // waiting.
        progressShow = true;
        final ProgressDialog pd = new ProgressDialog(ThreePartyAccountActivity.this);
        // Outside touches cannot dismiss the dialog, so a cancel only comes from an explicit
        // cancel such as the Back key.
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage(getString(R.string.Is_landing));
        pd.show();

        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(username, username, new EMCallBack() {

            @Override
            public void onSuccess() {
                // A cancelled dialog means the user abandoned the login, so a late success neither
                // navigates nor updates state.
                if (!progressShow) {
                    return;
                }
                // 登陆成功，保存用户名
                YiLaiApplication.getInstance().setUserName(username);

                // Loading groups and conversations and building contacts must all succeed. On any
                // exception, the dialog is dismissed, the application is logged out and a failure
                // toast is shown; the user stays on this screen.
                try {
                    // 加载所有本地群和会话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    // 初始化联系人
                    initializeContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // 取好友或者群聊失败，不让进入主页面
                            YiLaiApplication.getInstance().logout(null);
                            Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // 更新当前用户的nickname
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(YiLaiApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                // Dismissing only when the activity is alive and the dialog is still showing
                // avoids touching a dialog whose window is gone.
                if (!ThreePartyAccountActivity.this.isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                // 进入欢迎页面
                Intent intent = new Intent(ThreePartyAccountActivity.this,
                        WelcomeActivity.class);
                startActivity(intent);

                // finish() removes this screen so Back from the next screen does not return to it.
                finish();
            }


            // Progress updates are ignored, and the dialog keeps its fixed message.
            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                if (!progressShow) {
                    return;
                }
                // The dialog and the toast are handled inside runOnUiThread, and the server's
                // error text is appended to the failure message.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Builds a contact map holding a single robot entry keyed "item_robots" with its nick taken
     * from resources. The same entry becomes both the application's in-memory contact list and the
     * rows saved through UserDao.
     */
    private void initializeContacts() {
        Map<String, com.easemob.chatuidemo.domain.User> userlist = new HashMap<String, com.easemob.chatuidemo.domain.User>();

        // 添加"Robot"
        com.easemob.chatuidemo.domain.User robotUser = new com.easemob.chatuidemo.domain.User();
        String strRobot = getResources().getString(R.string.robot_chat);
        robotUser.setUsername("item_robots");
        robotUser.setNick(strRobot);
        robotUser.setHeader("");
        userlist.put("item_robots", robotUser);

        // 存入内存
        YiLaiApplication.getInstance().setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(ThreePartyAccountActivity.this);
        List<com.easemob.chatuidemo.domain.User> users = new ArrayList<com.easemob.chatuidemo.domain.User>(userlist.values());
        dao.saveContactList(users);
    }

}
