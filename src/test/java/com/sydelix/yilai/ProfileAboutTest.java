package com.sydelix.yilai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.sydelix.yilai.activity.FeedbackActivity;
import com.sydelix.yilai.activity.WebActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.Backend;

import static com.sydelix.yilai.ProfileTest.click;
import static com.sydelix.yilai.ProfileTest.login;
import static com.sydelix.yilai.ProfileTest.open;
import static com.sydelix.yilai.ProfileTest.prefs;
import static com.sydelix.yilai.ProfileTest.toast;
import static com.sydelix.yilai.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About: updates, help, feedback; the network-change and WeChat receivers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAboutTest {
    private Backend be;

    @Before
    public void up() {
        be = Backend.start();
    }

    private static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void checkUpdate(Activity main, String expected) {
        ShadowToast.reset();
        click(main, R.id.btnUpdate);
        Screens.waitFor(() -> expected.equals(toast()));
    }

    @Test
    public void aboutChecksUpdatesOpensHelpAndSendsFeedback() throws Exception {
        login(null);
        Activity main = Screens.start(MainActivity.class, null);
        main.findViewById(R.id.menu_about).performClick();
        checkUpdate(main, "当前已是最新版本");
        network(null);
        checkUpdate(main, "网络连接超时，请检查网络");
        network(ConnectivityManager.TYPE_WIFI);
        UmengUpdateAgent.setPublishedVersionForTest(2);
        try {
            click(main, R.id.btnUpdate);
            Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            UmengUpdateAgent.setPublishedVersionForTest(0);
        }

        main.findViewById(R.id.btnHelp).performClick();
        Activity web = open(main);
        assertTrue(web instanceof WebActivity);
        assertEquals(Constant.API_URL + "/help/help.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        main.findViewById(R.id.btnFeedback).performClick();
        Activity feedback = open(main);
        assertTrue(feedback instanceof FeedbackActivity);
        click(feedback, R.id.btn_send_feedback);
        assertEquals("亲,请输入内容", toast());
        type(feedback, R.id.et_input_content, "希望增加夜间服务");
        click(feedback, R.id.btn_send_feedback);
        assertEquals("请输入您的联系邮箱", toast());
        type(feedback, R.id.et_input_email, "me@yilai");
        click(feedback, R.id.btn_send_feedback);
        assertEquals("亲,请验证您的邮箱", toast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.et_input_email, "me@yilai.cn");
        click(feedback, R.id.btn_send_feedback);
        Screens.waitFor(feedback::isFinishing);
        assertEquals("提交反馈意见成功", toast());
        List<Map<String, String>> issues = be.issues();
        Map<String, String> issue = issues.get(issues.size() - 1);
        assertEquals(prefs().getString("accountId", "") + " 希望增加夜间服务 me@yilai.cn",
                issue.get("accountid") + " " + issue.get("issue_desc") + " " + issue.get("email"));
    }

    @Test
    public void networkChangesToastAndWeChatRegistersTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        Object[][] cases = {{ConnectivityManager.TYPE_WIFI, "当前网络为wifi网络"},
                {ConnectivityManager.TYPE_MOBILE, "您正在使用2G/3G/4G网络，可能会产生流量"},
                {null, "网络断开连接,请检查您的网络"}};
        for (Object[] c : cases) {
            network((Integer) c[0]);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Screens.waitFor(() -> true);
            assertEquals(c[1], toast());
        }

        WXAPIFactory.takeRegisteredForTest("YOUR_WECHAT_APP_ID");
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        Screens.waitFor(() -> true);
        assertTrue(WXAPIFactory.takeRegisteredForTest("YOUR_WECHAT_APP_ID"));
    }
}
