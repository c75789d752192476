/*
 * Robolectric tests of the coupon pages under the share tab and of sharing an order, run against a
 * local backend that setUp stores in OrderListTest.backend for the imported helpers. Coupon rows
 * are compared with the server's own JSON, fetched through OrderPayTest.couponsOnServer. Coupons
 * are marked used by posting straight to the backend, not through the app. Sharing is checked
 * through the message logged under the UMSocialService tag, read by index, so the sharing test
 * clears the log before its first share. The last test also covers how a coupon id held in the
 * couponisy preference is marked used on refresh, both when marking fails and after the hosting
 * activity is recreated.
 */
package com.sydelix.yilai;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sydelix.yilai.activity.OrderDetailActivity;
import com.sydelix.yilai.activity.ProductDetailActivity;
import com.sydelix.yilai.entity.Order;
import com.sydelix.yilai.fragment.MyCouponFragment;
import com.sydelix.yilai.fragment.ShareFragment;
import com.sydelix.yilai.view.CustomShareBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Backend;

import static com.sydelix.yilai.OrderListTest.backend;
import static com.sydelix.yilai.OrderListTest.login;
import static com.sydelix.yilai.OrderListTest.rowText;
import static com.sydelix.yilai.OrderListTest.texts;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OrderShareTest {

    @Before
    public void setUp() {
        backend = Screens.begin();
    }

    static String day(long millis) {
        // Formats in the JVM's default time zone; Locale.CHINA sets only the symbols, not the
        // zone. This is the minute-precision form the coupon rows print.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    @Test
    public void myCouponsListTheAccountsCouponsAndAnEmptyViewWhenNoneAreLeft() throws Exception {
        String id = login("");
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_coupon).performClick();
        ShareFragment share = OrderListTest.fragment(main, ShareFragment.class);
        View page = null;
        // The coupon list lives in a child page of the share fragment. If no MyCouponFragment is
        // found, page stays null and the next line fails.
        for (android.support.v4.app.Fragment f : share.getChildFragmentManager().getFragments()) {
            if (f instanceof MyCouponFragment) page = f.getView();
        }
        final ListView list = (ListView) page.findViewById(R.id.list);
        // A fresh backend gives the account 3 coupons.
        Screens.waitFor(() -> list.getCount() == 3);
        // Row i is compared with the server's entry i, so the screen must list coupons in the
        // server's order.
        List<JSONObject> held = JSON.parseObject(OrderPayTest.couponsOnServer(id)).getJSONArray("data").toJavaList(JSONObject.class);
        for (int i = 0; i < 3; i++) {
            JSONObject c = held.get(i);
            String row = rowText(list, i);
            assertTrue(row, row.contains("\n" + c.getIntValue("face_value") + "\n"));
            double least = c.getDouble("usage_conditions"); // none: every order may use it
            // A zero minimum shows the all-orders text. Any other minimum is joined as a double,
            // so 200 reads "满200.0元可以使用".
            assertTrue(row, row.contains(least == 0 ? "全部订单可用" : "满" + least + "元可以使用"));
            assertTrue(row, row.contains("使用期限:  " + day(c.getLongValue("start_time")) + "  至  " + day(c.getLongValue("end_time"))));
        }
        String tabs = texts(share.getView().findViewById(R.id.tabs));
        assertTrue(tabs, tabs.contains("已有优惠券") && tabs.contains("商家优惠券"));

        for (JSONObject c : held) { // the coupons are used up elsewhere; a pull shows none are left
            HttpURLConnection post = (HttpURLConnection) new URL(backend.url() + "/api/coupon/updateAccountCoupontype").openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                // A form-encoded body naming the coupon to mark used.
                out.write(("account_coupon_id=" + c.getString("account_coupon_id")).getBytes());
            }
            // Reading the response is what sends the request, and closing the stream releases the
            // connection.
            post.getInputStream().close();
        }
        OrderListTest.tick();
        // A pull-to-refresh reloads the list, which must now be empty with the empty view shown.
        OrderListTest.pull(page);
        final View empty = page.findViewById(R.id.empty);
        Screens.waitFor(() -> list.getCount() == 0 && empty.getVisibility() == View.VISIBLE);

        ((ViewGroup) ((ViewGroup) share.getView().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) share.getView().findViewById(R.id.pager)).getCurrentItem());
        // The merchant coupon page shows its own empty text.
        assertTrue(Screens.text(main).contains("暂无商家优惠券"));
    }

    @Test
    public void sharingAnOrderPostsItsTextAndLink() throws Exception {
        String id = login("");
        Order o = OrderListTest.paidOrder(id, "宠物寄养", "300");
        OrderDetailActivity detail = Screens.start(OrderDetailActivity.class, new Intent().putExtra("data", o));
        // Clears earlier logs so get(0) below is this share's message.
        ShadowLog.clear();
        detail.findViewById(R.id.confirm).performClick();
        CustomShareBoard board = (CustomShareBoard) ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        board.findViewById(R.id.share_qq).performClick();
        assertFalse(board.isShowing());
        // The logged message has a title, the text built from the order's content and remark, and
        // the order's share_url with the user's phone appended.
        assertEquals("share to QQ: [易来]邀请函 | 我在“易来”中成功下了订单:宠物寄养 \n内容如下:宠物寄养的备注赶紧来试试吧! | "
                + o.share_url + "?phone=" + OrderListTest.phone, ShadowLog.getLogsForTag("UMSocialService").get(0).msg);

        // A booked order card shares a different text and a link to the backend's help page
        // instead of a share_url.
        Order booked = backend.createOrder(id, "上门维修", "0", "3", "明天上午");
        ProductDetailActivity product = Screens.start(ProductDetailActivity.class,
                OrderPayTest.card(booked).putExtra("isBook", true));
        product.findViewById(R.id.btn_confirm).performClick();
        board = (CustomShareBoard) ShadowDialog.getLatestDialog();
        board.findViewById(R.id.share_weixin).performClick();
        assertFalse(board.isShowing());
        assertEquals("share to WEIXIN: [易来]邀请函 | 我在“易来”中成功下了订单:上门维修,\n内容如下:明天上午.赶紧来试试吧! | "
                + backend.url() + "/help/web-orderShare.html?phone=" + OrderListTest.phone,
                ShadowLog.getLogsForTag("UMSocialService").get(1).msg);
        // Sharing from the product screen leaves it open.
        assertFalse(product.isFinishing());
    }

    static View couponPage(ShareFragment share) {
        for (android.support.v4.app.Fragment f : share.getChildFragmentManager().getFragments()) {
            if (f instanceof MyCouponFragment) return f.getView();
        }
        // Null when the share fragment has no MyCouponFragment page yet.
        return null;
    }

    @Test
    public void myCouponsStopRefreshingWhenMarkingTheUsedOneFailsAndStillRefreshAfterRecreation() throws Exception {
        String id = login("");
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_coupon).performClick();
        View page = couponPage(OrderListTest.fragment(main, ShareFragment.class));
        final ListView list = (ListView) page.findViewById(R.id.list);
        Screens.waitFor(() -> list.getCount() == 3);
        com.alibaba.fastjson.JSONArray held = JSON.parseObject(OrderPayTest.couponsOnServer(id)).getJSONArray("data");
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        // Puts the first coupon's id in couponisy, so the next refresh tries to mark it used.
        sp.edit().putString("couponisy", held.getJSONObject(0).getString("account_coupon_id")).commit();
        // The backend fails the next request to the mark-used endpoint.
        backend.failNext("/api/coupon/updateAccountCoupontype");
        OrderListTest.tick(); // the first load's spinner is gone
        OrderListTest.pull(page);
        long end = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
        OrderListTest.tick();
        // Even though marking failed, the refresh spinner must stop.
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.rl_listview_refresh)).isRefreshing());

        // Cleared so that creating the new host does not mark a coupon before the test is ready.
        sp.edit().putString("couponisy", "").commit();
        // A bare FragmentActivity hosts a new ShareFragment, outside MainActivity.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShareFragment()).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        OrderListTest.tick(); // laid out: the pager adds its pages
        host.recreate(); // a rotation: the fragment manager restores the share page and its coupon pages
        ShareFragment share = OrderListTest.fragment(host.get(), ShareFragment.class);
        String used = held.getJSONObject(1).getString("account_coupon_id");
        // A different coupon id, set after recreation, so only the restored fragments can mark it.
        sp.edit().putString("couponisy", used).commit();
        // upData refreshes the pages: the restored coupon page must start refreshing at once, drop
        // to 2 rows, and the server must no longer list the coupon.
        share.upData();
        View shown = couponPage(share);
        assertTrue(((SwipeRefreshLayout) shown.findViewById(R.id.rl_listview_refresh)).isRefreshing());
        Screens.waitFor(() -> ((ListView) shown.findViewById(R.id.list)).getCount() == 2);
        assertFalse(OrderPayTest.couponsOnServer(id).contains(used));
    }
}
