/*
 * Robolectric tests of MainActivity as a whole: how often the help dialog shows, the sliding
 * menu's user header and rows, how a profile edit reaches the menu, a recreated screen, and the
 * exit on two back presses. Each test reaches MainActivity through the login helpers of
 * HomeWelcomeTest or the chat helper of HomeChatTest. Some set fields on the backend account
 * before logging in, so the menu has values to show.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.ChatServer;
import com.sydelix.yilai.activity.NicknameActivity;
import com.sydelix.yilai.activity.PersonInfoActivity;
import com.sydelix.yilai.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Map;

import backend.Backend;

import static com.sydelix.yilai.HomeChatTest.chat;
import static com.sydelix.yilai.HomeChatTest.group;
import static com.sydelix.yilai.HomeWelcomeTest.enter;
import static com.sydelix.yilai.HomeWelcomeTest.follow;
import static com.sydelix.yilai.HomeWelcomeTest.helpDialogs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main shell: help once, the left menu (user, rows, header) and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainTest {
    @Before
    public void setUp() {
        Screens.begin();
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    static String menuText(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void menuShowsTheUserAndEachRowShowsItsPage() {
        Backend b = Backend.start();
        // The account is stored with the MD5 digest of the password that login types; the fields
        // put on it next are what the menu header reads.
        b.addAccount("13800005201", com.sydelix.yilai.utils.MD5.getMessageDigest("pw123456".getBytes()));
        Map<String, Object> account = b.account("13800005201");
        account.put("nickName", "小易");
        account.put("levedl_score", 6000);
        account.put("photo", b.url() + "/help/logo.png");
        MainActivity main = enter("13800005201", "");
        assertEquals(2, helpDialogs()); // the welcome help, then the main one
        assertEquals("小易", menuText(main, R.id.menu_name));
        // A level score of 6000 must show as three stars.
        assertEquals("★ 3", menuText(main, R.id.menu_level));
        ImageView avatar = main.findViewById(R.id.menu_avatar);
        // The avatar is fetched from the backend URL asynchronously, so the test waits for a
        // drawable.
        Screens.waitFor(() -> avatar.getDrawable() != null);

        ViewPager pager = main.findViewById(R.id.mviewpager);
        // rows and pages pair by index: menu_order goes to page 1, and menu_home, last, back to
        // page 0. Each pass opens the menu first, and a row tap must both switch the page and
        // close the menu.
        int[] rows = {R.id.menu_order, R.id.menu_coupon, R.id.menu_about, R.id.menu_person_info, R.id.menu_home};
        int[] pages = {1, 2, 3, 4, 0};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(R.id.home_menu).performClick();
            assertTrue(main.getSlidingMenu().isMenuShowing());
            main.findViewById(rows[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
            assertFalse(main.getSlidingMenu().isMenuShowing());
        }
        // Starting MainActivity again must not raise the count of help dialogs shown so far.
        Screens.start(MainActivity.class, null);
        assertEquals("help shows on the first run only", 2, helpDialogs());
    }

    @Test
    public void menuHeaderOpensTheProfileAndTheMenuShowsTheNewName() {
        MainActivity main = enter("13800005202", "");
        // Without a nickname the menu shows "暂无".
        assertEquals("暂无", menuText(main, R.id.menu_name));
        main.findViewById(R.id.menu_header).performClick();
        Activity person = follow(main, PersonInfoActivity.class).get();
        // order_time is the row of the profile screen that opens NicknameActivity.
        person.findViewById(R.id.order_time).performClick();
        Activity nick = follow(person, NicknameActivity.class).get();
        ((EditText) nick.findViewById(R.id.et_input_nickname)).setText("阿来");
        // Advancing the main looper one second runs what was posted after the text change, before
        // confirm is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nick.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(nick::isFinishing);
        // The nickname result goes back to the profile, and the profile's result on back goes to
        // the main screen, which must then show the new name.
        shadowOf(person).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        person.onBackPressed();
        assertTrue(person.isFinishing());
        shadowOf(main).receiveResult(person.getIntent(), shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        assertEquals("阿来", menuText(main, R.id.menu_name));
    }

    @Test
    public void aRecreatedMainScreenLoadsTheProfileAndShowsTheOrdersPage() {
        MainActivity first = enter("13800005204", "");
        // The second MainActivity reuses the first one's intent and is then recreated, so it loads
        // the profile and orders again from a rebuilt state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().recreate().get();
        main.findViewById(R.id.menu_order).performClick();
        long until = System.currentTimeMillis() + 1500; // the profile and order answers come within it
        Screens.waitFor(() -> System.currentTimeMillis() > until);
        // The account has no orders, so the orders page ends on its empty view.
        assertTrue(main.findViewById(R.id.order_empty).isShown());
    }

    /**
     * MainActivity.exit() ends with System.exit(0), which would end the test JVM: a security manager
     * turns that call into an exception so that what exit() did before it can be checked.
     */
    @Test
    public void backTwiceWithinTwoSecondsRemovesTheWaiterAndExits() throws Exception {
        MainActivity main = chat("13800005203", "");
        String waiter = HomeFragment.userName;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // MainActivity reads the wall clock
        // Clearing the toasts makes the next check see a new one; more than two seconds after the
        // first press, the second counts as a first press again, so the waiter stays and nothing
        // finishes.
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(ChatServer.get().getGroup(group()).getMembers().contains(waiter));
        assertFalse(main.isFinishing());

        SecurityException exited = null;
        // Only checkExit throws; checkPermission is emptied so that everything else runs under the
        // manager, and the finally block removes it whatever happens.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            main.dispatchKeyEvent(back);
        } catch (SecurityException e) {
            exited = e;
        } finally {
            System.setSecurityManager(null);
        }
        // If exit is never reached, exited stays null and this line fails the test; a third press
        // within two seconds must remove the waiter from the group and finish the activity.
        assertEquals("System.exit(0)", exited.getMessage());
        assertFalse(ChatServer.get().getGroup(group()).getMembers().contains(waiter));
        assertTrue(main.isFinishing());
    }
}
