/*
 * Robolectric tests of profile screens: star level, home and company addresses, adding a bank
 * card, the about page, and the connectivity and WeChat broadcast receivers. Each test runs
 * against a fresh backend from Screens.begin, kept in be to change account fields and read cards
 * and issues. Moving between screens, typing, clicking and reading toasts go through ProfileTest's
 * statically imported helpers. Help pages are checked by downloading the URL the WebView last
 * loaded rather than rendering it. Network state is faked through the shadow ConnectivityManager,
 * which the about page's update check and the connectivity receiver both see.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.sydelix.yilai.activity.*;
import com.sydelix.yilai.entity.Order;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import backend.Backend;

import static com.sydelix.yilai.ProfileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Star level, addresses, bank card, about, and the receivers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileExtrasTest {
    private Backend be;

    @Before
    public void up() {
        be = Screens.begin();
    }

    /** The page that WebActivity loads, as the backend serves it. */
    private static String page(Activity web) throws Exception {
        // Downloads the URL the shadow WebView last loaded, so assertions read the HTML the
        // backend serves for it.
        try (InputStream in = new URL(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void starLevelShowsScoresOpensHelpAndInvitingAddsScore() throws Exception {
        String phone = login(null);
        // Sets the account's history score to 3000 and its current score to 120, with the level
        // preference at "2".
        be.account(phone).put("levedl_score", 3000);
        be.account(phone).put("score", 120);
        prefs().edit().putString("levedl", "2").commit();
        Activity main = main();
        ImageView level = main.findViewById(R.id.start_level);
        // The level icon loads asynchronously, so the test polls before opening the star screen.
        Screens.waitFor(() -> level.getDrawable() != null);
        main.findViewById(R.id.rl_star_level).performClick();
        Activity star = open(main);
        assertTrue(star instanceof StarLevelActivity);
        // The screen pads with non-breaking spaces, which are turned into plain spaces before
        // comparing.
        assertEquals("现有积分:120   历史总积分:3000", text(star, R.id.user_star_level).replace('\u00a0', ' '));
        ProgressBar bar = star.findViewById(R.id.star_progress_bar);
        assertEquals("距离下一等级还需 2300 成长值", text(star, R.id.tv_jlnext_level).replace('\u00a0', ' '));
        // Progress shows the history score against a maximum of 20000.
        assertEquals(3000 + "/" + 20000, bar.getProgress() + "/" + bar.getMax());

        star.findViewById(R.id.know_star_level).performClick();
        Activity web = open(star);
        assertTrue(page(web).contains("<h3>了解星等级</h3>"));
        star.findViewById(R.id.level_rhts).performClick();
        assertTrue(page(open(star)).contains("<h3>如何提升星等级</h3>"));

        star.findViewById(R.id.invite_friends).performClick();
        Activity invite = open(star);
        invite.findViewById(R.id.btn_invite_friends).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
        // Sharing the invite to WeChat adds 10 to both scores: 120 becomes 130 and 3000 becomes
        // 3010.
        waitToast("积分+10");
        assertEquals(130, be.account(phone).get("score"));
        assertEquals(3010, be.account(phone).get("levedl_score"));
    }

    /** The list's rows: name, phone and picked location, one row a line. */
    private static void waitRows(Activity home, String expected) {
        ListView list = home.findViewById(R.id.listview_adress);
        Screens.waitFor(() -> {
            StringBuilder out = new StringBuilder();
            // Stops one child short to skip the footer row. Each row adds "name phone location\n",
            // and an empty list gives "".
            for (int i = 0; i < list.getChildCount() - 1; i++) {
                View row = list.getChildAt(i);
                for (int id : new int[]{R.id.tv_adress_name, R.id.tv_adress_number, R.id.tv_adress_info})
                    out.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tv_adress_info ? "\n" : " ");
            }
            return expected.equals(out.toString());
        });
    }

    /** Fills the address screen, picks the location in BaiduMapActivity (unless null) and saves. */
    private static void save(Activity edit, String name, String phone, String detail, String location) throws Exception {
        type(edit, R.id.ed_adress_name, name);
        type(edit, R.id.ed_adress_number, phone);
        type(edit, R.id.ed_bc_adress, detail);
        if (location != null) {
            edit.findViewById(R.id.tv_loc_adress).performClick();
            Activity map = open(edit);
            assertEquals("请选择地址", text(map, R.id.action_bar_title));
            // Types the location into the map screen's address field and confirms, then returns to
            // the edit screen.
            type(map, R.id.baidu_map_address, location);
            map.findViewById(R.id.action_bar_right).performClick();
            back(edit, map);
            assertEquals(location, text(edit, R.id.tv_loc_adress));
        }
        // Saves whether or not a location was picked, so the missing-field toasts can be tested.
        click(edit, R.id.action_bar_right);
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        login(null);
        Activity main = main();
        main.findViewById(R.id.rl_home_address).performClick();
        Activity home = open(main);
        waitRows(home, "");
        home.findViewById(R.id.tv_add_adress).performClick();
        Activity add = open(home);
        // A missing phone is reported first.
        save(add, "王先生", "", "", null);
        assertEquals("请输入手机号码", toast());
        // With no picked location, the address is incomplete even though the detail is filled in.
        save(add, "王先生", "13900001111", "3号楼201", null);
        assertEquals("请填写完整的地址信息", toast());
        save(add, "王先生", "13900001111", "3号楼201", "北京市朝阳区建国路");
        back(home, add);
        home.findViewById(R.id.tv_add_adress).performClick();
        add = open(home);
        save(add, "李女士", "13900002222", "8号", "上海市浦东新区世纪大道");
        back(home, add);
        waitRows(home, "王先生 13900001111 北京市朝阳区建国路\n李女士 13900002222 上海市浦东新区世纪大道\n");

        ListView list = home.findViewById(R.id.listview_adress);
        list.performItemClick(list.getChildAt(2), 2, 0); // the footer row, outside its add text
        // Clicking the footer outside its add text starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Opens the second address for editing. Passing null for the location keeps the one
        // already saved.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity edit = open(home);
        assertEquals("编辑常用地址", text(edit, R.id.action_bar_title));
        assertEquals("8号", text(edit, R.id.ed_bc_adress));
        save(edit, "李小姐", "13900003333", "9号", null);
        back(home, edit);
        waitRows(home, "王先生 13900001111 北京市朝阳区建国路\n李小姐 13900003333 上海市浦东新区世纪大道\n");

        // swipe the first row to the left: its menu shows 删除
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // A left swipe from x 300 to 100 at the row's middle height, over 60 ms, opens the row's
        // menu.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
        // The menu is the row's second child, and its first child is the delete text.
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        assertTrue(delete.isShown());
        delete.performClick();
        waitRows(home, "李小姐 13900003333 上海市浦东新区世纪大道\n");
        // A freshly started address screen shows the same single row, so the delete reached the
        // server.
        waitRows(Screens.start(HomeAddressActivity.class, null), "李小姐 13900003333 上海市浦东新区世纪大道\n");
    }

    @Test
    public void companyAddressIsSavedAndShownBack() throws Exception {
        String phone = login(null);
        Activity info = Screens.start(PersonInfoActivity.class, null);
        // This view opens the company address screen.
        info.findViewById(R.id.user_level).performClick();
        Activity company = open(info);
        assertEquals("公司地址", text(company, R.id.action_bar_title));
        type(company, R.id.company_address_input, " ");
        // A lone space counts as empty.
        click(company, R.id.company_address_confirm);
        assertEquals("公司地址不能为空", toast());
        type(company, R.id.company_address_input, "深圳市南山区科技园");
        click(company, R.id.company_address_confirm);
        back(info, company);
        assertEquals("深圳市南山区科技园", be.account(phone).get("companyAddress"));
        // The saved address is stored on the server and shown back on the info screen.
        assertEquals("深圳市南山区科技园", text(info, R.id.tv_nick_title));
    }

    /** Pays an order by card with no pay password in the prefs: the tips open AddCardActivity. */
    private Activity addCard() throws Exception {
        Order order = be.createOrder(prefs().getString("accountId", ""), "洗车", "100", "1", "周六上午");
        // Only the extras the pay screen needs are sent: id, price, name and date.
        Intent intent = new Intent().putExtra("Order_Id", order.orderId).putExtra("order_total_price", "100")
                .putExtra("Order_name", "洗车").putExtra("order_Date", String.valueOf(order.orderDate));
        FragmentActivity pay = Screens.start(PayOrderActivity.class, intent);
        ListView methods = pay.findViewById(R.id.pay_method_list);
        methods.performItemClick(methods.getChildAt(2), 2, 2);
        pay.findViewById(R.id.pay_btn).performClick();
        // Polls because the tip fragment commits asynchronously after pay is pressed.
        Screens.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag("bind_card_tip") != null);
        ((DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("bind_card_tip")).getDialog()
                .findViewById(R.id.bind_btn_add_card).performClick();
        Activity add = open(pay);
        long settled = System.currentTimeMillis() + 1000; // AddCardActivity asks getInfo for the pay password
        Screens.waitFor(() -> System.currentTimeMillis() > settled);
        return add;
    }

    private static void submit(Activity a, String name, String number) {
        type(a, R.id.cardName, name);
        type(a, R.id.cardNum, number);
        a.findViewById(R.id.btnOK).performClick();
    }

    private static String card(Map<String, String> card) {
        // Joins the four saved fields so a card is compared in one assert.
        return card.get("cardNum") + " " + card.get("bankName") + " " + card.get("cardType") + " " + card.get("userName");
    }

    @Test
    public void cardWithNoPayPasswordGoesThroughSetPwdAndWithOneIsSavedAtOnce() throws Exception {
        String phone = login(null);
        String id = prefs().getString("accountId", "");
        Activity add = addCard();
        // This number differs from the accepted one only in its last digit and is rejected
        // locally.
        submit(add, "张三", "6222021000000000018");
        assertEquals("请输入入有效的银行卡号", toast());
        // A number that passes the local check but that the backend does not support.
        submit(add, "张三", "6011000000000000001");
        waitToast("不支持该银行卡，请换一张卡");
        submit(add, "张三", "6222021000000000017");
        // With no pay password anywhere, submitting a good card opens the set-password screen.
        Activity set = open(add);
        type(set, R.id.etPwd, "12345");
        type(set, R.id.etPwdAgain, "12345");
        set.findViewById(R.id.btnOK).performClick();
        // Passwords must be 6 digits; "12345" is refused.
        assertEquals("您输入的密码长度应为6位", toast());
        type(set, R.id.etPwd, "123456");
        type(set, R.id.etPwdAgain, "123456");
        set.findViewById(R.id.btnOK).performClick();
        back(add, set);
        Screens.waitFor(() -> be.cards(id).size() == 1);
        // The password is stored as its MD5 on the server and in the preferences.
        assertEquals(md5("123456"), be.account(phone).get("payPassword"));
        assertEquals(md5("123456"), prefs().getString("payPassword", ""));
        assertEquals("6222021000000000017 中国工商银行 储蓄卡 张三", card(be.cards(id).get(0)));
        assertTrue("the add-card screen closes once the card is saved", add.isFinishing());
        // The set-password path ends with the same result code 1 as a direct save.
        assertEquals(1, shadowOf(add).getResultCode()); // as when the card is saved at once
        assertFalse(prefs().getAll().containsValue("123456")); // no plain pay password on the device

        prefs().edit().remove("payPassword").commit(); // as on another device: on the server, not in the prefs
        add = addCard();
        // The pay password exists on the server only, and the card is saved without a set-password
        // step.
        submit(add, "张三", "6259071234567890129");
        Screens.waitFor(add::isFinishing);
        assertEquals("添加银行卡成功", toast());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals("6259071234567890129 中国银行 信用卡 张三", card(be.cards(id).get(1)));
    }

    private static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means no active network. Otherwise the network is reported as connected, with the
        // given type.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aboutChecksUpdatesOpensHelpAndSendsFeedback() throws Exception {
        login(null);
        Activity main = Screens.start(MainActivity.class, null);
        main.findViewById(R.id.menu_about).performClick();
        click(main, R.id.btnUpdate);
        waitToast("当前已是最新版本");
        // With no network, the update check reports a timeout instead of asking the server.
        network(null);
        click(main, R.id.btnUpdate);
        waitToast("网络连接超时，请检查网络");
        // Wi-Fi is restored so the help and feedback steps can reach the backend.
        network(ConnectivityManager.TYPE_WIFI);

        main.findViewById(R.id.btnHelp).performClick();
        assertTrue(page(open(main)).contains("<h3>使用帮助</h3>"));

        main.findViewById(R.id.btnFeedback).performClick();
        Activity feedback = open(main);
        click(feedback, R.id.btn_send_feedback);
        assertEquals("亲,请输入内容", toast());
        type(feedback, R.id.et_input_content, "希望增加夜间服务");
        // An email with no dot after the @ is refused.
        type(feedback, R.id.et_input_email, "me@yilai");
        click(feedback, R.id.btn_send_feedback);
        assertEquals("亲,请验证您的邮箱", toast());
        type(feedback, R.id.et_input_email, "me@yilai.cn");
        click(feedback, R.id.btn_send_feedback);
        Screens.waitFor(feedback::isFinishing);
        assertEquals("提交反馈意见成功", toast());
        // The last stored issue holds the account id, the text and the email.
        Map<String, String> issue = be.issues().get(be.issues().size() - 1);
        assertEquals(prefs().getString("accountId", "") + " 希望增加夜间服务 me@yilai.cn",
                issue.get("accountid") + " " + issue.get("issue_desc") + " " + issue.get("email"));
    }

    @Test
    public void networkChangesToastAndWeChatRegistersTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Each case pairs a network type with the toast the receiver shows; null is the
        // disconnected case.
        Object[][] cases = {{ConnectivityManager.TYPE_WIFI, "当前网络为wifi网络"},
                {ConnectivityManager.TYPE_MOBILE, "您正在使用2G/3G/4G网络，可能会产生流量"}, {null, "网络断开连接,请检查您的网络"}};
        for (Object[] c : cases) {
            network((Integer) c[0]);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // An always-true wait lets the main looper run the receiver before the toast is read.
            Screens.waitFor(() -> true);
            assertEquals(c[1], toast());
        }
        // The first call takes any earlier registration, so the check after the broadcast sees
        // only the one the refresh broadcast causes.
        WXAPIFactory.takeRegisteredForTest("YOUR_WECHAT_APP_ID");
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        Screens.waitFor(() -> true);
        assertTrue(WXAPIFactory.takeRegisteredForTest("YOUR_WECHAT_APP_ID"));
    }
}
