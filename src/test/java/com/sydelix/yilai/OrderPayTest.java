/*
 * Robolectric tests that drive orders through the app against a local backend: booking a free
 * order card, the pay screen with its coupon picker and three payment methods, and the result
 * screen. Each test gets a fresh backend from Screens.begin and stores it in OrderListTest's
 * static backend field, which the statically imported login and tick helpers read. The helpers
 * build a card's intent extras, read shared preferences, and pick a coupon in UseCouponActivity.
 * The picked coupon's result is then delivered to the pay screen by hand, because Robolectric does
 * not pass results between activities on its own. The unpaid hook resets the backend's paid flag
 * after every test.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.yilai.activity.AddCardActivity;
import com.sydelix.yilai.activity.PayOrderActivity;
import com.sydelix.yilai.activity.PayResultActivity;
import com.sydelix.yilai.activity.ProductDetailActivity;
import com.sydelix.yilai.activity.UseCouponActivity;
import com.sydelix.yilai.entity.Order;
import com.sydelix.yilai.fragment.PayPasswordFragment;
import com.sydelix.yilai.utils.MD5;
import com.sydelix.yilai.view.CustomShareBoard;
import com.sydelix.yilai.view.MyCustomDialog;
import com.sydelix.yilai.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static com.sydelix.yilai.OrderListTest.backend;
import static com.sydelix.yilai.OrderListTest.login;
import static com.sydelix.yilai.OrderListTest.tick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {
    /**
     * The MD5 digest of "123456". A test writes it as payPassword, and after that only the plain
     * digits "123456" typed into the grid pass.
     */
    private static final String PAY_PWD = MD5.getMessageDigest("123456".getBytes());

    @Before
    public void setUp() {
        // The field is shared through OrderListTest, so this assignment must run before login or
        // any other imported helper touches the backend.
        backend = Screens.begin();
    }

    @After
    public void unpaid() {
        // Runs after each test, so a test that calls setPaid(true) cannot make the next test's
        // payments succeed.
        backend.setPaid(false);
    }

    /** The extras HomeFragment passes for a tapped order card. */
    static Intent card(Order o) {
        // The keys keep the casing the screens read. Date and type travel as strings, so an
        // orderType of 4 arrives as "4".
        return new Intent().putExtra("Order_Id", o.orderId).putExtra("order_total_price", o.orderTotalPrice)
                .putExtra("Order_Remake", o.orderRemake).putExtra("Order_name", o.orderContent)
                .putExtra("order_Date", String.valueOf(o.orderDate)).putExtra("Order_Type", String.valueOf(o.orderType));
    }

    static String pref(String key) {
        // Gives null for a key never written, which lets assertions tell an unset couponisy from
        // an empty one.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    static String savedOrders() {
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String out = "";
        // Reads order_array_size, then order_array_0 up to size-1, and appends each id with a
        // trailing ";". Two saved ids "7" and "9" give "7;9;", and none gives "".
        for (int i = 0; i < sp.getInt("order_array_size", 0); i++) out += sp.getString("order_array_" + i, null) + ";";
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The account's unused coupons as the server lists them. */
    static String couponsOnServer(String accountId) throws Exception {
        // A plain GET made outside the app, so assertions see what the server holds rather than
        // what a screen cached.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/coupon/getCouponByAccountId?accountid=" + accountId).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the coupon list from the pay screen, picks the row with that value and hands the result back. */
    static String useCoupon(PayOrderActivity pay, int listed, double value) throws Exception {
        pay.findViewById(R.id.pay_coupon).performClick();
        UseCouponActivity coupons = (UseCouponActivity) Screens.next(pay);
        final ListView list = (ListView) coupons.findViewById(R.id.listview_use);
        // Polls until the asynchronous load has filled exactly the expected number of rows.
        Screens.waitFor(() -> list.getCount() == listed);
        int row = -1;
        for (int i = 0; i < listed; i++) {
            // A row matches when the face value stands on its own line, so 10 matches "\n10\n" but
            // not a row showing 100. When several rows match, the last one wins.
            if (OrderListTest.rowText(list, i).contains("\n" + (int) value + "\n")) row = i;
        }
        // The row view comes from the adapter, so the click has a view even when the list has not
        // laid that child out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(coupons.isFinishing());
        // Feeds the picker's result code and intent into the pay screen's onActivityResult, which
        // is what changes the shown price.
        shadowOf(pay).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // The picked coupon's account id, which callers look for in the server's list of unused
        // coupons.
        return shadowOf(coupons).getResultIntent().getStringExtra("account_coupon_id");
    }

    @Test
    public void bookingAnOrderCardSavesItAndTheBookedCardShares() throws Exception {
        String id = login("");
        Order o = backend.createOrder(id, "上门维修", "0", "3", "明天上午");
        // Order is built directly with only an id and a type, unlike o, which the backend created.
        Order gone = new Order(); // an order the server does not know: booking fails, nothing is saved
        gone.orderId = "0";
        gone.orderType = 4;
        ProductDetailActivity refused = Screens.start(ProductDetailActivity.class, card(gone).putExtra("isBook", false));
        refused.findViewById(R.id.btn_confirm).performClick();
        // Waits a fixed 1.5 s of wall time. A refused booking has no visible change to poll for,
        // so the test waits and then checks that nothing happened.
        long end = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(refused.isFinishing());
        assertEquals("", savedOrders());

        ProductDetailActivity detail = Screens.start(ProductDetailActivity.class, card(o).putExtra("isBook", false));
        String shown = Screens.text(detail);
        // The booking card shows the content and the remark but no amount line.
        assertTrue(shown, shown.contains("上门维修") && shown.contains("明天上午") && !shown.contains("订单金额"));
        assertEquals("立即预约", text(detail, R.id.btn_confirm));
        detail.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(detail::isFinishing);
        assertEquals("成功下单", ShadowToast.getTextOfLatestToast());
        // Exactly one id is saved, which shows the refused booking earlier added nothing.
        assertEquals(o.orderId + ";", savedOrders());
        // Booking alone leaves the order's pay status at 0.
        assertEquals(0, backend.order(o.orderId).orderPayStatus);

        ProductDetailActivity booked = Screens.start(ProductDetailActivity.class, card(o).putExtra("isBook", true));
        assertEquals("分享", text(booked, R.id.btn_confirm)); // it shares (OrderShareTest)
    }

    @Test
    public void aCouponLowersThePriceAndUnpaidMethodsSaySo() throws Exception {
        String id = login("");
        Order o = backend.createOrder(id, "深度保洁", "100", "1", "三室一厅");
        PayOrderActivity pay = Screens.start(PayOrderActivity.class, card(o));
        String shown = Screens.text(pay);
        assertTrue(shown, shown.contains("深度保洁") && shown.contains("三室一厅") && shown.contains("100元"));
        String coupon = useCoupon(pay, 2, 10); // 30 off needs 200
        // The same id comes back because the coupon is only marked used on the server after a paid
        // order.
        assertEquals(coupon, useCoupon(pay, 2, 10)); // picking again finds it still unused
        // The order is 100 and the coupon is 10, so 100 - 10 = 90.
        assertEquals("90元", text(pay, R.id.pay_price));
        // Picking a coupon leaves couponisy as an empty string, not null.
        assertEquals("", pref("couponisy"));

        pay.findViewById(R.id.pay_btn).performClick(); // Alipay is checked first
        // With the backend unpaid, the Alipay attempt ends in this toast.
        Screens.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        ListView methods = (ListView) pay.findViewById(R.id.pay_method_list);
        // Position 1 selects the method that opens WXPayEntryActivity.
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        pay.findViewById(R.id.pay_btn).performClick();
        Activity wx = Screens.next(pay);
        assertTrue(wx instanceof WXPayEntryActivity);
        // While unpaid, the WeChat entry screen reports a cancel and finishes, and the pay screen
        // stays open.
        assertEquals("您已取消操作", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertFalse(pay.isFinishing());
        assertEquals("", savedOrders());
        // The unpaid attempts leave the picked coupon unused on the server.
        assertTrue(couponsOnServer(id).contains(coupon));
    }

    @Test
    public void couponsListedAreThoseWhoseMinimumSpendThePriceMeets() {
        login("");
        // Each pair is an order total and the number of the account's coupons it may use. 200 gets
        // 3 but 199.5 gets 2, and 50 gets 2 but 49 gets 1, so a minimum spend is met when the
        // price equals it.
        for (String[] c : new String[][] {{"200", "3"}, {"199.5", "2"}, {"50", "2"}, {"49", "1"}}) {
            UseCouponActivity coupons = Screens.start(UseCouponActivity.class, new Intent().putExtra("orderTotalPrice", c[0]));
            final ListView list = (ListView) coupons.findViewById(R.id.listview_use);
            Screens.waitFor(() -> list.getCount() == Integer.parseInt(c[1]));
        }
    }

    @Test
    public void bankCardNeedsThePayPasswordAndABoundCard() throws Exception {
        String id = login("");
        Order o = backend.createOrder(id, "代驾", "60", "2", "晚上九点");
        PayOrderActivity pay = Screens.start(PayOrderActivity.class, card(o));
        ListView methods = (ListView) pay.findViewById(R.id.pay_method_list);
        // Position 2 is the bank card method.
        methods.performItemClick(methods.getChildAt(2), 2, 2);
        pay.findViewById(R.id.pay_btn).performClick();
        // Lets the tip DialogFragment commit before it is looked up by tag.
        tick();
        // No payPassword is in the preferences yet, so pressing pay shows the bind-card tip
        // instead of the password dialog.
        DialogFragment tips = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("bind_card_tip");
        tips.getDialog().findViewById(R.id.bind_btn_add_card).performClick();
        assertEquals(AddCardActivity.class, Screens.next(pay).getClass());

        // With the digest stored, later presses of pay open the password dialog that enterPassword
        // fills.
        PreferenceManager.getDefaultSharedPreferences(pay).edit().putString("payPassword", PAY_PWD).commit();
        MyCustomDialog dialog = enterPassword(pay, "111111");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the dialog open for another try.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        dialog = enterPassword(pay, "123456");
        assertEquals("银行卡支付未完成", ShadowToast.getTextOfLatestToast());
        // The right password with the backend unpaid closes the dialog and reports the card
        // payment as not done.
        assertFalse(dialog.isShowing());

        backend.setPaid(true);
        enterPassword(pay, "123456");
        Activity result = Screens.next(pay);
        assertEquals(PayResultActivity.class, result.getClass());
        // No coupon was picked, so the result shows the full price of 60.
        assertEquals("￥60元", text(result, R.id.pay_price));
        assertEquals(o.orderId + ";", savedOrders());
    }

    @Test
    public void chosenMethodStaysCheckedFailedResultSaysSoAndTheGridTellsNoDigits() throws Exception {
        Order o = backend.createOrder(login(""), "代驾", "60", "2", "晚上九点");
        PayOrderActivity pay = Screens.start(PayOrderActivity.class, card(o));
        ListView methods = (ListView) pay.findViewById(R.id.pay_method_list);
        methods.performItemClick(methods.getChildAt(2), 2, 2);
        ((BaseAdapter) methods.getAdapter()).notifyDataSetChanged();
        tick();
        assertEquals(2, methods.getCheckedItemPosition());

        // Shows the password grid on its own, outside any payment.
        PayPasswordFragment.newInstance().show(pay.getSupportFragmentManager(), "pay_password");
        tick();
        DialogFragment grid = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("pay_password");
        ((EditText) ((ViewGroup) grid.getDialog().findViewById(R.id.grid_password)).getChildAt(0)).setText("123456");
        // Typing digits into the grid must not toast them back.
        assertFalse(ShadowToast.getTextOfLatestToast().contains("123"));

        Activity failed = Screens.start(PayResultActivity.class, new Intent().putExtra("result", false));
        assertFalse(Screens.text(failed).contains("支付成功"));
    }

    /**
     * Presses pay and takes the newest dialog as the password dialog, so a payPassword must
     * already be in the preferences. It returns the dialog so the caller can check whether it
     * closed.
     */
    static MyCustomDialog enterPassword(PayOrderActivity pay, String pwd) {
        pay.findViewById(R.id.pay_btn).performClick();
        MyCustomDialog dialog = (MyCustomDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.grid_password)).getChildAt(0)).setText(pwd);
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    @Test
    public void paidWeChatShowsTheResultUsesTheCouponAndSharingAddsScore() throws Exception {
        String id = login("");
        Order o = backend.createOrder(id, "家电清洗", "250", "1", "空调两台");
        PayOrderActivity pay = Screens.start(PayOrderActivity.class, card(o));
        // A 250 order lists 3 coupons, and the 30 one is picked because 250 meets its 200 minimum.
        String coupon = useCoupon(pay, 3, 30);
        pay.findViewById(R.id.pay_btn).performClick(); // an unpaid Alipay try first
        Screens.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        backend.setPaid(true);
        ListView methods = (ListView) pay.findViewById(R.id.pay_method_list);
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        pay.findViewById(R.id.pay_btn).performClick();
        Activity wx = Screens.next(pay);
        // Once the backend reports paid, the WeChat entry screen starts the result screen itself.
        Activity result = Screens.next(wx);
        assertEquals(PayResultActivity.class, result.getClass());
        // 250 - 30 = 220.
        assertEquals("￥220元", text(result, R.id.pay_price));
        // Polls until couponisy is empty, and then the coupon must be gone from the server's
        // unused list.
        Screens.waitFor(() -> "".equals(pref("couponisy")));
        assertFalse(couponsOnServer(id).contains(coupon));
        // The paid order's id is saved first in the order array.
        assertTrue(savedOrders().startsWith(o.orderId + ";"));

        result.findViewById(R.id.btn_share).performClick();
        CustomShareBoard board = (CustomShareBoard) ShadowDialog.getLatestDialog();
        board.findViewById(R.id.share_weixin).performClick();
        assertFalse(board.isShowing());
        // Sharing to WeChat from the result adds score to the account, asynchronously, so the test
        // polls.
        Screens.waitFor(() -> (Integer) backend.account(OrderListTest.phone).get("score") > 0);

        result.findViewById(R.id.btn_ok).performClick();
        // OK starts MainActivity and finishes the result screen.
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
        // A second result screen checks that the back key and the action bar back button both lead
        // to MainActivity.
        PayResultActivity again = Screens.start(PayResultActivity.class, new Intent().putExtra("result", true));
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        again.findViewById(R.id.action_bar_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
