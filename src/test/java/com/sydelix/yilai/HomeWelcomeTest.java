/*
 * Tests of the step after login, plus the login helpers the other tests build on. login adds the
 * backend account when missing, fills LoginActivity and follows it to WelcomeActivity; enter then
 * types a demand, taps search and follows the welcome screen to MainActivity. The tests check that
 * help shows on the first run only, that the server's tips load, scroll and open the chat when
 * tapped, and what the screen does without a network.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.yilai.activity.LoginActivity;
import com.sydelix.yilai.activity.WelcomeActivity;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.utils.MD5;
import com.sydelix.yilai.view.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Welcome screen after login: help dialog once, the tips from the server, a tip or a typed demand opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class HomeWelcomeTest {
    @Before
    public void setUp() {
        Screens.begin();
    }

    /** Waits until the activity starts cls, then starts it as Android would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first activity started
        // since the last read must be cls, or the assertion fails.
        Screens.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // setup() takes the new activity through create, start and resume with the intent that was
        // started.
        return Robolectric.buildActivity(cls, started[0]).setup();
    }

    /** Registers the phone on the backend, logs in through LoginActivity and returns the welcome screen. */
    static ActivityController<WelcomeActivity> login(String phone) {
        // The account is added only when absent, so one phone can log in twice, as the first test
        // does; the backend keeps the MD5 digest while the password field gets plain text.
        if (Backend.start().account(phone) == null) {
            Backend.start().addAccount(phone, MD5.getMessageDigest("pw123456".getBytes()));
        }
        Activity login = Screens.start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("pw123456");
        login.findViewById(R.id.login_button).performClick();
        return follow(login, WelcomeActivity.class);
    }

    /** Logs in, types the demand on the welcome screen and taps search: the chat (MainActivity) shows. */
    static MainActivity enter(String phone, String demand) {
        ActivityController<WelcomeActivity> welcome = login(phone);
        ((EditText) welcome.get().findViewById(R.id.etUsername)).setText(demand);
        welcome.get().findViewById(R.id.user_search).performClick();
        MainActivity main = follow(welcome.get(), MainActivity.class).get();
        // Tapping search must also finish the welcome screen.
        assertTrue(welcome.get().isFinishing());
        welcome.destroy(); // as Android does after finish(): stops the tip scroller
        return main;
    }

    static long helpDialogs() {
        // Counts every PromptDialog Robolectric records as shown, dismissed ones included.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PromptDialog).count();
    }

    @Test
    public void welcomeShowsHelpOnceAndATappedTipOpensTheChat() {
        ActivityController<WelcomeActivity> first = login("13800005001");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromptDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screens.waitFor(() -> YiLaiApplication.getInstance().getGroupId() != null); // made on a thread of its own
        // The first welcome screen is closed only once the group id exists, then destroyed as
        // enter() does.
        first.get().finish();
        first.destroy();

        WelcomeActivity welcome = login("13800005001").get();
        // On the second login of the same phone the count is still the single dialog from the
        // first.
        assertEquals("help shows on the first run only", 1, helpDialogs());
        ListView tips = welcome.findViewById(R.id.listview_country);
        // More than one row is needed because row 1 is tapped below.
        Screens.waitFor(() -> tips.getChildCount() > 1);
        assertTrue(Screens.text(welcome).contains("帮我订一张明天上午去上海的高铁票"));
        int top = tips.getChildAt(0).getTop();
        Screens.waitFor(() -> tips.getChildAt(0).getTop() != top); // the tips scroll by themselves

        // Each tip row is itself a TextView; the tapped tip's text must become the chat's first
        // message.
        String tip = ((TextView) tips.getChildAt(1)).getText().toString();
        tips.getChildAt(1).performClick();
        follow(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
        assertEquals(tip, HomeChatTest.firstMessage());
    }

    @Test
    public void typedDemandOpensTheChatAndNoNetworkShowsTheToast() {
        enter("13800005002", "帮我预约明天上午的洗车");
        assertEquals("帮我预约明天上午的洗车", HomeChatTest.firstMessage());

        // With no active network, a new welcome screen shows the network toast and its tip list
        // stays empty.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WelcomeActivity offline = Screens.start(WelcomeActivity.class, null);
        assertEquals(offline.getString(R.string.network_isnot_available), ShadowToast.getTextOfLatestToast());
        Screens.waitFor(() -> true);
        assertEquals(0, ((ListView) offline.findViewById(R.id.listview_country)).getCount());
    }
}
