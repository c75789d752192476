/*
 * Robolectric tests of the order list page, MyOrderFragment, inside MainActivity, and of the
 * detail and rating screens it opens. Instead of logging in, each test makes a new backend account
 * and writes the accountId, phone and payPassword that LoginActivity would store into the default
 * SharedPreferences, then starts MainActivity and waits for rows. The backend creates orders,
 * marks them paid, records ratings and can fail the next call to a path, so the tests cover
 * paging, refresh, empty and refused lists, failed pages and ratings. Rows are read with rowText,
 * which rebuilds a row from the adapter and gathers its visible texts.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sydelix.yilai.activity.CommentActivity;
import com.sydelix.yilai.activity.OrderDetailActivity;
import com.sydelix.yilai.adapter.MyOrderAdapter;
import com.sydelix.yilai.entity.Order;
import com.sydelix.yilai.fragment.MyOrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    /**
     * Counter for phone numbers, starting at a random value in [0, 90000000) so numbers differ
     * between runs; login advances it once per account.
     */
    private static int next = new Random().nextInt(90000000);
    /**
     * Set from Screens.begin before every test and used by the static helpers.
     */
    static Backend backend;
    static String phone;

    @Before
    public void setUp() {
        backend = Screens.begin();
    }

    /** A new account with the prefs LoginActivity fills; answers its accountId. */
    static String login(String payPassword) {
        // The counter is padded to nine digits after "13": 1234 gives "13000001234".
        phone = "13" + String.format("%09d", next++);
        String id = backend.addAccount(phone, "e10adc3949ba59abbe56e057f20f883e");
        backend.account(phone).put("payPassword", payPassword);
        // commit() writes synchronously, so the prefs are in place before MainActivity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("accountId", id).putString("phone", phone).putString("payPassword", payPassword).commit();
        return id;
    }

    static Order paidOrder(String accountId, String name, String price) {
        // Every order made here has type "1" and the note name + "的备注", which the detail check
        // expects.
        Order o = backend.createOrder(accountId, name, price, "1", name + "的备注");
        backend.orderPaid(o.orderId);
        return o;
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // Returns the first attached fragment of the class; with none, the test fails with the
        // class's simple name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName());
    }

    static String rowText(ListView list, int position) {
        // The row is rebuilt through the adapter, so rows outside the visible part of the list can
        // be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }

    static String texts(View v) {
        // A view that is not VISIBLE drops its whole subtree, so texts in gone or invisible parts
        // never match. Each TextView, buttons included, adds its text and a line break, parents
        // before children.
        if (v.getVisibility() != View.VISIBLE) return "";
        String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out += texts(((android.view.ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /**
     * A finger pulls the list down until the spinner shows; Robolectric draws nothing, so the end of
     * the spinner's animation that would call the listener is run here.
     */
    static void pull(View page) throws Exception {
        SwipeRefreshLayout v = (SwipeRefreshLayout) page.findViewById(R.id.rl_listview_refresh);
        // All events share time t; the finger goes down at y 10, moves in 15 steps from 30 to 870
        // and lifts at 900, far enough for the spinner to show.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(v.isRefreshing());
        // mListener is the private field holding the refresh listener, read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }

    static void tick() {
        // Moves the main looper's clock one second forward and runs what falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void myOrdersArePagedAsTheListScrollsWithoutUnpaidOnes() throws Exception {
        String id = login("");
        // Eleven paid orders, so the list needs a second page, plus one unpaid order that must
        // never show.
        for (int i = 0; i < 11; i++) paidOrder(id, "洗衣" + i, String.valueOf(10 + i));
        backend.createOrder(id, "待付订单", "99", "1", "未付");
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_order).performClick();
        View page = fragment(main, MyOrderFragment.class).getView();
        final ListView list = (ListView) page.findViewById(R.id.list);
        Screens.waitFor(() -> list.getCount() == 9);  // page 1: ten orders, the unpaid one left out
        // Newest first: the last order made, 洗衣10, is row 0, and 洗衣0 becomes row 10 once scrolling
        // near the end loads the next page.
        assertTrue(rowText(list, 0), rowText(list, 0).contains("洗衣10"));
        assertTrue(rowText(list, 0).contains("已支付"));
        list.smoothScrollToPosition(8);
        Screens.waitFor(() -> list.getCount() == 11);
        assertTrue(rowText(list, 10).contains("洗衣0"));
        for (int i = 0; i < 11; i++) assertFalse(rowText(list, i).contains("待付订单"));

        // A new paid order appears only after a pull at the top, which reloads from the first
        // page, so the count is back to 9 with 新订单 at row 0.
        paidOrder(id, "新订单", "5");
        list.setSelection(0);
        tick();
        pull(page);
        Screens.waitFor(() -> list.getCount() == 9 && rowText(list, 0).contains("新订单"));

        // After the refresh row 1 is 洗衣10; its detail shows name, note, an order id of nine or
        // more digits and "去评价" because it is not yet rated.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity detail = Screens.next(main);
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals("洗衣10", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("洗衣10的备注", ((TextView) detail.findViewById(R.id.tv_chanel)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_orderid)).getText().toString().matches("\\d{9,}"));
        assertEquals("去评价", ((TextView) detail.findViewById(R.id.tv_ispj)).getText().toString());
    }

    @Test
    public void noPaidOrdersOrARefusedListShowTheEmptyView() throws Exception {
        String id = login("");
        // Only an unpaid order exists, so the page shows its empty view with "暂无订单".
        backend.createOrder(id, "待付订单", "99", "1", "未付");
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        final View page = fragment(main, MyOrderFragment.class).getView();
        Screens.waitFor(() -> page.findViewById(R.id.order_empty).getVisibility() == View.VISIBLE);
        assertTrue(Screens.text(main).contains("暂无订单"));

        // With accountId "0" in the prefs the backend answers "账户不存在", shown as a toast, and the
        // new page also ends on its empty view.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("accountId", "0").commit();
        MainActivity other = Screens.start(MainActivity.class, new Intent());
        final View page2 = fragment(other, MyOrderFragment.class).getView();
        Screens.waitFor(() -> "账户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page2.findViewById(R.id.order_empty).getVisibility());
    }

    @Test
    public void ratingAnOrderFromTheListOrTheDetailMarksItRated() throws Exception {
        String id = login("");
        Order cleaning = paidOrder(id, "保洁", "80");
        Order moving = paidOrder(id, "搬家", "200");
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        final ListView list = (ListView) fragment(main, MyOrderFragment.class).getView().findViewById(R.id.list);
        // Two paid orders, newest first: 搬家 is row 0 and 保洁 row 1, both unrated.
        Screens.waitFor(() -> list.getCount() == 2);
        assertTrue(rowText(list, 1).contains("保洁") && rowText(list, 1).contains("去评价"));

        list.getAdapter().getView(1, null, list).findViewById(R.id.comment).performClick();
        CommentActivity comment = (CommentActivity) Screens.next(main);
        tick();
        comment.findViewById(R.id.comment_submit).performClick();
        // Submitting with no stars is refused with a toast; with four stars and text the screen
        // finishes and the backend stores the star as the string "4".
        assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.comment_rating)).setRating(4);
        ((EditText) comment.findViewById(R.id.comment_content)).setText("很干净");
        tick();
        comment.findViewById(R.id.comment_submit).performClick();
        Screens.waitFor(comment::isFinishing);
        assertEquals("4", backend.comment(cleaning.orderId).get("star"));
        assertEquals("很干净", backend.comment(cleaning.orderId).get("content"));
        // The result goes back to the main screen by hand, after which only row 1 loses "去评价".
        shadowOf(main).receiveResult(comment.getIntent(), shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        Screens.waitFor(() -> !rowText(list, 1).contains("去评价"));
        assertTrue(rowText(list, 0).contains("去评价"));

        // the other one from its detail screen; a second rating of it is refused
        tick();
        // The second order is rated from its detail screen; rating it again keeps the comment
        // screen open with "该订单已评价" and leaves the stored star at 5.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        OrderDetailActivity detail = (OrderDetailActivity) Screens.next(main);
        detail.findViewById(R.id.rl_comment).performClick();
        comment = (CommentActivity) Screens.next(detail);
        ((RatingBar) comment.findViewById(R.id.comment_rating)).setRating(5);
        tick();
        comment.findViewById(R.id.comment_submit).performClick();
        Screens.waitFor(comment::isFinishing);
        assertEquals("5", backend.comment(moving.orderId).get("star"));
        detail.findViewById(R.id.rl_comment).performClick();
        comment = (CommentActivity) Screens.next(detail);
        ((RatingBar) comment.findViewById(R.id.comment_rating)).setRating(1);
        tick();
        comment.findViewById(R.id.comment_submit).performClick();
        Screens.waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comment.isFinishing());
        assertEquals("5", backend.comment(moving.orderId).get("star"));

        detail.findViewById(R.id.action_bar_back).performClick();
        // Back from the detail passes its result code with no data, and the list must still
        // refresh row 0, whose detail then reads "已评价".
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        Screens.waitFor(() -> !rowText(list, 0).contains("去评价"));
        tick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("已评价", ((TextView) Screens.next(main).findViewById(R.id.tv_ispj)).getText().toString());
    }

    @Test
    public void aFailedPageKeepsTheRowsAndComesAgainAndRowsShowOnlyTheirOwnState() throws Exception {
        String id = login("");
        for (int i = 0; i < 10; i++) paidOrder(id, "洗衣" + i, "10");
        // Ten paid orders and a newest free order of type "3", whose orderPayStatus is set to 0 on
        // the returned object.
        backend.createOrder(id, "维修", "0", "3", "已预约").orderPayStatus = 0;
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        View page = fragment(main, MyOrderFragment.class).getView();
        final ListView list = (ListView) page.findViewById(R.id.list);
        Screens.waitFor(() -> list.getCount() == 10);
        // Row 1 is paid and shows its money area; rebuilding row 0 into that same view must hide
        // it again, so a reused view keeps nothing from its previous row.
        View paid = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.money_ly).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, paid, list).findViewById(R.id.money_ly).getVisibility());

        // The next page request fails: after a fixed wait the loaded rows stay and the empty view
        // stays hidden.
        backend.failNext("/api/order/getOrders");
        list.smoothScrollToPosition(9);
        long end = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.order_empty).getVisibility());
        // Scrolling back up and down again asks for the page once more, which now brings the
        // eleventh row, 洗衣0.
        list.setSelection(0);
        tick();
        list.smoothScrollToPosition(9);
        Screens.waitFor(() -> list.getCount() > 10);
        assertEquals(11, list.getCount());
        assertTrue(rowText(list, 10).contains("洗衣0"));

        // Without a network, reaching the end shows the network toast and the list stays visible.
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.setSelection(0);
        tick();
        list.smoothScrollToPosition(10);
        Screens.waitFor(() -> "当前网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.getVisibility());

        Order unpaid = backend.createOrder(id, "待付订单", "9", "1", "未付");
        // A separate adapter holding the unpaid order, given the paid row's view to reuse, must
        // leave the comment button not clickable.
        MyOrderAdapter adapter = new MyOrderAdapter(main, null);
        adapter.setItems(Arrays.asList(unpaid));
        assertFalse(adapter.getView(0, paid, list).findViewById(R.id.comment).isClickable());
    }
}
