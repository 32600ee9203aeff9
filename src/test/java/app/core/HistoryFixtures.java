/*
 * Helpers for screen tests that need stored history. They write and read through the App's own
 * ChartStatistics and reuse ChartStatisticsTest.flush and load to wait for the database executor.
 * settle extends that wait to the main looper, and closeStores resets the static databases between
 * tests.
 */
package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.format.DateUtils;

import org.robolectric.RuntimeEnvironment;

import com.garteno.barometerplus.App;
import com.garteno.barometerplus.data.AppDatabase;

import java.util.List;

/** Test support for the history screens: readings stored through the app's ChartStatistics. */
public final class HistoryFixtures {

    private HistoryFixtures() {
    }

    public static ChartStatistics statistics() {
        return ((App) RuntimeEnvironment.getApplication()).getChartStatistics();
    }

    /** Stores a reading taken the given minutes ago, at the given place (or none), and waits for it. */
    public static void store(float hPa, long minutesAgo, String place) throws Exception {
        // minutesAgo is converted with MINUTE_IN_MILLIS; place may be null for a reading without a
        // place.
        long time = System.currentTimeMillis() - minutesAgo * DateUtils.MINUTE_IN_MILLIS;
        PressureReading reading = new PressureReading(hPa, time, time);
        reading.setPlaceName(place);
        statistics().insertReading(reading);
        ChartStatisticsTest.flush();
    }

    public static List storedReadings() throws Exception {
        return ChartStatisticsTest.load(callback -> statistics().loadAll(callback));
    }

    /** Lets loads on the database executor and what they post to the main thread run out. */
    public static void settle() throws Exception {
        // Three rounds cover a load whose main-thread result starts another load; deeper chains
        // would need more rounds.
        for (int i = 0; i < 3; i++) {
            ChartStatisticsTest.flush();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Closes the stores that outlive a test's application (static singletons). */
    public static void closeStores() throws Exception {
        // Lets pending tasks finish before the databases close under them.
        ChartStatisticsTest.flush();
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            // Nulling the field makes the next access open a new database.
            AppDatabase.instance = null;
        }
        if (HistoryDatabase.instance != null) {
            HistoryDatabase.instance.close();
            HistoryDatabase.instance = null;
        }
    }
}
