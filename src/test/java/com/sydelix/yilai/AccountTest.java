/*
 * Robolectric tests that drive the account screens end to end against the Backend returned by
 * Screens.begin before each test. They type into fields, click buttons, follow the activity each
 * screen starts through Screens.next, and check toasts, default SharedPreferences, the chat
 * manager's current user and the accounts stored in the Backend. Saved login data is kept under
 * the keys phone, password (DES-encrypted by DesUntils), accountId and isFirstIn. Accounts are
 * seeded with MD5-hashed passwords, the form in which the register test finds the app storing
 * them.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.sydelix.yilai.activity.ForgetPwdActivity;
import com.sydelix.yilai.activity.LoginActivity;
import com.sydelix.yilai.activity.PersonInfoActivity;
import com.sydelix.yilai.activity.RegisterActivity;
import com.sydelix.yilai.activity.ThirdLoginPwdActivity;
import com.sydelix.yilai.activity.ThreePartyAccountActivity;
import com.sydelix.yilai.activity.WelcomeActivity;
import com.sydelix.yilai.utils.DesUntils;
import com.sydelix.yilai.utils.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account screens: start with a saved login, log in, register, reset the password, QQ/WeChat, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The intent for the login screen opened after logout must carry both flags; the tests mask
     * its flags with this value and compare.
     */
    private static final int CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private Backend backend;

    @Before
    public void setUp() {
        // Runs before every test; each test then adds the accounts it needs to this Backend.
        backend = Screens.begin();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String md5(String pwd) {
        // Uses the platform default charset; for ASCII passwords like these the bytes equal the
        // UTF-8 ones.
        return MD5.getMessageDigest(pwd.getBytes());
    }

    /**
     * Sets the text directly, without focus changes or key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the clickable view showing exactly this text (a guarded click: the clock moves on first). */
    static void click(Activity a, String text) {
        // Idling one second also runs main-thread work posted by earlier steps before the click
        // happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, so a button with the same text on an invisible page is
        // never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Requires an exact text match on a clickable TextView; the first match in depth-first
        // order wins.
        if (v instanceof TextView && v.isClickable() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void waitToast(String text) {
        // The toast only appears after the request completes, so this polls; only the newest toast
        // is compared.
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the real LoginActivity; answers the screen that follows. */
    static Activity logIn(LoginActivity login, String phone, String pwd) throws Exception {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, pwd);
        // Unlike click, this does not idle the looper first.
        login.findViewById(R.id.login_button).performClick();
        return Screens.next(login);
    }

    @Test
    public void startLogsInWithTheSavedPassword() throws Exception {
        // The account is seeded with the MD5 hash, and the same password is saved DES-encrypted,
        // as the login test shows the app does after logging in.
        backend.addAccount("13744000001", md5("abc123"));
        // isFirstIn is set to false here, as in the other startup tests, before the splash is
        // launched.
        prefs().edit().putBoolean("isFirstIn", false).putString("phone", "13744000001")
                .putString("password", DesUntils.encrypt("abc123")).commit();
        Activity splash = Screens.launch();
        // A successful automatic login opens WelcomeActivity, logs the phone into the chat manager
        // and saves the accountId.
        assertEquals(WelcomeActivity.class, Screens.next(splash).getClass());
        assertEquals("13744000001", EMChatManager.getInstance().getCurrentUser());
        assertEquals(backend.account("13744000001").get("accountId"), prefs().getString("accountId", ""));
        // The splash must finish once it hands over.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithoutOrWithAWrongSavedPasswordShowsLogin() throws Exception {
        // With no saved phone, the splash must open LoginActivity.
        prefs().edit().putBoolean("isFirstIn", false).commit();
        assertEquals(LoginActivity.class, Screens.next(Screens.launch()).getClass());

        backend.addAccount("13744000002", md5("abc123"));
        // The saved password differs from the stored one (abc124 against abc123), so the automatic
        // login fails and no accountId is saved.
        prefs().edit().putString("phone", "13744000002").putString("password", DesUntils.encrypt("abc124")).commit();
        assertEquals(LoginActivity.class, Screens.next(Screens.launch()).getClass());
        assertEquals("", prefs().getString("accountId", ""));
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String id = backend.addAccount("13744000003", md5("pass1234"));
        LoginActivity login = Screens.start(LoginActivity.class, null);
        type(login, R.id.login_phone, "13744000003");
        // A wrong password shows the error toast, keeps the login screen open and starts nothing.
        type(login, R.id.login_password, "wrong99");
        login.findViewById(R.id.login_button).performClick();
        waitToast("用户名或密码错误");
        assertTrue(!login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        assertEquals(WelcomeActivity.class, logIn(login, "13744000003", "pass1234").getClass());
        assertEquals(id, prefs().getString("accountId", ""));
        assertEquals("13744000003", prefs().getString("phone", ""));
        // The saved password must decrypt back to exactly what was typed.
        assertEquals("pass1234", DesUntils.decrypt(prefs().getString("password", "")));
        assertEquals("13744000003", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void registerFromLoginThenLogsInByItself() throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, null);
        login.findViewById(R.id.login_register).performClick();
        Activity reg = Screens.next(login);
        assertEquals(RegisterActivity.class, reg.getClass());
        type(reg, R.id.etUsername, "13744000004");
        // Requesting a code makes the Backend create one for this phone, read back below with
        // smsCode.
        reg.findViewById(R.id.verification_code_btn).performClick();
        waitToast("验证码已发送");
        String code = backend.smsCode("13744000004");

        // These toasts are read at once rather than waited for, so each check happens before any
        // request: a seven-digit phone, a four-character code, then mismatched passwords.
        type(reg, R.id.etUsername, "1374400");
        type(reg, R.id.etVerificationCode, code);
        type(reg, R.id.etConfirmPassword, "abc123");
        type(reg, R.id.etConfirmPassword2, "abc123");
        click(reg, "注册");
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etUsername, "13744000004");
        type(reg, R.id.etVerificationCode, code.substring(0, 4));
        click(reg, "注册");
        assertEquals("请输入有效的验证码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etVerificationCode, code);
        type(reg, R.id.etConfirmPassword2, "abc124");
        click(reg, "注册");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts may create the account.
        assertNull(backend.account("13744000004"));

        type(reg, R.id.etConfirmPassword2, "abc123");
        // A valid form registers and then logs in without further input, landing on
        // WelcomeActivity.
        click(reg, "注册");
        assertEquals(WelcomeActivity.class, Screens.next(reg).getClass());
        assertEquals(md5("abc123"), backend.account("13744000004").get("password"));
        assertEquals("13744000004", EMChatManager.getInstance().getCurrentUser());
        assertEquals(backend.account("13744000004").get("accountId"), prefs().getString("accountId", ""));
        assertEquals("abc123", DesUntils.decrypt(prefs().getString("password", "")));
    }

    @Test
    public void registerErrorsAnsweredWithStatus200AreShownAndLogNoOneIn() throws Exception {
        backend.addAccount("13744000013", md5("abc123"));
        RegisterActivity reg = Screens.start(RegisterActivity.class, null);
        type(reg, R.id.etUsername, "13744000013");
        // The next reply on this path is an error that still carries status 200; the app must show
        // its message and not treat it as success.
        backend.nextErrorWith200("/api/user/sendRegisterSms");
        reg.findViewById(R.id.verification_code_btn).performClick();
        waitToast("该手机号已注册");
        type(reg, R.id.etUsername, "13744000014");
        reg.findViewById(R.id.verification_code_btn).performClick();
        waitToast("验证码已发送");
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(reg, R.id.etVerificationCode, "000000".equals(backend.smsCode("13744000014")) ? "111111" : "000000");
        type(reg, R.id.etConfirmPassword, "abc123");
        type(reg, R.id.etConfirmPassword2, "abc123");
        backend.nextErrorWith200("/api/user/register");
        click(reg, "注册");
        waitToast("验证码错误");
        assertNull(backend.account("13744000014"));
        // No screen may follow a failed register.
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() throws Exception {
        backend.addAccount("13744000005", md5("old123"));
        LoginActivity login = Screens.start(LoginActivity.class, null);
        login.findViewById(R.id.login_forget).performClick();
        Activity forget = Screens.next(login);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        type(forget, R.id.etUsername, "13744000005");
        forget.findViewById(R.id.verification_code_btn).performClick();
        waitToast("验证码已发送");
        String code = backend.smsCode("13744000005");

        type(forget, R.id.etVerificationCode, "000000".equals(code) ? "111111" : "000000");
        type(forget, R.id.etConfirmPassword, "new456");
        type(forget, R.id.etConfirmPassword2, "new457");
        // Mismatched passwords are refused at once; after they match, the wrong code fails in the
        // Backend and the old hash stays.
        click(forget, "重置密码");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.etConfirmPassword2, "new456");
        click(forget, "重置密码");
        waitToast("找回密码失败");
        assertEquals(md5("old123"), backend.account("13744000005").get("password"));

        type(forget, R.id.etVerificationCode, code);
        click(forget, "重置密码");
        // A successful reset returns to LoginActivity and finishes the reset screen, and the new
        // password then logs in.
        Activity back = Screens.next(forget);
        assertEquals(LoginActivity.class, back.getClass());
        assertTrue(forget.isFinishing());
        assertEquals(WelcomeActivity.class, logIn((LoginActivity) back, "13744000005", "new456").getClass());
    }

    /** LoginActivity's QQ or WeChat button, then the phone to bind on ThreePartyAccountActivity; answers the next screen. */
    private Activity thirdPartyLogin(int button, int type, String phone) throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, null);
        login.findViewById(button).performClick();
        Activity bind = Screens.next(login);
        assertEquals(ThreePartyAccountActivity.class, bind.getClass());
        // The type extra is 1 for QQ and 2 for WeChat; it also selects which account field must
        // hold the appid.
        assertEquals(type, bind.getIntent().getIntExtra("type", 0));
        // Confirming with an empty phone must be refused before anything else.
        click(bind, "确定");
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.etUsername, phone);
        click(bind, "确定");
        Activity welcome = Screens.next(bind);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertEquals(phone, EMChatManager.getInstance().getCurrentUser());
        assertEquals(backend.account(phone).get("accountId"), prefs().getString("accountId", ""));
        // The appid passed in the intent must be stored on the bound account under that platform's
        // field.
        assertEquals(bind.getIntent().getStringExtra("appid"), backend.account(phone).get(type == 1 ? "qqappid" : "wecahtid"));
        return welcome;
    }

    @Test
    public void qqLoginBindsANewPhoneAndSetsItsPassword() throws Exception {
        Activity welcome = thirdPartyLogin(R.id.login_qq, 1, "13744000006");
        // A phone with no account gets a new one, so the app asks for a password next.
        Activity pwd = Screens.next(welcome);
        assertEquals(ThirdLoginPwdActivity.class, pwd.getClass());
        type(pwd, R.id.etConfirmPassword, "ab12");
        type(pwd, R.id.etConfirmPassword2, "ab12");
        click(pwd, "确定");
        // Four characters breaks the 6-16 length rule.
        assertEquals("密码长度应为6-16位", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.etConfirmPassword, "qq1234");
        type(pwd, R.id.etConfirmPassword2, "qq1234");
        click(pwd, "确定");
        // Setting a valid password opens MainActivity and stores its MD5 hash.
        assertEquals(MainActivity.class, Screens.next(pwd).getClass());
        assertEquals(md5("qq1234"), backend.account("13744000006").get("password"));
    }

    @Test
    public void weChatLoginBindsAnAccountThatHasAPassword() throws Exception {
        backend.addAccount("13744000007", md5("wx1234"));
        Activity welcome = thirdPartyLogin(R.id.login_wechat, 2, "13744000007");
        // An account that already has a password must not be sent to the password screen: wait 1.5
        // seconds of wall-clock time, then check that nothing started and the hash is unchanged.
        long until = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(md5("wx1234"), backend.account("13744000007").get("password"));
    }

    @Test
    public void logOutFromTheProfilePage() throws Exception {
        backend.addAccount("13744000008", md5("out123"));
        // Logging in first fills the chat user and the preferences that the logout must clear.
        logIn(Screens.start(LoginActivity.class, null), "13744000008", "out123");
        Activity main = Screens.start(MainActivity.class, null);
        main.findViewById(R.id.menu_person_info).performClick();
        // The profile menu item switches the main pager to page index 4, where the logout button
        // is found.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.mviewpager)).getCurrentItem());
        click(main, "退出登录");
        Activity login = Screens.next(main);
        assertEquals(LoginActivity.class, login.getClass());
        // Masking checks that both flags are set, whatever other flags the intent carries.
        assertEquals(CLEAR_TASK, login.getIntent().getFlags() & CLEAR_TASK);
        assertTrue(main.isFinishing());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertNull(prefs().getString("accountId", null));
        // Restores isFirstIn, as the startup tests do, before checking what the next launch shows.
        prefs().edit().putBoolean("isFirstIn", false).commit();
        assertEquals(LoginActivity.class, Screens.next(Screens.launch()).getClass()); // the next start asks for the login
    }

    @Test
    public void logOutFromPersonInfoRevokesQqAuthorisation() throws Exception {
        backend.addAccount("13744000009", md5("out123"));
        thirdPartyLogin(R.id.login_qq, 1, "13744000009");
        // A QQ login leaves an access token in umeng's oauth preferences; logging out from
        // PersonInfoActivity must remove it along with phone and accountId.
        SharedPreferences oauth = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_socialize_oauth", Context.MODE_PRIVATE);
        assertTrue(oauth.contains("QQ_access_token"));
        Activity main = Screens.start(MainActivity.class, null);
        main.findViewById(R.id.menu_header).performClick();
        Activity info = Screens.next(main);
        assertEquals(PersonInfoActivity.class, info.getClass());
        click(info, "退出登录");
        Activity login = Screens.next(info);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(CLEAR_TASK, login.getIntent().getFlags() & CLEAR_TASK);
        assertTrue(info.isFinishing());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertNull(prefs().getString("accountId", null));
        assertNull(prefs().getString("phone", null));
        assertTrue(!oauth.contains("QQ_access_token"));
    }

    @Test
    public void mistakesOnTheAccountScreensAreShownAndChangeNothing() throws Exception {
        // Covers an empty phone, an empty password, a code for an already registered phone, a
        // wrong code and a reset for an unknown phone.
        backend.addAccount("13744000010", md5("abc123"));
        LoginActivity login = Screens.start(LoginActivity.class, null);
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, "13744000010");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        RegisterActivity reg = Screens.start(RegisterActivity.class, null);
        type(reg, R.id.etUsername, "13744000010");
        reg.findViewById(R.id.verification_code_btn).performClick();
        waitToast("发送失败");
        // A refused send must leave no code for the phone.
        assertNull(backend.smsCode("13744000010"));
        type(reg, R.id.etUsername, "13744000011");
        reg.findViewById(R.id.verification_code_btn).performClick();
        waitToast("验证码已发送");
        String code = backend.smsCode("13744000011");
        type(reg, R.id.etVerificationCode, "000000".equals(code) ? "111111" : "000000");
        type(reg, R.id.etConfirmPassword, "abc123");
        type(reg, R.id.etConfirmPassword2, "abc123");
        click(reg, "注册");
        waitToast("注册失败");
        assertNull(backend.account("13744000011"));

        ForgetPwdActivity forget = Screens.start(ForgetPwdActivity.class, null);
        type(forget, R.id.etUsername, "13744000012");
        forget.findViewById(R.id.verification_code_btn).performClick();
        // Asking for a reset code for a phone with no account must fail with its toast.
        waitToast("该手机号未注册");
    }
}
