package com.sydelix.yilai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts screens as the app does and runs the main looper until something holds. */
public class Screens {

    /** Starts the activity that the manifest declares as the launcher. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first launcher match is used; with none, get throws IndexOutOfBoundsException.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    /** Starts the given screen with the intent. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Static, so it survives the per-test reset of the clock.
     */
    private static int tests;

    /**
     * Starts the backend stand-in (before any screen reads Constant) and moves the clock, which each test starts
     * afresh, an hour further on than for the test before, so that a click time that ClickUtils kept from an
     * earlier test never makes a click of this one look like a double click.
     */
    public static Backend begin() {
        Backend backend = Backend.start();
        // The nth test starts n hours on: the first at 1 h, the third at 3 h.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++tests));
        return backend;
    }

    /**
     * Runs the main looper until the condition holds, for at most thirty seconds of real time; its clock moves
     * 100 ms every 10 ms of real time. The looper runs without pause between, because android-async-http 1.4.4
     * holds an answer's callback only weakly once the request is done: a collection before the looper delivers
     * the answer would drop it.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        long tick = 0;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) throw new AssertionError("timed out");
            // At most one 100 ms step per 10 ms of real time; between steps only tasks already due
            // run.
            if (now >= tick) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                tick = now + 10;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
        }
        // Runs the tasks left due once the condition holds, so the caller sees their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one, then starts that one as Android would. */
    public static Activity next(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the start it returns, so each start is handled once.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** The texts that the screen shows, one a line. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
