/*
 * Runs the onboarding intro, made of five slides with text from string resources and raw assets on
 * one background color. On API 29 and up it asks for coarse and fine location, and on API 33 and
 * up for notifications, through the library's permission helper with both marked as not required.
 * Done and Skip both call setShowIntro(true) and finish. Only Done also sends a result bundle to
 * MainActivity the next time it starts.
 */
package com.garteno.barometerplus.view.impl;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garteno.barometerplus.R;
import com.github.appintro.AppIntro2;
import com.github.appintro.AppIntroFragment;

import app.core.AppSettings;

public class DefaultIntroActivity extends AppIntro2 {

    /**
     * Created in onCreate. The null checks in onDonePressed and onSkipPressed cover a press before
     * it is set.
     */
    public AppSettings introSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        introSettings = new AppSettings(this);

        // Add Slide 1
        addSlide(AppIntroFragment.createInstance(
                getString(R.string.intro_page1_title),
                getString(R.string.intro_page1_desc),
                R.raw.p1,
                R.color.intro_background
        ));

        // Add Slide 2
        addSlide(AppIntroFragment.createInstance(
                getString(R.string.intro_page2_title),
                getString(R.string.intro_page2_desc),
                R.raw.p2,
                R.color.intro_background
        ));

        // Add Slide 3
        addSlide(AppIntroFragment.createInstance(
                getString(R.string.intro_page3_title),
                getString(R.string.intro_page3_desc),
                R.raw.p3,
                R.color.intro_background
        ));

        // Add Slide 4
        addSlide(AppIntroFragment.createInstance(
                getString(R.string.intro_page4_title),
                getString(R.string.intro_page4_desc),
                R.raw.p4,
                R.color.intro_background
        ));

        // Add Slide 5
        addSlide(AppIntroFragment.createInstance(
                getString(R.string.intro_page5_title),
                getString(R.string.intro_page5_desc),
                R.raw.p5,
                R.color.intro_background
        ));

        // Show the Skip button.
        setSkipButtonEnabled(true);

        // Keep immersive mode off.
        setImmersive(false);

        // Display location permissions dialog
        if (Build.VERSION.SDK_INT >= 29) {
            // Location is attached to slide 1 and notifications to slide 3. Passing false means
            // the user can move on without granting either permission.
            askForPermissions(
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    1, false);
        }
        // Display notification permissions dialog
        if (Build.VERSION.SDK_INT >= 33) {
            askForPermissions(
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    3, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Save intro shown flag to prefs
        if (introSettings != null) introSettings.setShowIntro(true);
        // The bundle holds 112 under "bundleKey". It is handed over through postToMainScreen
        // instead of an activity result, because finish() follows at once.
        Bundle result = new Bundle();
        result.putInt("bundleKey", 112);
        postToMainScreen(result);
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Save intro shown flag to prefs
        if (introSettings != null) introSettings.setShowIntro(true);
        // Skip records the same flag as Done but posts no result, so MainActivity receives nothing
        // under "requestKey".
        finish();
    }

    /**
     * Denied or disabled permissions are ignored, and the intro goes on without asking again.
     */
    @Override
    public void onUserDeniedPermission(String permissionName) {
    }

    @Override
    public void onUserDisabledPermission(String permissionName) {
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    @Override
    public void onNextPressed(Fragment currentFragment) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * MainActivity listens for "requestKey" on its own fragment manager, not on this activity's: the
     * result is set there when the main screen starts again once this intro has finished.
     */
    public final void postToMainScreen(final Bundle result) {
        final Application application = getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Activities that are not MainActivity are ignored, so the listener stays
                // registered until a MainActivity starts.
                if (activity instanceof MainActivity) {
                    // The listener unregisters itself before setting the result, so the bundle is
                    // delivered only once, to the first MainActivity that starts.
                    application.unregisterActivityLifecycleCallbacks(this);
                    ((MainActivity) activity).getSupportFragmentManager().setFragmentResult("requestKey", result);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
