/*
 * Opens HistoryGraphFragment either through MainActivity's chart menu or by showing it on a plain
 * AppCompatActivity host, then checks the plotted entry count, the max/min text, the per-place
 * radio buttons and the range spinner. setUp clears the exit property recorded by
 * ExitInterceptingRunner and marks the intro as shown, so the main screen does not start it.
 * Places and readings are written through HistoryDatabase and HistoryFixtures before the dialog
 * opens, and settle waits for each load before the chart is read. The last test has no assertion
 * and passes only if a location failure arriving after dismissal is handled without throwing.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.garteno.barometerplus.App;
import com.garteno.barometerplus.ExitInterceptingRunner;
import com.garteno.barometerplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.core.HistoryDatabase;
import app.core.HistoryFixtures;
import app.core.HistoryGraphFragment;
import app.core.Place2;

/** The history graph dialog, opened from the main screen's chart menu (behind the refused signature check). */
@RunWith(ExitInterceptingRunner.class)
public class HistoryGraphDialogTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Cleared so a value recorded by an earlier test is not left behind.
        System.clearProperty(ExitInterceptingRunner.PROPERTY);
        // With this flag set, the main screen does not open the intro, as MainActivityTest's
        // first-run test shows.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.settings_key_show_intro), true).commit();
    }

    private static HistoryGraphFragment openFromMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.chart_menu);
        HistoryFixtures.settle();
        // The lookup returns null if the menu did not add the dialog; the tag is the same one used
        // on the plain host below.
        return (HistoryGraphFragment) activity.getSupportFragmentManager().findFragmentByTag("GRAPH_FRAGMENT_TAG");
    }

    private static int plotted(HistoryGraphFragment graph) {
        return graph.chartData.getDataSets().get(0).getEntries().size();
    }

    @Test
    public void graphShowsTheRangeWithItsMaxAndMinAndOneSavedPlaceOnRequest() throws Exception {
        ((App) context).getAppSettings().setMyArea(true);
        // Places are saved in my-area mode so the dialog can offer one radio button per place.
        HistoryDatabase.getInstance(context).insertPlace(new Place2(0, "Home", 48.1, 11.6, 500));
        HistoryDatabase.getInstance(context).insertPlace(new Place2(0, "Cabin", 47.4, 11.0, 500));
        // Stored 30, 90, 150 and 1200 minutes ago; only the 1200-minute reading falls outside 12
        // hours, leaving three.
        HistoryFixtures.store(1005f, 30, "Cabin");
        HistoryFixtures.store(1020f, 90, "Home");
        HistoryFixtures.store(1001f, 150, null);
        HistoryFixtures.store(995f, 20 * 60, "Cabin");
        HistoryGraphFragment graph = openFromMainScreen();
        // all places, the saved range (12 hours by default)
        assertEquals(3, plotted(graph));
        // the main screen behind the refused check is finishing, so the dialog posts no view update:
        // the max / min text of the same range shows on a host that stays
        androidx.appcompat.app.AppCompatActivity host =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        HistoryGraphFragment shown = new HistoryGraphFragment();
        shown.setArguments(new android.os.Bundle());
        shown.show(host.getSupportFragmentManager(), "GRAPH_FRAGMENT_TAG");
        HistoryFixtures.settle();
        // Max 1020.0 and min 1001.0 come from the three readings in range: 1005, 1020 and 1001.
        assertEquals("Max: 1020.0 / Min: 1001.0", shown.binding.minMaxText.getText().toString());

        // The button under this id must carry the Cabin label.
        RadioButton cabin = graph.rootView.findViewById(R.id.place_code_id_4);
        assertEquals("Cabin", cabin.getText().toString());
        cabin.performClick();
        HistoryFixtures.settle();
        // Only the 30-minute Cabin reading is inside the range, so choosing Cabin leaves one
        // entry.
        assertEquals(1, plotted(graph));
    }

    @Test
    public void aRangeChangeInMyAreaModeLoadsTheNewRange() throws Exception {
        ((App) context).getAppSettings().setMyArea(true);
        // Stored 30 minutes and 20 hours ago, so 12 hours holds one reading and 24 hours holds
        // both.
        HistoryFixtures.store(1005f, 30, null);
        HistoryFixtures.store(1001f, 20 * 60, null);
        HistoryGraphFragment graph = openFromMainScreen();
        assertEquals(1, plotted(graph));
        // 24 hours (spinner position 3)
        graph.binding.rangeSpinner.setSelection(3);
        HistoryFixtures.settle();
        assertEquals(2, plotted(graph));
    }

    @Test
    public void aLocationAnswerAfterTheDialogClosedIsIgnored() throws Exception {
        // With the fine location permission granted, the dialog asks for the device location when
        // it is shown.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((App) context).getAppSettings().setMyArea(true);
        HistoryDatabase.getInstance(context).insertPlace(new Place2(0, "Home", 48.1, 11.6, 500));
        androidx.appcompat.app.AppCompatActivity host =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        HistoryGraphFragment graph = new HistoryGraphFragment();
        graph.setArguments(new android.os.Bundle());
        graph.show(host.getSupportFragmentManager(), "GRAPH_FRAGMENT_TAG");
        // the dialog asks for the device location, then is closed before the answer comes
        shadowOf(Looper.getMainLooper()).idle();
        graph.dismiss();
        // Runs the dismissal right away, so the fragment is detached before any location answer
        // arrives.
        host.getSupportFragmentManager().executePendingTransactions();
        // the location services (absent here) answer with a failure a moment later
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
