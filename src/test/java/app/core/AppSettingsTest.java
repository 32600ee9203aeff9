/*
 * Checks AppSettings' paid flags and interval defaults across two instances on one Context, so
 * every value read back must come from storage rather than from the first object.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Paid flags start off and live in the encrypted store: a later AppSettings (new key derivation)
     * reads back what an earlier one wrote, and no plain "LICENSELK" appears. The interval defaults
     * are indices into the resource arrays: widget 11 -> 900 s, QNH 0 -> 15 min.
     */
    @Test
    public void paidFlagsAndIntervalIndices() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings first = new AppSettings(context);
        assertFalse(first.isLicensed() || first.isPlatinumEdition() || first.isPreInterval() || first.isCustomRule());
        first.setLicensed(true);

        // A second instance derives its key anew, so this read only passes if the derivation is
        // repeatable.
        AppSettings second = new AppSettings(context);
        assertTrue(second.isLicensed());
        assertFalse(second.isPlatinumEdition());
        // Reads the raw prefs under the plain key; true there would mean the flag had been written
        // in the clear.
        assertFalse(second.prefs.getBoolean("LICENSELK", false));
        // 900 s and 15 min both equal 900 000 ms.
        assertEquals(900_000L, second.getWidgetIntervalMillis());
        assertEquals(900_000L, second.getQnhAutoIntervalMillis());
    }
}
