/*
 * Robolectric tests of the chat page of HomeFragment, where a logged-in user talks with a waiter
 * in a chat group. Every test first calls chat(), which logs in through HomeWelcomeTest.enter and
 * waits until the waiter named by the static HomeFragment.userName has joined the group whose id
 * YiLaiApplication holds. The tests then act on the screen and check both the views and what
 * ChatServer and the Backend recorded. They follow each started activity with follow() and pass
 * results back by hand. HomeMainTest and HomeWelcomeTest also use the static helpers here.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.ChatServer;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.sydelix.yilai.activity.PayOrderActivity;
import com.sydelix.yilai.activity.ProductDetailActivity;
import com.sydelix.yilai.activity.ServiceAreaActivity;
import com.sydelix.yilai.activity.ServiceDetailActivity;
import com.sydelix.yilai.activity.ShowNormalFileActivity;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.entity.Order;
import com.sydelix.yilai.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static com.sydelix.yilai.HomeWelcomeTest.enter;
import static com.sydelix.yilai.HomeWelcomeTest.follow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat with the waiter (HomeFragment, page 0): waiter, messages, service areas, files, order cards. */
@RunWith(RobolectricTestRunner.class)
public class HomeChatTest {
    /**
     * Screens.begin runs before every test; OrderListTest keeps its return value as the Backend it
     * drives.
     */
    @Before
    public void setUp() {
        Screens.begin();
    }

    /**
     * Read anew on each call, so it follows the most recent login; HomeWelcomeTest waits for it to
     * be non-null because the group is made on a thread of its own.
     */
    static String group() {
        return YiLaiApplication.getInstance().getGroupId();
    }

    /** Waits for the first message of the user's chat group and returns its text. */
    static String firstMessage() {
        // Waits until the group has at least one message, then casts the body of message 0 to
        // TextMessageBody, so the first message must be a text message.
        Screens.waitFor(() -> !ChatServer.get().getMessages(group()).isEmpty());
        return ((TextMessageBody) ChatServer.get().getMessages(group()).get(0).getBody()).getMessage();
    }

    /**
     * Enters the chat and waits until a waiter has joined the group. The garbage collection before
     * that checks that the waiter's answer is not lost (android-async-http holds its callback weakly).
     */
    static MainActivity chat(String phone, String demand) throws InterruptedException {
        MainActivity main = enter(phone, demand);
        Thread.sleep(300);
        System.gc();
        // Membership of HomeFragment.userName is the sign that a waiter was assigned; the tests
        // later use that same static name as the waiter.
        Screens.waitFor(() -> ChatServer.get().getGroup(group()).getMembers().contains(HomeFragment.userName));
        return main;
    }

    /**
     * True only when one message reported to the backend matches both the current group id and the
     * exact text; the same text in another group does not count.
     */
    static boolean reported(String text) {
        for (Map<String, String> m : Backend.start().waiterMessages()) {
            if (group().equals(m.get("groupId")) && text.equals(m.get("msg"))) return true;
        }
        return false;
    }

    /** Taps the last row of the chat list. */
    static void tapLast(Activity main) {
        ListView list = main.findViewById(R.id.home_list);
        // Needs at least one row; with three rows, last is 2.
        int last = list.getAdapter().getCount() - 1;
        // The row is built fresh through the adapter rather than taken from the visible children,
        // so the tap works even when the last row is scrolled out of view; the position is also
        // passed as the id.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
    }

    @Test
    public void demandGoesToTheAssignedWaiterAndMessagesFlowBothWays() throws Exception {
        MainActivity main = chat("13800005101", "帮我订今晚七点的两人位");
        String me = "13800005101";
        // The demand typed on the welcome screen becomes message 0 of the group, sent under the
        // user's phone number.
        assertEquals("帮我订今晚七点的两人位", firstMessage());
        assertEquals(me, ChatServer.get().getMessages(group()).get(0).getFrom());
        // Besides the group, the demand must reach the backend's record of messages for waiters
        // and show in the chat list.
        Screens.waitFor(() -> reported("帮我订今晚七点的两人位"));
        Screens.waitFor(() -> Screens.text(main).contains("帮我订今晚七点的两人位"));

        EditText input = main.findViewById(R.id.home_input);
        input.setText("靠窗的位置");
        main.findViewById(R.id.home_send).performClick();
        // Sending clears the input, and the text lands as the last message of the group.
        assertEquals("", input.getText().toString());
        List<EMMessage> sent = ChatServer.get().getMessages(group());
        assertEquals("靠窗的位置", ((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage());
        Screens.waitFor(() -> reported("靠窗的位置") && Screens.text(main).contains("靠窗的位置"));

        // Input of spaces only must leave the group's message count unchanged.
        input.setText("   ");
        main.findViewById(R.id.home_send).performClick();
        assertEquals("a blank message is not sent", sent.size(), ChatServer.get().getMessages(group()).size());

        // A reply posted as the waiter must show in the list together with the waiter label, "管家 "
        // followed by the waiter's name.
        Backend.start().postWaiterText(group(), "好的，已为您预订");
        Screens.waitFor(() -> Screens.text(main).contains("好的，已为您预订"));
        assertTrue(Screens.text(main).contains("管家 " + HomeFragment.userName));
    }

    @Test
    public void aServiceAreaQuestionFillsTheChatInput() throws Exception {
        MainActivity main = chat("13800005102", "");
        // The service button opens ServiceAreaActivity, whose grid has eight areas; icon i must
        // come from entry i of the service_area_icons array.
        main.findViewById(R.id.home_service).performClick();
        Activity area = follow(main, ServiceAreaActivity.class).get();
        GridView grid = area.findViewById(R.id.gridview);
        TypedArray icons = area.getResources().obtainTypedArray(R.array.service_area_icons);
        assertEquals(8, grid.getChildCount());
        for (int i = 0; i < 8; i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.area_icon);
            assertEquals(icons.getResourceId(i, 0), shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertTrue(Screens.text(area).contains("订票服务"));

        // Tapping area 1 opens its detail, whose title and logo must match index 1 as in the grid.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity detail = follow(area, ServiceDetailActivity.class).get();
        assertEquals("订票服务", ((TextView) detail.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(icons.getResourceId(1, 0),
                shadowOf(((ImageView) detail.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
        String question = "我想查一下 xx月 xx日上午 x点左右 xxx到 xxx的高铁票";
        assertTrue(Screens.text(detail).contains(question));

        ListView questions = detail.findViewById(R.id.listview);
        // Tapping question 2 finishes the detail with a result, which in turn finishes the area
        // screen; each activity was built on its own, so the results are handed back with
        // receiveResult until the question lands in the chat input.
        questions.performItemClick(questions.getChildAt(2), 2, 2);
        assertTrue(detail.isFinishing());
        shadowOf(area).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(area.isFinishing());
        shadowOf(main).receiveResult(area.getIntent(), shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals(question, ((EditText) main.findViewById(R.id.home_input)).getText().toString());
    }

    @Test
    public void aFileFromTheWaiterDownloadsAndOpensAndAFailedOneIsRemoved() throws Exception {
        MainActivity main = chat("13800005103", "");
        Backend.start().postWaiterFile(group(), "菜单.txt", "今日菜单".getBytes("UTF-8"));
        // A file from the waiter shows as a row made of "[文件] " and the file name.
        Screens.waitFor(() -> Screens.text(main).contains("[文件] 菜单.txt"));
        tapLast(main);
        ShowNormalFileActivity show = follow(main, ShowNormalFileActivity.class).get();
        // The one-element array lets the waiting lambda keep the intent it found, since a lambda
        // can only capture effectively final locals.
        Intent[] view = new Intent[1];
        Screens.waitFor(() -> (view[0] = shadowOf(show).getNextStartedActivity()) != null);
        // After the download the screen hands the file on with ACTION_VIEW and the text MIME type;
        // the file at the intent's path must hold exactly the posted bytes.
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("text/plain", view[0].getType());
        File file = new File(view[0].getData().getPath());
        assertEquals("今日菜单", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(100, ((ProgressBar) show.findViewById(R.id.progressBar)).getProgress());
        assertTrue(show.isFinishing());

        // A three-byte file with the attachment's name sits in the files directory; the failed
        // download below must delete it.
        File partial = new File(main.getFilesDir(), "报价.pdf");
        Files.write(partial.toPath(), new byte[] {1, 2, 3}); // left by an earlier broken download
        // This card is posted straight through ChatServer, with a URL under the backend's /upload
        // path.
        ChatServer.get().postFile(group(), HomeFragment.userName, "报价.pdf", Backend.start().url() + "/upload/0/gone.pdf");
        Screens.waitFor(() -> Screens.text(main).contains("[文件] 报价.pdf"));
        tapLast(main);
        ShowNormalFileActivity failed = follow(main, ShowNormalFileActivity.class).get();
        // The failed download closes the screen, shows a toast that starts with the failure text
        // and starts no viewer.
        Screens.waitFor(failed::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(failed.getString(R.string.Failed_to_download_file)));
        assertFalse(partial.exists());
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void orderCardsOpenBookingPaymentOrTheBookedDetail() throws Exception {
        MainActivity main = chat("13800005104", "");
        // The backend account's accountId is needed so the orders below belong to this user.
        String accountId = (String) Backend.start().account("13800005104").get("accountId");
        // createOrder takes account, name, price, type and note; this order costs "0" and has type
        // "3", and its card opens the booking screen.
        Order lunch = Backend.start().createOrder(accountId, "四人午餐", "0", "3", "公司附近");
        Backend.start().sendOrderCard(group(), HomeFragment.userName, lunch);
        Screens.waitFor(() -> Screens.text(main).contains("[订单] 四人午餐"));
        tapLast(main);
        ProductDetailActivity book = follow(main, ProductDetailActivity.class).get();
        assertEquals(lunch.orderId, ((TextView) book.findViewById(R.id.order_number)).getText().toString());
        Button confirm = book.findViewById(R.id.btn_confirm);
        // The booking button reads "立即预约"; confirming finishes the screen with the toast "成功下单".
        assertEquals("立即预约", confirm.getText().toString());
        confirm.performClick();
        Screens.waitFor(book::isFinishing);
        assertEquals("成功下单", ShadowToast.getTextOfLatestToast());

        tapLast(main); // now in the saved order_array_* list
        ProductDetailActivity booked = follow(main, ProductDetailActivity.class).get();
        // Tapping the same card after booking opens the detail with isBook true and the share text
        // on the button.
        assertTrue(booked.getIntent().getBooleanExtra("isBook", false));
        assertEquals(booked.getString(R.string.share), ((Button) booked.findViewById(R.id.btn_confirm)).getText().toString());

        Backend.start().sendOrderCard(group(), HomeFragment.userName,
                Backend.start().createOrder(accountId, "体检套餐", "0", "4", "下周一"));
        Screens.waitFor(() -> Screens.text(main).contains("[订单] 体检套餐"));
        tapLast(main);
        // The default given here is true, so the check passes only when isBook is present and
        // false: a new free order of type "4" is not yet booked.
        assertFalse(follow(main, ProductDetailActivity.class).get().getIntent().getBooleanExtra("isBook", true));

        Order flowers = Backend.start().createOrder(accountId, "玫瑰花", "199", "1", "今晚送到");
        Backend.start().sendOrderCard(group(), HomeFragment.userName, flowers);
        Screens.waitFor(() -> Screens.text(main).contains("[订单] 玫瑰花"));
        tapLast(main);
        // A priced order of type "1" opens PayOrderActivity instead; the intent is read without
        // waiting, so it must be started during the tap, and it carries the order id, total price
        // and type as strings.
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(flowers.orderId, pay.getStringExtra("Order_Id"));
        assertEquals("199", pay.getStringExtra("order_total_price"));
        assertEquals("1", pay.getStringExtra("Order_Type"));
    }
}
