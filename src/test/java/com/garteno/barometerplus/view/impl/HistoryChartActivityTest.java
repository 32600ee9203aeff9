/*
 * Loads stored readings into HistoryChartActivity, then reads the plotted entry count, the chart's
 * viewport scale and the min/max text after each range change. The CSV export is driven end to
 * end: a content URI is registered with an in-memory stream, the export menu starts a
 * create-document request, and the result delivered back makes the activity write to that stream.
 * The second test checks that the keep-screen-on flag is set while the export is pending and
 * cleared on cancel, and that a later load shows the spinner again.
 */
package com.garteno.barometerplus.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.garteno.barometerplus.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.core.HistoryFixtures;

/** The chart screen's range, default zoom, min/max line and CSV export. */
@RunWith(RobolectricTestRunner.class)
public class HistoryChartActivityTest {

    /**
     * Counts the entries of the first data set, which holds the plotted readings.
     */
    private static int plotted(HistoryChartActivity activity) {
        return activity.chartData.getDataSets().get(0).getEntries().size();
    }

    @Test
    public void chartShowsTheChosenRangeAndExportsTheReadingsAsCsv() throws Exception {
        // ten readings in the last 12 hours (the default range), one 20 hours ago
        for (int i = 0; i < 10; i++) {
            // Stored 30, 90, … 570 minutes ago with values 1000 to 1009, all inside 12 hours.
            HistoryFixtures.store(1000f + i, 30 + i * 60, null);
        }
        HistoryFixtures.store(990f, 20 * 60, null);
        HistoryChartActivity activity = Robolectric.buildActivity(HistoryChartActivity.class).setup().get();
        HistoryFixtures.settle();

        assertEquals(10, plotted(activity));
        // no saved zoom: about seven points per screen width
        assertEquals(10 / 7f, activity.binding.chart.getViewPortHandler().getScaleX(), 0.001f);
        assertEquals("Max: 1009.0 / Min: 1000.0", activity.binding.minMaxText.getText().toString());

        // 24 hours (spinner position 3) takes in the older reading
        activity.binding.rangeSpinner.setSelection(3);
        HistoryFixtures.settle();
        // The reading from 20 hours ago is added, making 11 entries and lowering the minimum to
        // 990.0.
        assertEquals(11, plotted(activity));
        assertEquals("Max: 1009.0 / Min: 990.0", activity.binding.minMaxText.getText().toString());

        Uri uri = Uri.parse("content://com.garteno.barometerplus.test/history.csv");
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        // The shadow content resolver returns this stream when the activity opens the URI for
        // writing, so the CSV can be read back.
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, csv);
        shadowOf(activity).clickMenuItem(R.id.export_menu);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        // The activity starts the document picker with request code 100, and receiveResult below
        // answers that same request.
        assertEquals(100, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        HistoryFixtures.settle();

        // One header line plus the eleven readings of the 24 hour range, which is still selected,
        // gives 12 lines.
        String[] lines = csv.toString("UTF-8").trim().split("\n");
        assertEquals(12, lines.length);
        assertTrue(lines[0].contains("Date"));
        // Values are written in quotes, so the quotes are part of the match.
        assertTrue(csv.toString("UTF-8").contains("\"990.0\""));
        assertTrue(csv.toString("UTF-8").contains("\"1009.0\""));
    }

    @Test
    public void aCancelledExportLetsTheScreenSleepAndALaterLoadShowsTheSpinner() throws Exception {
        HistoryChartActivity activity = Robolectric.buildActivity(HistoryChartActivity.class).setup().get();
        HistoryFixtures.settle();
        shadowOf(activity).clickMenuItem(R.id.export_menu);
        // The flag is set as soon as the picker is started, before any result comes back.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data clears the flag again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        assertEquals(View.GONE, activity.progressSpinner.getChildAt(0).getVisibility());
        activity.showProgressSpinner();
        assertEquals(View.VISIBLE, activity.progressSpinner.getChildAt(0).getVisibility());
    }
}
