/*
 * Runs ChartStatistics against a fresh database for every test and waits on its asynchronous work
 * through two helpers. flush drains the shared write executor, and load wraps a callback-based
 * query in a latch. Writes are flushed one at a time so that ids follow insertion order, and
 * single-value queries are submitted to the executor and awaited with get().
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import com.garteno.barometerplus.data.AppDatabase;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartStatisticsTest {

    private ChartStatistics statistics;
    /**
     * Captured once per test; every reading's time is an offset from it, so the since-queries
     * below have stable edges.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void openFreshDatabase() throws Exception {
        // Closes the static database singletons left by earlier tests, so each test starts empty.
        HistoryFixtures.closeStores();
        statistics = new ChartStatistics(RuntimeEnvironment.getApplication());
    }

    /** Returns once every task queued before it on the four-thread executor has finished. */
    public static void flush() throws Exception {
        // Five parties: four pool tasks plus this thread. The barrier trips only when all four
        // threads are blocked in these tasks, which they reach only after the work queued ahead of
        // them is done.
        CyclicBarrier barrier = new CyclicBarrier(5);
        for (int i = 0; i < 4; i++) {
            AppDatabase.databaseWriteExecutor.execute(() -> {
                try {
                    // Failures are swallowed here; a barrier that never trips ends with the
                    // caller's await throwing after 10 s.
                    barrier.await(10, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
            });
        }
        barrier.await(10, TimeUnit.SECONDS);
    }

    /** Runs one asynchronous load and waits for the list its callback receives. */
    static List load(Consumer<ResultCallback> loader) throws Exception {
        // Flushes first so the query sees every write queued before it.
        flush();
        // The one-slot array lets the lambda hand the list back.
        List[] result = new List[1];
        CountDownLatch done = new CountDownLatch(1);
        loader.accept(results -> {
            result[0] = results;
            done.countDown();
        });
        // Fails the test if no callback arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    /** Stores one reading and waits for it: the pool runs queued inserts side by side, and _id gives the order. */
    private void insert(PressureReading reading) throws Exception {
        statistics.insertReading(reading);
        flush();
    }

    private PressureReading reading(float pressure, int hoursAgo) {
        long time = now - hoursAgo * DateUtils.HOUR_IN_MILLIS;
        return new PressureReading(pressure, time, time);
    }

    /** Every read named its _id and loc_id columns "" and threw; now the rows come back whole. */
    @Test
    public void readingsLoadBackSinceATimeAndForAPlace() throws Exception {
        PressureReading home = reading(1001.5f, 2);
        home.setPlaceName("Home");
        home.setLatitude(48.1);
        home.setLongitude(11.5);
        insert(reading(990f, 10));
        insert(home);
        insert(reading(1012.25f, 1));

        // Since 3 h ago: the 10-hour-old reading is left out, and the other two come back oldest
        // first.
        List since = load(cb -> statistics.loadReadings(cb, now - 3 * DateUtils.HOUR_IN_MILLIS));
        assertEquals(2, since.size());
        PressureReading first = (PressureReading) since.get(0);
        assertEquals(1001.5f, first.getPressure(), 0f);
        assertEquals(now - 2 * DateUtils.HOUR_IN_MILLIS, first.getTimestamp());
        assertEquals("Home", first.getPlaceName());
        assertEquals(48.1, first.getLatitude(), 0);
        assertTrue(first.getId() > 0);
        assertEquals(1012.25f, ((PressureReading) since.get(1)).getPressure(), 0f);
        // A reading stored without a place reads back null.
        assertNull(((PressureReading) since.get(1)).getPlaceName());

        List atHome = load(cb -> statistics.loadReadingsForPlace(cb, now - 3 * DateUtils.HOUR_IN_MILLIS, "Home"));
        assertEquals(1, atHome.size());
        assertEquals(first.getId(), ((PressureReading) atHome.get(0)).getId());
    }

    @Test
    public void minMaxOfTheRangeThenDeleteAndClear() throws Exception {
        insert(reading(1030f, 30));
        insert(reading(1005f, 5));
        insert(reading(1020f, 2));
        insert(reading(998f, 1));
        // Over 6 h only the readings 5, 2 and 1 h old count, so max is 1020 and min 998; over 48 h
        // the 30-hour-old 1030 is included.
        assertEquals(1020f, AppDatabase.databaseWriteExecutor.submit(() -> statistics.getMaxPressure(6)).get(), 0f);
        assertEquals(998f, AppDatabase.databaseWriteExecutor.submit(() -> statistics.getMinPressure(6)).get(), 0f);
        assertEquals(1030f, AppDatabase.databaseWriteExecutor.submit(() -> statistics.getMaxPressure(48)).get(), 0f);

        // loadAll returns newest first, so index 0 is the 1-hour-old 998.
        List all = load(statistics::loadAll);
        assertEquals(4, all.size());
        PressureReading newest = (PressureReading) all.get(0);
        assertEquals(998f, newest.getPressure(), 0f);
        statistics.deleteReading(newest.getId());
        flush();
        // With 998 gone, the 6-hour minimum is 1005.
        assertEquals(1005f, AppDatabase.databaseWriteExecutor.submit(() -> statistics.getMinPressure(6)).get(), 0f);

        statistics.clearHistory();
        assertEquals(0, load(statistics::loadAll).size());
        // An empty table yields 0 for the max.
        assertEquals(0f, AppDatabase.databaseWriteExecutor.submit(() -> statistics.getMaxPressure(48)).get(), 0f);
    }
}
