/*
 * Opens HistoryActivity after readings have been stored through HistoryFixtures, waits for its
 * load with HistoryFixtures.settle, and then lays out the RecyclerView by hand so rows can be read
 * by position. Unit, altimeter, elevation and my-area preferences are committed before launch,
 * because the screen reads them when it loads. The tests check the sea-level correction of the
 * shown values, that a long-press delete leaves the remaining row's value unchanged, and the
 * progress spinner's visibility.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.garteno.barometerplus.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.HistoryDatabase;
import app.core.HistoryFixtures;
import app.core.Place2;
import app.core.PressureReading;

/** The history list screen, opened as the main screen's drawer opens it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * settle runs before the layout pass, so the adapter already holds the loaded rows when the
     * list is measured.
     */
    private RecyclerView open(Intent intent) throws Exception {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        HistoryFixtures.settle();
        return laidOut(activity.binding.recyclerView);
    }

    /**
     * The list has no parent window, so a 480x800 layout gives the layout manager room to bind the
     * first rows.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * findViewByPosition returns null for rows that were not laid out, so callers lay the list out
     * first.
     */
    private static String shown(RecyclerView list, int row) {
        return ((TextView) list.getLayoutManager().findViewByPosition(row).findViewById(R.id.tvPressure)).getText().toString();
    }

    @Test
    public void seaLevelReadingsShowInTheChosenUnitAndKeepTheirValuesWhenALongPressDeletesOne() throws Exception {
        // Unit "1" is the one shown as inHg, and with the altimeter setting on, readings are shown
        // at sea level from the 300 m elevation.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sett_pressure_units", "1")
                .putBoolean("sett_altimeter_setting", true).putString("sett_elevation", "300").commit();
        // The second argument is minutes before now and the third a place name or null, so the
        // 1000 hPa reading, stored 60 minutes ago, is the newer one.
        HistoryFixtures.store(1013.25f, 120, null);
        HistoryFixtures.store(1000f, 60, null);
        // Opened with the widget action and pressure extra, as a widget launch would be; the rows
        // still come from the stored readings.
        RecyclerView list = open(new Intent(context, HistoryActivity.class)
                .setAction(context.getString(R.string.update_widget_intent))
                .putExtra(".widget.BaroWidgetService.pressure", 1005f));
        assertEquals(2, list.getAdapter().getItemCount());
        // newest first, at sea level from the 300 m elevation: 1000 hPa -> 1036.33 hPa = 30.603 inHg
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("30.603", shown(list, 0));
        assertEquals(context.getString(R.string.inhg), ((TextView) newest.findViewById(R.id.tvUnit)).getText().toString());

        // The long press opens a confirmation dialog, and its positive button deletes the row.
        newest.performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HistoryFixtures.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        // the row left keeps its value: 1013.25 hPa -> 1050.06 hPa = 31.008 inHg (not converted twice)
        assertEquals("31.008", shown(laidOut(list), 0));
        // The stored reading is still 1013.25 hPa, so the sea-level correction was applied for
        // display only.
        List stored = HistoryFixtures.storedReadings();
        assertEquals(1, stored.size());
        assertEquals(1013.25f, ((PressureReading) stored.get(0)).getPressure(), 0.001f);
    }

    @Test
    public void inMyAreaAReadingStoredAtASavedPlaceShowsThatPlacesCorrection() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sett_pressure_units", "0")
                .putBoolean("sett_altimeter_setting", true).putString("sett_elevation", "300")
                .putBoolean("sett_my_area", true).commit();
        // The saved place's altitude of 800 m, set separately, is what the correction below uses.
        Place2 cabin = new Place2(0, "Cabin", 47.4, 11.0, 500);
        cabin.setAltitude(800);
        HistoryDatabase.getInstance(context).insertPlace(cabin);
        // The reading carries the place name, which links it to that place's altitude in my-area
        // mode.
        HistoryFixtures.store(921.4f, 60, "Cabin");
        // the place's 800 m, not the 300 m elevation setting (954.88)
        assertEquals("1013.95", shown(open(new Intent(context, HistoryActivity.class)), 0));
    }

    @Test
    public void aLaterLoadShowsTheSpinnerAgain() throws Exception {
        // No readings are stored here; settle lets the empty load finish so the spinner starts out
        // hidden.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        HistoryFixtures.settle();
        // The first child of the spinner container is the view whose visibility the load changes.
        assertEquals(View.GONE, activity.progressSpinner.getChildAt(0).getVisibility());
        activity.showProgressSpinner();
        assertEquals(View.VISIBLE, activity.progressSpinner.getChildAt(0).getVisibility());
    }
}
