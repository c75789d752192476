/*
 * Robolectric tests of the profile page in MainActivity and PersonInfoActivity, run against an
 * in-process Backend: level and score display, the avatar set from camera and gallery, nickname
 * and email edits, the login password change, and the pay password being set, changed and reset by
 * SMS code. login creates a fresh account on the backend and copies its fields into the default
 * shared preferences, and each test calls it before starting any screen. Child screens go through
 * open and back, which share two static maps keyed by activity so that a result reaches the parent
 * and the child's lifecycle is ended. The static helpers are package-visible so other tests can
 * reuse them.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.*;

import com.sydelix.yilai.activity.*;
import com.sydelix.yilai.utils.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile, avatar, nickname, email and passwords; the helpers of ProfileExtrasTest. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The backend handle for the current test. up sets it and login sets it again, and tests read
     * and change account maps through it directly.
     */
    static Backend be;
    /**
     * Running offset for login's phone numbers. It only grows within a JVM, so consecutive logins
     * try different numbers.
     */
    private static long seq;
    /**
     * Controller of each screen started by open, kept so that back can pause, stop and destroy
     * that screen.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    /**
     * Request code each screen was started with, filled by open and removed by back.
     */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    @Before
    public void up() {
        // Runs before each test; Screens.begin also advances the looper clock further than for the
        // previous test.
        be = Screens.begin();
    }

    /** A new account (login password abc123) and the prefs LoginActivity fills for it; returns the phone. */
    static String login(String payPwd) {
        be = Backend.start();
        String phone;
        // seq grows by 7 plus nanoTime mod 13 each try, and its value mod 10000 gives the last
        // four digits; for example, seq 12 gives 13807100012. The loop retries while the backend
        // already has that number.
        do phone = String.format("1380710%04d", (seq += 7 + System.nanoTime() % 13) % 10000); while (be.account(phone) != null);
        // The backend keeps the MD5 of the password, which is also what changedLoginPasswordLogsIn
        // later expects after a change.
        be.addAccount(phone, md5("abc123"));
        Map<String, Object> acc = be.account(phone);
        // With a null payPwd, the account keeps whatever pay password addAccount gave it.
        if (payPwd != null) acc.put("payPassword", md5(payPwd));
        SharedPreferences.Editor e = prefs().edit();
        for (String f : new String[]{"accountId", "phone", "email", "photo", "nickName", "homeAddress", "companyAddress", "payPassword"})
            e.putString(f, (String) acc.get(f));
        // commit writes synchronously, so a screen started right after sees these prefs. The level
        // key is spelled as the test writes it elsewhere.
        e.putString("levedl", "1").commit();
        return phone;
    }

    static String md5(String s) {
        // Hashes with the app's own MD5 helper so that expected values match what the app stores,
        // using the platform default charset for the bytes.
        return MD5.getMessageDigest(s.getBytes());
    }

    static SharedPreferences prefs() {
        // The default preferences of the Robolectric application, the same store the screens read.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        // Moves the main looper clock one second before every click. Repeated clicks on a button
        // in one test are therefore a second apart, and work due by then runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    static String toast() {
        // Text of the latest toast since the last ShadowToast.reset, or null if there is none.
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        Screens.waitFor(() -> text.equals(toast()));
    }

    /** Waits until the screen starts another one and starts that one as Android would. */
    static Activity open(Activity from) throws Exception {
        // Waits on the for-result queue, because the callers' screens start their children with a
        // request code.
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        // Takes the same start off the plain started-activity queue, so a later read of that queue
        // does not see it again.
        shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // setup runs create, start and resume with the recorded intent, as a real start would.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(
                started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup();
        screens.put(c.get(), c);
        requestCodes.put(c.get(), started.requestCode);
        return c.get();
    }

    /** Waits until the child finishes; as Android, hands its result back only to a request code >= 0. */
    static void back(Activity parent, Activity child) {
        Screens.waitFor(child::isFinishing);
        // A screen started through plain startActivity is recorded with request code -1 and gets
        // no result. The child must have come from open, or there is no code to remove.
        if (requestCodes.remove(child) >= 0)
            shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Ends the child's lifecycle through the controller kept by open, and drops it from the
        // map.
        screens.remove(child).pause().stop().destroy();
    }

    /** MainActivity on its profile page (menu row 4). */
    static Activity main() {
        // A null intent starts MainActivity as if it had been launched bare.
        Activity main = Screens.start(MainActivity.class, null);
        main.findViewById(R.id.menu_person_info).performClick();
        return main;
    }

    @Test
    public void profileShowsPrefsAndServerLevel() throws Exception {
        String phone = login(null);
        // The server level score of 3000 is expected to show icon_level_2, and the score of 120
        // appears in the menu.
        be.account(phone).put("levedl_score", 3000);
        be.account(phone).put("score", 120);
        Activity main = main();
        ImageView level = main.findViewById(R.id.start_level);
        // The level is filled in after a server answer, so the test polls instead of asserting at
        // once.
        Screens.waitFor(() -> level.getDrawable() != null);
        assertEquals(R.drawable.icon_level_2, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertEquals("积分 120", text(main, R.id.menu_score));
        String shown = Screens.text(main);
        // Screens.text lists the visible texts in view order, so this checks both the values and
        // their order. Without nickname or email prefs, placeholders are shown.
        assertTrue(shown, shown.contains("个人资料\n暂无昵称\n修改昵称\n手机号\n" + phone + "\n邮箱\n暂无\n"));
        assertEquals(0x7f020140, shadowOf(((ImageView) main.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());

        // A new PersonInfoActivity reads these prefs when it is created; a level of "3" is
        // expected to become three stars.
        prefs().edit().putString("nickName", "小易").putString("email", "yi@lai.cn").putString("levedl", "3")
                .putString("homeAddress", "东城路1号").putString("companyAddress", "西城路2号").commit();
        Activity info = Screens.start(PersonInfoActivity.class, null);
        shown = Screens.text(info);
        assertTrue(shown, shown.startsWith("个人资料\n小易\n东城路1号\n昵称\n小易\n手机号\n" + phone + "\n邮箱\nyi@lai.cn\n"));
        assertTrue(shown.contains("公司地址\n西城路2号\n退出登录"));
        assertEquals(3, ((RatingBar) info.findViewById(R.id.pay_price)).getNumStars());
        assertEquals(0x7f020137, shadowOf(((ImageView) info.findViewById(R.id.back_Btn)).getDrawable()).getCreatedFromResId());
    }

    /** The device's media provider: a camera request with a file Uri asks it to scan the file. */
    public static class Media extends ContentProvider {
        /**
         * Answers any method by wrapping arg as a file Uri under EXTRA_STREAM; method and extras
         * are ignored.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void png(File file, int size) throws Exception {
        // Writes a blank square PNG. Its side length lets uploaded recognise which image the
        // avatar loaded.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        Files.write(file.toPath(), out.toByteArray());
    }

    /** Waits until the server holds the photo and the avatar shows it, loaded from its URL. */
    static void uploaded(String phone, ImageView avatar, int size) {
        // The width check tells the new image from one loaded earlier; for example, 6 after the
        // 8-pixel camera image.
        Screens.waitFor(() -> !"".equals(be.account(phone).get("photo")) && avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == size);
        // After the upload, the prefs must hold the same photo value as the server.
        assertEquals(be.account(phone).get("photo"), prefs().getString("photo", ""));
    }

    @Test
    public void avatarFromCameraOnMainAndFromGalleryOnPersonInfo() throws Exception {
        String phone = login(null);
        // Registers Media under the authority "media", which is MediaStore's, so the app's call
        // reaches it.
        Robolectric.buildContentProvider(Media.class).create("media");
        Activity main = main();
        main.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // Writes the image to the EXTRA_OUTPUT file, as a camera app would before returning.
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 8);
        // A camera that wrote to EXTRA_OUTPUT returns no data intent, so null is passed.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        uploaded(phone, main.findViewById(R.id.avatar), 8);
        ImageView menuAvatar = main.findViewById(R.id.menu_avatar);
        Screens.waitFor(() -> menuAvatar.getDrawable() instanceof BitmapDrawable);

        // Clearing the server photo makes uploaded wait for this second upload rather than the
        // first.
        be.account(phone).put("photo", "");
        Activity info = Screens.start(PersonInfoActivity.class, null);
        // On PersonInfoActivity, the view with id back_Btn opens the photo dialog.
        info.findViewById(R.id.back_Btn).performClick();
        File picked = new File(info.getCacheDir(), "picked.png");
        png(picked, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.video_icon).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        // The gallery result carries the picked image as the data Uri.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        uploaded(phone, info.findViewById(R.id.back_Btn), 6);
        // PersonInfoActivity sets RESULT_OK after the photo changes.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void nicknameAndEmailAreSavedAndShownBack() throws Exception {
        String phone = login(null);
        Activity main = main();
        main.findViewById(R.id.rl_nickname).performClick();
        Activity nick = open(main);
        // A nickname of only spaces is rejected like an empty one.
        type(nick, R.id.et_input_nickname, "  ");
        click(nick, R.id.btn_confirm);
        assertEquals("昵称不能为空", toast());
        type(nick, R.id.et_input_nickname, "易来小王");
        click(nick, R.id.btn_confirm);
        // back hands the nickname screen's result to main, which then shows the new name in the
        // profile and the menu.
        back(main, nick);
        assertEquals("易来小王", be.account(phone).get("nickName"));
        assertEquals("易来小王", text(main, R.id.tv_nickname_top));
        assertEquals("易来小王", text(main, R.id.menu_name));

        main.findViewById(R.id.rl_email).performClick();
        Activity email = open(main);
        // An address without a dot after the @ is rejected.
        type(email, R.id.et_input_email, "wang@yilai");
        click(email, R.id.btn_confirm);
        assertEquals("请验证输入的邮箱地址", toast());
        type(email, R.id.et_input_email, "wang@yilai.cn");
        click(email, R.id.btn_confirm);
        back(main, email);
        assertEquals("wang@yilai.cn", be.account(phone).get("email"));
        assertEquals("wang@yilai.cn", text(main, R.id.tv_email));

        // the menu header opens PersonInfoActivity; a nickname changed there reaches the menu
        main.findViewById(R.id.menu_header).performClick();
        Activity info = open(main);
        // PersonInfoActivity shows the email in the view with id yilai_youhuijuan.
        assertEquals("wang@yilai.cn", text(info, R.id.yilai_youhuijuan));
        // Clicking order_time opens the nickname screen from PersonInfoActivity.
        info.findViewById(R.id.order_time).performClick();
        nick = open(info);
        type(nick, R.id.et_input_nickname, "王先生");
        click(nick, R.id.btn_confirm);
        back(info, nick);
        assertEquals("王先生", be.account(phone).get("nickName"));
        assertEquals("王先生", text(info, R.id.product_content));
        // Clicking name finishes PersonInfoActivity, and back then hands its result to main.
        info.findViewById(R.id.name).performClick();
        back(main, info);
        assertEquals("王先生", text(main, R.id.menu_name));
    }

    private static void fill(Activity a, String old, String pwd, String confirm) {
        // Fills old, new and confirm fields and clicks confirm, for both the login and pay
        // password change screens.
        type(a, R.id.et_old_pwd, old);
        type(a, R.id.et_new_pwd, pwd);
        type(a, R.id.et_confirm_pwd, confirm);
        click(a, R.id.btn_change_pwd_confirm);
    }

    @Test
    public void changedLoginPasswordLogsIn() throws Exception {
        String phone = login(null);
        Activity main = main();
        main.findViewById(R.id.rl_change_pwd).performClick();
        Activity change = open(main);
        assertTrue(change instanceof ChangePwdActivity);
        fill(change, "abc123", "new1", "new1");
        // "new1" has 4 characters, below the 6-16 range.
        assertEquals("请输入6-16位密码", toast());
        fill(change, "abc123", "newpass1", "newpass2");
        assertEquals("两次密码输入不一致", toast());
        fill(change, "wrong12", "newpass1", "newpass1");
        // The old password is checked by the server, so its toast arrives asynchronously.
        waitToast("原密码错误");

        fill(change, "abc123", "newpass1", "newpass1");
        Activity relogin = open(change);
        assertTrue(relogin instanceof LoginActivity);
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // On success the app opens LoginActivity in a new, cleared task.
        assertEquals(task, relogin.getIntent().getFlags() & task);
        assertEquals(md5("newpass1"), be.account(phone).get("password"));
        type(relogin, R.id.login_phone, phone);
        type(relogin, R.id.login_password, "newpass1");
        click(relogin, R.id.login_button);
        // Logging in with the new password must go on to WelcomeActivity.
        assertTrue(open(relogin) instanceof WelcomeActivity);
    }

    private static Activity payRow() throws Exception {
        // Each call starts a new MainActivity, so the pay row opens the screen that fits the
        // account's current pay password state.
        Activity main = main();
        main.findViewById(R.id.rl_pay_change_pwd).performClick();
        return open(main);
    }

    @Test
    public void payPasswordIsSetChangedAndFoundBySms() throws Exception {
        String phone = login(null);
        // Without a pay password, the row opens the set-password screen.
        Activity set = payRow();
        // Five digits fail the six-digit rule before any request is sent.
        type(set, R.id.et_pwd, "12345");
        click(set, R.id.btn_set_pay_pwd_confirm);
        assertEquals("请输入6位数字支付密码", toast());
        type(set, R.id.et_pwd, "123456");
        type(set, R.id.et_confirm_pwd, "123457");
        click(set, R.id.btn_set_pay_pwd_confirm);
        assertEquals("两次输入的密码不一致", toast());
        type(set, R.id.et_confirm_pwd, "123456");
        click(set, R.id.btn_set_pay_pwd_confirm);
        Screens.waitFor(set::isFinishing);
        assertEquals(md5("123456"), be.account(phone).get("payPassword"));
        assertEquals(md5("123456"), prefs().getString("payPassword", ""));

        Activity change = payRow();
        // Once a pay password is set, the same row opens ChangePayPwdActivity.
        assertTrue(change instanceof ChangePayPwdActivity);
        fill(change, "000000", "654321", "654321");
        waitToast("原支付密码错误");
        fill(change, "123456", "654321", "654321");
        Screens.waitFor(change::isFinishing);
        assertEquals(md5("654321"), be.account(phone).get("payPassword"));

        change = payRow();
        change.findViewById(R.id.tv_rember_pwd).performClick();
        Activity find = open(change);
        assertEquals(phone, text(find, R.id.tv_number_text));
        ((TextView) find.findViewById(R.id.tv_number_text)).setText(""); // as for an account with no phone
        find.findViewById(R.id.tv_yzm_btn).performClick();
        // The backend reports this error with HTTP status 200, and the app must still show a
        // failure.
        waitToast("发送失败"); // the error comes with status 200
        ((TextView) find.findViewById(R.id.tv_number_text)).setText(phone);
        find.findViewById(R.id.tv_yzm_btn).performClick();
        Screens.waitFor(() -> be.smsCode(phone) != null && "发送成功".equals(toast()));
        // Picks a code that is sure to differ from the real one, so the reset fails.
        type(find, R.id.ed_yzm_text, be.smsCode(phone).equals("000000") ? "000001" : "000000");
        type(find, R.id.ed_paypass_text_1, "111111");
        type(find, R.id.ed_paypass_text_2, "111111");
        click(find, R.id.btn_change_pwd_confirm);
        waitToast("修改失败");
        be.nextErrorWith200("/api/info/resetPayPassword"); // the error code now comes in a status-200 answer
        // Clearing toasts makes the wait below see only the toast from this second attempt.
        ShadowToast.reset();
        click(find, R.id.btn_change_pwd_confirm);
        Screens.waitFor(() -> toast() != null);
        assertEquals("修改失败", toast());
        // A failed reset leaves the screen open.
        assertFalse(find.isFinishing());
        type(find, R.id.ed_yzm_text, be.smsCode(phone));
        click(find, R.id.btn_change_pwd_confirm);
        // find's result goes to the change screen, which is expected to close.
        back(change, find);
        assertEquals(md5("111111"), be.account(phone).get("payPassword"));
        assertEquals(md5("111111"), prefs().getString("payPassword", ""));
        assertTrue("the change screen closes after the pay password is found", change.isFinishing());

        change = payRow();
        fill(change, "654321", "222222", "222222");
        // After the SMS reset to 111111, the earlier 654321 is no longer accepted.
        waitToast("原支付密码错误");
        fill(change, "111111", "222222", "222222");
        Screens.waitFor(change::isFinishing);
        assertEquals(md5("222222"), be.account(phone).get("payPassword"));
    }
}
