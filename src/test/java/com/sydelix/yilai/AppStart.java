package com.sydelix.yilai;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The README's start command: runs the backend stand-in on 127.0.0.1, launches the manifest's launcher
 * activity under Robolectric, runs the main looper and prints the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Start the backend before launching so the first screen's requests have a server to
        // answer them.
        Backend.start();
        Activity screen = Screens.launch();
        System.out.println("== " + screen.getClass().getSimpleName() + " (backend " + Backend.start().url() + ")");
        System.out.println(Screens.text(screen));
        // Follow to the screen the launcher activity starts next and print that one too.
        screen = Screens.next(screen);
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println(Screens.text(screen));
    }
}
