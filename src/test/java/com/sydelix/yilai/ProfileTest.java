package com.sydelix.yilai;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sydelix.yilai.activity.EmailActivity;
import com.sydelix.yilai.activity.NicknameActivity;
import com.sydelix.yilai.activity.PersonInfoActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile: what it shows, the avatar, nickname and email. Also the helpers of the other Profile*Test. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    static Backend be;
    private static long seq;

    @Before
    public void up() {
        be = Backend.start();
    }

    /** A new account (login password abc123) and the prefs LoginActivity fills for it; returns the phone. */
    static String login(String payPwd) {
        be = Backend.start();
        String phone;
        do phone = String.format("1380710%04d", (seq += 7 + System.nanoTime() % 13) % 10000); while (be.account(phone) != null);
        be.addAccount(phone, MD5.getMessageDigest("abc123".getBytes()));
        Map<String, Object> acc = be.account(phone);
        if (payPwd != null) acc.put("payPassword", MD5.getMessageDigest(payPwd.getBytes()));
        SharedPreferences.Editor e = prefs().edit();
        for (String f : new String[]{"accountId", "phone", "email", "photo", "nickName", "homeAddress", "companyAddress", "payPassword"})
            e.putString(f, (String) acc.get(f));
        e.putString("levedl", "1").commit();
        return phone;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Lets the double-click guard pass the next click. */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        tick();
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** Waits until the screen starts another one and starts that one as Android would. */
    static Activity open(Activity from) throws Exception {
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(
                started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup();
        screens.put(c.get(), c);
        requestCodes.put(c.get(), started.requestCode);
        return c.get();
    }

    /** Waits until the child finishes; as Android, hands its result back only to a request code >= 0. */
    static void back(Activity parent, Activity child) {
        Screens.waitFor(child::isFinishing);
        if (requestCodes.remove(child) >= 0)
            shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        screens.remove(child).pause().stop().destroy();
    }

    static Activity main() {
        Activity main = Screens.start(MainActivity.class, null);
        main.findViewById(R.id.menu_person_info).performClick();
        return main;
    }

    @Test
    public void profileShowsPrefsAndServerLevel() throws Exception {
        String phone = login(null);
        be.account(phone).put("levedl_score", 3000);
        be.account(phone).put("score", 120);
        Activity main = main();
        ImageView level = main.findViewById(R.id.start_level);
        Screens.waitFor(() -> level.getDrawable() != null);
        assertEquals(R.drawable.icon_level_2, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertEquals("积分 120", text(main, R.id.menu_score));
        String shown = Screens.text(main);
        assertTrue(shown, shown.contains("个人资料\n暂无昵称\n修改昵称\n手机号\n" + phone + "\n邮箱\n暂无\n"));
        assertTrue(shown.contains("支付密码\n请输入支付密码"));
        assertEquals(0x7f020140, shadowOf(((ImageView) main.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.back_Btn).getVisibility());

        prefs().edit().putString("nickName", "小易").putString("email", "yi@lai.cn").putString("levedl", "3")
                .putString("homeAddress", "东城路1号").putString("companyAddress", "西城路2号").commit();
        Activity info = Screens.start(PersonInfoActivity.class, null);
        shown = Screens.text(info);
        assertTrue(shown, shown.startsWith("个人资料\n小易\n东城路1号\n昵称\n小易\n手机号\n" + phone + "\n邮箱\nyi@lai.cn\n"));
        assertTrue(shown.contains("公司地址\n西城路2号\n退出登录"));
        assertEquals(3, ((RatingBar) info.findViewById(R.id.pay_price)).getNumStars());
        assertEquals(0x7f020137, shadowOf(((ImageView) info.findViewById(R.id.back_Btn)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, info.findViewById(R.id.avatar).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.name).getVisibility());
    }

    /** Stands in for the device's media provider, which a camera request with a file Uri asks to scan it. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void uploaded(String phone, ImageView avatar, int size) {
        Screens.waitFor(() -> !"".equals(be.account(phone).get("photo")) && avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == size);
        assertEquals(be.account(phone).get("photo"), prefs().getString("photo", ""));
    }

    @Test
    public void avatarFromCameraOnMainAndFromGalleryOnPersonInfo() throws Exception {
        String phone = login(null);
        Robolectric.buildContentProvider(Media.class).create("media");
        Activity main = main();
        main.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png(8));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        uploaded(phone, main.findViewById(R.id.avatar), 8);
        ImageView menuAvatar = main.findViewById(R.id.menu_avatar);
        Screens.waitFor(() -> menuAvatar.getDrawable() instanceof BitmapDrawable);

        be.account(phone).put("photo", "");
        Activity info = Screens.start(PersonInfoActivity.class, null);
        info.findViewById(R.id.back_Btn).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        File picked = new File(info.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png(6));
        chooser.findViewById(R.id.video_icon).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        uploaded(phone, info.findViewById(R.id.back_Btn), 6);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void nicknameAndEmailAreSavedAndShownBack() throws Exception {
        String phone = login(null);
        Activity main = main();
        main.findViewById(R.id.rl_nickname).performClick();
        Activity nick = open(main);
        assertTrue(nick instanceof NicknameActivity);
        type(nick, R.id.et_input_nickname, "  ");
        click(nick, R.id.btn_confirm);
        assertEquals("昵称不能为空", toast());
        assertFalse(nick.isFinishing());
        type(nick, R.id.et_input_nickname, "易来小王");
        click(nick, R.id.btn_confirm);
        back(main, nick);
        assertEquals("易来小王", be.account(phone).get("nickName"));
        assertEquals("易来小王", prefs().getString("nickName", ""));
        assertEquals("易来小王", text(main, R.id.tv_nickname_top));
        assertEquals("易来小王", text(main, R.id.menu_name));

        Activity info = Screens.start(PersonInfoActivity.class, null);
        info.findViewById(R.id.product_price).performClick();
        Activity email = open(info);
        assertTrue(email instanceof EmailActivity);
        type(email, R.id.et_input_email, "wang@yilai");
        click(email, R.id.btn_confirm);
        assertEquals("请验证输入的邮箱地址", toast());
        type(email, R.id.et_input_email, "wang@yilai.cn");
        click(email, R.id.btn_confirm);
        back(info, email);
        assertEquals("wang@yilai.cn", be.account(phone).get("email"));
        assertEquals("wang@yilai.cn", text(info, R.id.yilai_youhuijuan));
        assertEquals("wang@yilai.cn", Screens.start(MainActivity.class, null).<TextView>findViewById(R.id.tv_email).getText().toString());
    }
}
