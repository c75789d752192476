package com.sydelix.yilai;

import android.app.Activity;
import android.content.Intent;

import com.sydelix.yilai.activity.ChangePayPwdActivity;
import com.sydelix.yilai.activity.ChangePwdActivity;
import com.sydelix.yilai.activity.FindPayPassActivity;
import com.sydelix.yilai.activity.LoginActivity;
import com.sydelix.yilai.activity.SetPayPwdActivity;
import com.sydelix.yilai.activity.WelcomeActivity;
import com.sydelix.yilai.utils.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.sydelix.yilai.ProfileTest.back;
import static com.sydelix.yilai.ProfileTest.click;
import static com.sydelix.yilai.ProfileTest.login;
import static com.sydelix.yilai.ProfileTest.main;
import static com.sydelix.yilai.ProfileTest.open;
import static com.sydelix.yilai.ProfileTest.prefs;
import static com.sydelix.yilai.ProfileTest.toast;
import static com.sydelix.yilai.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login password and pay password: set, change, find by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePasswordTest {
    private Backend be;

    @Before
    public void up() {
        be = Backend.start();
    }

    private static void fill(Activity a, String old, String pwd, String confirm) {
        type(a, R.id.et_old_pwd, old);
        type(a, R.id.et_new_pwd, pwd);
        type(a, R.id.et_confirm_pwd, confirm);
        click(a, R.id.btn_change_pwd_confirm);
    }

    private static String md5(String pwd) {
        return MD5.getMessageDigest(pwd.getBytes());
    }

    @Test
    public void changedLoginPasswordLogsIn() throws Exception {
        String phone = login(null);
        Activity main = main();
        main.findViewById(R.id.rl_change_pwd).performClick();
        Activity change = open(main);
        assertTrue(change instanceof ChangePwdActivity);
        fill(change, "", "newpass1", "newpass1");
        assertEquals("请输入原始密码", toast());
        fill(change, "abc123", "new1", "new1");
        assertEquals("请输入6-16位密码", toast());
        fill(change, "abc123", "new_pass", "new_pass");
        assertEquals("密码只能是数字或字母", toast());
        fill(change, "abc123", "newpass1", "newpass2");
        assertEquals("两次密码输入不一致", toast());
        fill(change, "wrong12", "newpass1", "newpass1");
        ProfileTest.tick();
        Screens.waitFor(() -> "原密码错误".equals(toast()));
        assertFalse(change.isFinishing());

        fill(change, "abc123", "newpass1", "newpass1");
        Activity relogin = open(change);
        assertTrue(relogin instanceof LoginActivity);
        int flags = relogin.getIntent().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(md5("newpass1"), be.account(phone).get("password"));
        type(relogin, R.id.login_phone, phone);
        type(relogin, R.id.login_password, "abc123");
        click(relogin, R.id.login_button);
        Screens.waitFor(() -> "用户名或密码错误".equals(toast()));
        type(relogin, R.id.login_password, "newpass1");
        click(relogin, R.id.login_button);
        assertTrue(open(relogin) instanceof WelcomeActivity);
    }

    @Test
    public void payPasswordIsSetChangedAndFoundBySms() throws Exception {
        String phone = login(null);
        Activity main = main();
        main.findViewById(R.id.rl_pay_change_pwd).performClick();
        Activity set = open(main);
        assertTrue(set instanceof SetPayPwdActivity);
        type(set, R.id.et_pwd, "12345");
        click(set, R.id.btn_set_pay_pwd_confirm);
        assertEquals("请输入6位数字支付密码", toast());
        type(set, R.id.et_pwd, "12345a");
        click(set, R.id.btn_set_pay_pwd_confirm);
        assertEquals(set.getString(R.string.pay_password_validate_tips), toast());
        type(set, R.id.et_pwd, "123456");
        type(set, R.id.et_confirm_pwd, "123457");
        click(set, R.id.btn_set_pay_pwd_confirm);
        assertEquals(set.getString(R.string.passwords_not_match), toast());
        type(set, R.id.et_confirm_pwd, "123456");
        click(set, R.id.btn_set_pay_pwd_confirm);
        back(main, set);
        assertEquals(md5("123456"), be.account(phone).get("payPassword"));
        assertEquals(md5("123456"), prefs().getString("payPassword", ""));

        main = main();
        main.findViewById(R.id.rl_pay_change_pwd).performClick();
        Activity change = open(main);
        assertTrue(change instanceof ChangePayPwdActivity);
        fill(change, "000000", "654321", "654321");
        ProfileTest.tick();
        Screens.waitFor(() -> "原支付密码错误".equals(toast()));
        fill(change, "123456", "654321", "654321");
        back(main, change);
        assertEquals(md5("654321"), be.account(phone).get("payPassword"));

        main.findViewById(R.id.rl_pay_change_pwd).performClick();
        change = open(main);
        change.findViewById(R.id.tv_rember_pwd).performClick();
        Activity find = open(change);
        assertTrue(find instanceof FindPayPassActivity);
        assertEquals(phone, ProfileTest.text(find, R.id.tv_number_text));
        find.findViewById(R.id.tv_yzm_btn).performClick();
        Screens.waitFor(() -> be.smsCode(phone) != null && "发送成功".equals(toast()));
        type(find, R.id.ed_yzm_text, "12345");
        type(find, R.id.ed_paypass_text_1, "111111");
        type(find, R.id.ed_paypass_text_2, "111111");
        click(find, R.id.btn_change_pwd_confirm);
        assertEquals("验证码不足6位", toast());
        String wrong = be.smsCode(phone).equals("000000") ? "000001" : "000000";
        type(find, R.id.ed_yzm_text, wrong);
        click(find, R.id.btn_change_pwd_confirm);
        Screens.waitFor(() -> "修改失败".equals(toast()));
        type(find, R.id.ed_yzm_text, be.smsCode(phone));
        click(find, R.id.btn_change_pwd_confirm);
        back(change, find);
        assertEquals(md5("111111"), be.account(phone).get("payPassword").toString().toLowerCase());
        assertTrue("the change screen closes after the pay password is found", change.isFinishing());

        main.findViewById(R.id.rl_pay_change_pwd).performClick();
        change = open(main);
        fill(change, "654321", "222222", "222222");
        ProfileTest.tick();
        Screens.waitFor(() -> "原支付密码错误".equals(toast()));
        fill(change, "111111", "222222", "222222");
        back(main, change);
        assertEquals(md5("222222"), be.account(phone).get("payPassword"));
    }
}
