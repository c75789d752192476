/*
 * Holds process-wide state for the app: onCreate stores the singleton and a static context,
 * initialises Fresco and the chat SDK helper, and loads the default shared preferences. Contact
 * list, login id, password and logout are all delegated to the static hxSDKHelper. Group id,
 * demand text, conversation type and the sliding menu are kept as plain fields with getters and
 * setters. updateScore reads the stored account id and reports the server's reply as a toast.
 */
package com.sydelix.yilai.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.domain.User;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.DemoHXSDKHelper;
import com.sydelix.yilai.service.YiLaiService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义全局的属性
 */

public class YiLaiApplication extends Application {


    /**
     * Null until the framework runs onCreate; getInstance returns it as is.
     */
    private static YiLaiApplication instance;

    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

    public final String PREF_USERNAME = "username";

    public static String currentUserNick = "";

    public String groupId;

    public static Context applicationContext;

    public String textContent;
    /**
     * Defaults to "4" until setConversationType replaces it.
     */
    private String conversationType = "4";

    /**
     * Null until some screen calls setSlidingMenu; getSlidingMenu hands it out unchanged.
     */
    private SlidingMenu sm;


    public void setSlidingMenu(SlidingMenu sm) {
        this.sm = sm;
    }

    public SlidingMenu getSlidingMenu() {
        return sm;
    }

    /**
     * Assigned in onCreate, so updateScore relies on onCreate having run first.
     */
    private SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();

        // The context is stored before Fresco.initialize and onInit because both receive
        // applicationContext; in the reverse order they would get null.
        applicationContext = this;
        instance = this;

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        Fresco.initialize(applicationContext);

        // 初始化环信SDK
        hxSDKHelper.onInit(applicationContext);
    }

    public static YiLaiApplication getInstance() {
        return instance;
    }

    /**
     * 获取内存中好友user list
     */
    public Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    /**
     * 设置好友user list到内存中
     */
    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    /**
     * 获取当前登陆用户名
     */
    public String getUserName() {
        // The chat SDK id doubles as the current user name, and setUserName writes that same
        // value.
        return hxSDKHelper.getHXId();
    }


    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录
     */
    public void logout(final EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
    }

    public void setGroupId(String id) {
        this.groupId = id;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setUserDemand(String content) {
        this.textContent = content;
    }

    public String getUserDemand() {
        return this.textContent;
    }

    public String getConversationType() {
        return this.conversationType;
    }

    public void setConversationType(String conversationtype) {
        this.conversationType = conversationtype;
    }

    public void updateScore(String itemType) {
        // A missing account id yields "", which is still sent to the server.
        String accountId = sp.getString("accountId", "");
        YiLaiService.updateScore(accountId, itemType, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure only shows a long toast; the score update is not retried.
                Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    String code = new JSONObject(content).getString("code");
                    // Only code "200" shows the server message, and any other code is silent. A
                    // missing key or malformed body throws JSONException, which is printed below.
                    if (code.equals("200")) {
                        Toast.makeText(getApplicationContext(), new JSONObject(content).getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
