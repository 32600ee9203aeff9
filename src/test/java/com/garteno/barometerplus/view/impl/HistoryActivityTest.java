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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.HistoryFixtures;
import app.core.PressureReading;

/** J12: the history list screen, opened as the main screen's drawer opens it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeStores() throws Exception {
        HistoryFixtures.closeStores();
    }

    @Test
    public void j12_readingsShowInTheChosenUnitAndALongPressDeletesOne() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sett_pressure_units", "1").commit();
        HistoryFixtures.store(1013.25f, 120, null);
        HistoryFixtures.store(1000f, 60, null);
        Intent intent = new Intent(context, HistoryActivity.class)
                .setAction(context.getString(R.string.update_widget_intent))
                .putExtra(".widget.BaroWidgetService.pressure", 1005f);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        HistoryFixtures.settle();

        RecyclerView list = activity.binding.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // newest first; 1000 hPa = 29.530 inHg
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("29.530", ((TextView) newest.findViewById(R.id.tvPressure)).getText().toString());
        assertEquals(context.getString(R.string.inhg), ((TextView) newest.findViewById(R.id.tvUnit)).getText().toString());

        newest.performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HistoryFixtures.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        List stored = HistoryFixtures.storedReadings();
        assertEquals(1, stored.size());
        assertEquals(1013.25f, ((PressureReading) stored.get(0)).getPressure(), 0.001f);
    }
}
