/*
 * Robolectric test of a first launch: the launcher screen moves on to GuideActivity and finishes,
 * and the guide's start button stores isFirstIn as false and opens LoginActivity.
 */
package com.sydelix.yilai;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.sydelix.yilai.activity.GuideActivity;
import com.sydelix.yilai.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsTheGuideThenLogin() throws Exception {
        // Starts the backend before any screen runs; a plain launch uses no other set-up from
        // Screens.begin.
        Backend.start();
        Activity splash = Screens.launch();
        Activity guide = Screens.next(splash);
        assertTrue(guide instanceof GuideActivity);
        assertTrue(splash.isFinishing());

        guide.findViewById(R.id.guide_start).performClick();
        // true is the default here, so false proves the flag was actually written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("isFirstIn", true));
        assertEquals(LoginActivity.class, Screens.next(guide).getClass());
    }
}
