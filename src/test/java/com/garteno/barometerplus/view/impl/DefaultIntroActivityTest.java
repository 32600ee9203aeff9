/*
 * Exercises the intro screen's Done and Skip buttons, which are found by their visible labels in
 * the window's view tree, and checks through AppSettings that each one sets the show-intro flag
 * and finishes the activity. The second test registers a fragment result listener on a
 * MainActivity, then pauses and stops it. It completes an intro and resumes the main screen, so
 * the held result is delivered to the listener. ExitInterceptingRunner records the main screen's
 * exit, so the test process keeps running.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garteno.barometerplus.ExitInterceptingRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.AppSettings;

/**
 * Done (after paging through the five slides) and skip both mark the intro shown and close it;
 * done's result reaches the main screen (which runs behind its refused signature check, exit recorded).
 */
@RunWith(ExitInterceptingRunner.class)
public class DefaultIntroActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search for the first Button whose text equals the label; it returns null when
     * there is none, so a missing label fails as a NullPointerException at the click.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void doneAndSkipMarkTheIntroShownAndFinish() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        DefaultIntroActivity intro = Robolectric.buildActivity(DefaultIntroActivity.class).setup().get();
        View root = intro.getWindow().getDecorView();
        // Four Next clicks move from the first slide to the fifth, where Done is pressed.
        for (int slide = 1; slide < 5; slide++) button(root, "Next").performClick();
        // Paging alone leaves the flag unset, so the change seen after Done comes only from Done.
        assertFalse(new AppSettings(app).isShowIntro());
        button(root, "Done").performClick();
        assertTrue(new AppSettings(app).isShowIntro());
        assertTrue(intro.isFinishing());

        // The flag is reset so the Skip case starts from the same state as the Done case.
        new AppSettings(app).setShowIntro(false);
        DefaultIntroActivity skipped = Robolectric.buildActivity(DefaultIntroActivity.class).setup().get();
        button(skipped.getWindow().getDecorView(), "Skip").performClick();
        assertTrue(new AppSettings(app).isShowIntro());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void doneResultReachesTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int[] received = {0};
        // The listener is bound to the main activity's lifecycle, so it receives a result only
        // while that activity is started.
        main.get().getSupportFragmentManager().setFragmentResultListener("requestKey", main.get(),
                (key, bundle) -> received[0] = bundle.getInt("bundleKey"));
        // Stopping the main screen first means the intro's result is held until start and resume
        // below.
        main.pause().stop();
        // onDonePressed is called directly with a null argument instead of clicking through the
        // slides.
        Robolectric.buildActivity(DefaultIntroActivity.class).setup().get().onDonePressed(null);
        main.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // 112 is the int the listener copied out of bundleKey, proving the intro's result reached
        // the main screen.
        assertEquals(112, received[0]);
    }
}
