/*
 * Lets the user send an invitation through the social-share SDK and, once the share board reports
 * success, asks the server to update the account's score. onCreate wires the invite button and
 * opens the default shared preferences. onClick fills the share helper with a title, a link and a
 * text, starts the share, then shows the share board. The board calls back onShareSuccess, which
 * posts a score update for the stored accountId. onActivityResult hands SSO authorisation results
 * to the SDK, and onDestroy clears the SDK's listeners.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.R;
import com.sydelix.yilai.callback.OnShareSuccess;
import com.sydelix.yilai.service.YiLaiService;
import com.sydelix.yilai.utils.UMShare;
import com.sydelix.yilai.view.CustomShareBoard;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView action_bar_back;
    private TextView action_bar_title;
    private Button btn_invite_friends;
    /**
     * Created on the first invite click and reused afterwards, so later clicks show the same
     * dialog again.
     */
    private CustomShareBoard shareBoard = null;
    private UMShare umShare;
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
        action_bar_back.setImageResource(R.drawable.back_btn);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText(R.string.invite_friends_promote_level);
        btn_invite_friends= (Button) findViewById(R.id.btn_invite_friends);
        btn_invite_friends.setOnClickListener(this);
        umShare = new UMShare(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite_friends:
                try {
                    umShare.setTitle("[易来]邀请函");
                    // The link is built from the stored "phone" (empty if absent) and the
                    // "share_url" extra of the launching intent.
                    umShare.setUrl(sp.getString("phone", ""), getIntent().getStringExtra("share_url"));
                    umShare.setText("除了伴侣，还有助理。分享[易来]给他/她，替自己，照顾对方~");
                    umShare.startShare();
                    postShare();
                } catch (Exception e) {
                    ShowTost("分享失败");
                }
                break;
        }
    }

    private void postShare() {
        if (shareBoard == null) {
            shareBoard = new CustomShareBoard(this, R.style.MMTheme_DataSheet);
        }
        shareBoard.show();
        // Widens the dialog to the display's pixel width, after show(), on every call.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = shareBoard.getWindow().getAttributes();
        p.width = dm.widthPixels; // 设置dialog宽度为屏幕宽度
        shareBoard.getWindow().setAttributes(p);
        // The same listener instance is set again on each call.
        shareBoard.setOnShareSuccess(onShareSuccess);
    }

    private OnShareSuccess onShareSuccess = new OnShareSuccess() {

        @Override
        public void success() {
            // Sends the stored accountId (empty if absent) with the fixed value "2"; the outcome
            // reaches the user only as a toast.
            YiLaiService.updateScore(sp.getString("accountId", ""), "2", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable error, String content) {
                    Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onSuccess(String content) {
                    try {
                        // Only code "200" shows the server's message, and other codes stay silent.
                        // A malformed body or a missing key goes to the catch and is only logged.
                        if (new JSONObject(content).getString("code").equals("200")) {
                            Toast.makeText(getApplicationContext(), new JSONObject(content).getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check guards the cleanup when the share helper has no controller.
        if (umShare.getmController() != null) {
            umShare.getmController().getConfig().cleanListeners();
        }
    }
}
