/*
 * Keeps pressure readings in the history table and reads them back by time window and by place.
 * Every write and list load is queued on the shared database executor and returns at once. Lists
 * arrive only through a ResultCallback on that executor's thread, so UI callers must move to the
 * main thread themselves. Writes report nothing back. The two extreme-value getters block on their
 * query, unlike the rest.
 */
package app.core;

import android.content.Context;
import android.text.format.DateUtils;

import com.garteno.barometerplus.data.AppDatabase;

import java.util.List;

/**
 * The pressure history: stores readings in the history table of AppDatabase and loads them back.
 * Writes and loads run on AppDatabase.databaseWriteExecutor; a load hands its list (PressureReading,
 * oldest first) to the callback on that thread. getMaxPressure / getMinPressure query at once, so
 * callers run them on the executor themselves.
 */
public class ChartStatistics {

    /**
     * Process-wide database, obtained once; every DAO call of this object goes through it.
     */
    private final AppDatabase database;

    public ChartStatistics(Context context) {
        this.database = AppDatabase.getInstance(context);
    }

    public void insertReading(final PressureReading reading) {
        AppDatabase.databaseWriteExecutor.execute(() -> database.historyDao().insert(reading));
    }

    /**
     * Readings taken at or after sinceMillis.
     */
    public void loadReadings(final ResultCallback callback, final long sinceMillis) {
        // The callback runs on the executor thread, never on the caller's thread.
        AppDatabase.databaseWriteExecutor.execute(() -> callback.onResult(database.historyDao().getSince(sinceMillis)));
    }

    /**
     * Readings taken at or after sinceMillis and stored with the given place.
     */
    public void loadReadingsForPlace(final ResultCallback callback, final long sinceMillis, final String placeName) {
        AppDatabase.databaseWriteExecutor.execute(() -> callback.onResult(database.historyDao().getForLocationSince(sinceMillis, placeName)));
    }

    /**
     * Every reading, newest first.
     */
    public void loadAll(final ResultCallback callback) {
        AppDatabase.databaseWriteExecutor.execute(() -> callback.onResult(database.historyDao().getAll()));
    }

    /**
     * Removes one reading; the history list's long-press delete.
     */
    public void deleteReading(final long id) {
        AppDatabase.databaseWriteExecutor.execute(() -> database.historyDao().deleteById(id));
    }

    public void clearHistory() {
        AppDatabase.databaseWriteExecutor.execute(() -> database.historyDao().deleteAll());
    }

    /**
     * Highest pressure of the last given hours, 0 when there is none.
     */
    public float getMaxPressure(int hours) {
        // The window starts at now minus the hours in milliseconds: 24 hours gives now -
        // 86,400,000 ms, and the int-times-long product is computed as a long.
        PressureReading highest = database.historyDao().getHighestSince(System.currentTimeMillis() - hours * DateUtils.HOUR_IN_MILLIS);
        // A missing row and a row without pressure both fall back to 0, so 0 cannot be told apart
        // from no data.
        return highest == null || highest.getPressure() == null ? 0f : highest.getPressure();
    }

    /**
     * Lowest pressure of the last given hours, 0 when there is none.
     */
    public float getMinPressure(int hours) {
        PressureReading lowest = database.historyDao().getLowestSince(System.currentTimeMillis() - hours * DateUtils.HOUR_IN_MILLIS);
        return lowest == null || lowest.getPressure() == null ? 0f : lowest.getPressure();
    }
}
