/*
 * Defines the Room database that holds the history table and hands out one shared instance of it.
 * getInstance builds that instance lazily with the creation callback and both upgrade steps, so
 * Room walks an older file from version 1 to 2 to 3 when it opens it. Callers then reach rows
 * through historyDao. A static executor is available for work off the main thread, and the
 * creation callback posts to it.
 */
package com.garteno.barometerplus.data;

import android.content.Context;
import android.database.SQLException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.core.HistoryQueries;

/**
 * Use Migrations if schema change.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * Volatile, so a thread that skips the lock in getInstance still sees a fully built database
     * once another thread has assigned it.
     */
    public static volatile AppDatabase instance;

    public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(4);

    // runs an empty task on the executor when the database is created
    public static RoomDatabase.Callback callback = new RoomDatabase.Callback() {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            super.onCreate(db);
            databaseWriteExecutor.execute(() -> { });
        }
    };


    /**
     * Migrate from:
     * version 1 - to version 2
     */

    // add nullable columns for location info & store as cols in existing table
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // loc_id becomes TEXT, while lat and lng are declared DOUBLE, which SQLite stores with
            // REAL affinity, matching the REAL columns that version 3 expects.
            List<String> newColumns = Arrays.asList("loc_id", "lat", "lng");

            database.beginTransaction();

            for (String column : newColumns) {
                if (column.equals("loc_id")) {
                    database.execSQL("ALTER TABLE history ADD COLUMN " + column + " TEXT");
                } else {
                    database.execSQL("ALTER TABLE history ADD COLUMN " + column + " DOUBLE");
                }
            }

            database.setTransactionSuccessful();
            database.endTransaction();

        }
    };

    /**
     * Migrate from:
     * version 2 - to version 3
     */
    // rebuild the table with an autoincrement primary key
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.beginTransaction();

            try {
                // The copy below uses SELECT * and so matches columns by position, not by name;
                // history must therefore have these nine columns in this same order. _id gains
                // AUTOINCREMENT, so SQLite does not reuse the ids of deleted rows.
                database.execSQL("CREATE TABLE IF NOT EXISTS historytemp(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        "time_created INTEGER, " +
                        "time_tested INTEGER, " +
                        "type TEXT, " +
                        "result REAL, " +
                        "note TEXT, " +
                        "loc_id TEXT, " +
                        "lat REAL, " +
                        "lng REAL);");

                // copy existing
                database.execSQL("INSERT INTO historytemp SELECT * FROM history;");

                // rename
                database.execSQL("ALTER TABLE history RENAME TO historybak;");       // back up

                // The original is renamed first to free the name history for the rebuilt table,
                // and the backup is dropped only after the swap.
                database.execSQL("ALTER TABLE historytemp RENAME TO history;");

                database.execSQL("DROP TABLE IF EXISTS historybak;");

                // Only a rebuild whose every step ran is committed; a failed one is rolled back.
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            database.endTransaction();

        }
    };

    /**
     * Implemented by AppDatabase_Impl, which creates a single HistoryDao on first use and returns
     * that object on every later call.
     */
    public abstract HistoryQueries historyDao();

    /**
     * Uses double-checked locking: the unsynchronized check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from building two
     * databases. The builder takes the application context rather than the given context, so the
     * singleton is not tied to the caller's context.
     */
    public static AppDatabase getInstance(Context context) {

        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            AppDatabase.class,
                            "barometerplus.db")
                            .addCallback(callback)
                            .addMigrations(
                                    MIGRATION_1_2,
                                    MIGRATION_2_3
                            )
                            .build();
                }
            }
        }

        return instance;
    }

}
