package com.sydelix.yilai;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sydelix.yilai.activity.InviteFriendsActivity;
import com.sydelix.yilai.activity.StarLevelActivity;
import com.sydelix.yilai.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static com.sydelix.yilai.ProfileTest.login;
import static com.sydelix.yilai.ProfileTest.main;
import static com.sydelix.yilai.ProfileTest.open;
import static com.sydelix.yilai.ProfileTest.prefs;
import static com.sydelix.yilai.ProfileTest.text;
import static com.sydelix.yilai.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Star level: scores from getInfo, the help pages, inviting friends for score. */
@RunWith(RobolectricTestRunner.class)
public class ProfileLevelTest {
    private Backend be;

    @Before
    public void up() {
        be = Backend.start();
    }

    /** The page WebActivity loads, as the backend serves it. */
    private static String page(Activity web) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void starLevelShowsScoresOpensHelpAndInvitingAddsScore() throws Exception {
        String phone = login(null);
        be.account(phone).put("levedl_score", 3000);
        be.account(phone).put("score", 120);
        prefs().edit().putString("levedl", "2").commit();
        Activity main = main();
        ImageView level = main.findViewById(R.id.start_level);
        Screens.waitFor(() -> level.getDrawable() != null);
        main.findViewById(R.id.rl_star_level).performClick();
        Activity star = open(main);
        assertTrue(star instanceof StarLevelActivity);
        assertEquals("现有积分:120   历史总积分:3000", text(star, R.id.user_star_level).replace('\u00a0', ' '));
        assertEquals("3000/20000+", text(star, R.id.tv_level_size));
        ProgressBar bar = star.findViewById(R.id.star_progress_bar);
        assertEquals(20000, bar.getMax());
        assertEquals(5300, bar.getProgress());

        star.findViewById(R.id.know_star_level).performClick();
        Activity web = open(star);
        assertTrue(web instanceof WebActivity);
        assertTrue(page(web).contains("星等级"));
        star.findViewById(R.id.level_rhts).performClick();
        assertTrue(page(open(star)).contains("提升"));

        star.findViewById(R.id.invite_friends).performClick();
        Activity invite = open(star);
        assertTrue(invite instanceof InviteFriendsActivity);
        invite.findViewById(R.id.btn_invite_friends).performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        board.findViewById(R.id.share_weixin).performClick();
        Screens.waitFor(() -> "积分+10".equals(toast()));
        assertEquals(130, be.account(phone).get("score"));
        assertEquals(3010, be.account(phone).get("levedl_score"));
    }
}
