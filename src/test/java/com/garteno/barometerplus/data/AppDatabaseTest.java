package com.garteno.barometerplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.core.PressureReading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.HistoryFixtures;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /** A version-1 file (history without loc_id/lat/lng) opens through 1→2→3 and passes Room's schema check. */
    @Test
    public void versionOneHistoryMigratesToThree() throws Exception {
        HistoryFixtures.closeStores();
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("barometerplus.db"), null);
        old.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, time_created INTEGER, "
                + "time_tested INTEGER, type TEXT, result REAL, note TEXT)");
        old.execSQL("INSERT INTO history (time_created, time_tested, type, result, note) VALUES (1000, 2000, 'p', 1009.5, 'n')");
        old.setVersion(1);
        old.close();

        AppDatabase db = AppDatabase.getInstance(app);
        List rows = AppDatabase.databaseWriteExecutor.submit(() -> db.historyDao().getAll()).get();
        assertEquals(1, rows.size());
        PressureReading row = (PressureReading) rows.get(0);
        assertEquals(1009.5f, row.getPressure(), 0f);
        assertEquals(1000L, row.getTimestamp());
        assertEquals((Long) 2000L, row.timeTested);
        assertEquals("p", row.getType());
        assertEquals("n", row.getNote());
        assertNull(row.getPlaceName());
        assertNull(row.getLatitude());

        PressureReading placed = new PressureReading(1011f, 3000, 3000);
        placed.setPlaceName("Home");
        AppDatabase.databaseWriteExecutor.submit(() -> db.historyDao().insert(placed)).get();
        assertEquals(1, AppDatabase.databaseWriteExecutor.submit(() -> db.historyDao().getForLocationSince(0, "Home")).get().size());

        // the import/export tasks start from clearAllTables
        AppDatabase.databaseWriteExecutor.submit(db::clearAllTables).get();
        assertEquals(0, AppDatabase.databaseWriteExecutor.submit(() -> db.historyDao().getAll()).get().size());
    }
}
