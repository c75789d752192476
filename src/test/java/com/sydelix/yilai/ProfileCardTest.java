package com.sydelix.yilai;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.sydelix.yilai.activity.AddCardActivity;
import com.sydelix.yilai.activity.PayOrderActivity;
import com.sydelix.yilai.activity.SetPwdActivity;
import com.sydelix.yilai.entity.Order;
import com.sydelix.yilai.utils.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.Backend;

import static com.sydelix.yilai.ProfileTest.back;
import static com.sydelix.yilai.ProfileTest.login;
import static com.sydelix.yilai.ProfileTest.open;
import static com.sydelix.yilai.ProfileTest.prefs;
import static com.sydelix.yilai.ProfileTest.toast;
import static com.sydelix.yilai.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a bank card from the bind-card tips of the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCardTest {
    private Backend be;

    @Before
    public void up() {
        be = Backend.start();
    }

    /** Pays an order by bank card with no pay password in the prefs: the tips' button opens AddCardActivity. */
    private Activity addCard() throws Exception {
        Order order = be.createOrder(prefs().getString("accountId", ""), "洗车", "100", "1", "周六上午");
        Intent intent = new Intent().putExtra("Order_Id", order.orderId).putExtra("order_total_price", "100")
                .putExtra("Order_Remake", "周六上午").putExtra("Order_name", "洗车")
                .putExtra("order_Date", String.valueOf(order.orderDate));
        FragmentActivity pay = Screens.start(PayOrderActivity.class, intent);
        ListView methods = pay.findViewById(R.id.pay_method_list);
        methods.performItemClick(methods.getChildAt(2), 2, 2);
        pay.findViewById(R.id.pay_btn).performClick();
        Screens.waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag("bind_card_tip") != null);
        ((DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("bind_card_tip")).getDialog()
                .findViewById(R.id.bind_btn_add_card).performClick();
        Activity add = open(pay);
        assertTrue(add instanceof AddCardActivity);
        long settled = System.currentTimeMillis() + 1000; // AddCardActivity asks getInfo for the pay password
        Screens.waitFor(() -> System.currentTimeMillis() > settled);
        return add;
    }

    private static void submit(Activity a, String name, String number) {
        type(a, R.id.cardName, name);
        type(a, R.id.cardNum, number);
        a.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void withNoPayPasswordSetPwdSetsOneThenTheCardIsSaved() throws Exception {
        String phone = login(null);
        Activity add = addCard();
        submit(add, "", "6222021000000000017");
        assertEquals("请输入姓名", toast());
        submit(add, "张三", "6222021000000000018");
        assertEquals("请输入入有效的银行卡号", toast());
        submit(add, "张三", "6011000000000000001");
        Screens.waitFor(() -> "不支持该银行卡，请换一张卡".equals(toast()));
        submit(add, "张三", "6222021000000000017");
        Activity set = open(add);
        assertTrue(set instanceof SetPwdActivity);
        set.findViewById(R.id.btnOK).performClick();
        assertEquals("请输入您的密码", toast());
        type(set, R.id.etPwd, "12345");
        type(set, R.id.etPwdAgain, "12345");
        set.findViewById(R.id.btnOK).performClick();
        assertEquals("您输入的密码长度应为6位", toast());
        type(set, R.id.etPwd, "123456");
        type(set, R.id.etPwdAgain, "123465");
        set.findViewById(R.id.btnOK).performClick();
        assertEquals("您输入的新密码与确认密码不一致", toast());
        type(set, R.id.etPwdAgain, "123456");
        set.findViewById(R.id.btnOK).performClick();
        back(add, set);
        String id = prefs().getString("accountId", "");
        Screens.waitFor(() -> be.cards(id).size() == 1);
        assertEquals(MD5.getMessageDigest("123456".getBytes()), be.account(phone).get("payPassword"));
        Map<String, String> card = be.cards(id).get(0);
        assertEquals("6222021000000000017 中国工商银行 储蓄卡 张三", card.get("cardNum") + " " + card.get("bankName")
                + " " + card.get("cardType") + " " + card.get("userName"));
        assertTrue("the add-card screen closes once the card is saved", add.isFinishing());
    }

    @Test
    public void withPayPasswordOnServerTheCardIsSavedAtOnce() throws Exception {
        String phone = login(null);
        be.account(phone).put("payPassword", MD5.getMessageDigest("654321".getBytes()));
        Activity add = addCard();
        submit(add, "李四", "6259071234567890129");
        Screens.waitFor(add::isFinishing);
        assertEquals("添加银行卡成功", toast());
        assertNull(shadowOf(add).getNextStartedActivity());
        List<Map<String, String>> cards = be.cards(prefs().getString("accountId", ""));
        assertEquals(1, cards.size());
        assertEquals("中国银行 信用卡 李四", cards.get(0).get("bankName") + " " + cards.get(0).get("cardType")
                + " " + cards.get(0).get("userName"));
        assertFalse(cards.get(0).get("cardPsw").isEmpty());
    }
}
