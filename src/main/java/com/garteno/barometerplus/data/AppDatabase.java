package com.garteno.barometerplus.data;

import android.content.Context;
import android.database.SQLException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.BaseDatabase;
import app.core.DatabaseFactory;
import app.core.HistoryQueries;
import app.core.SchemaMigration;
import app.core.SqlDatabase;

/**
 * Use Migrations if schema change.
 */
public abstract class AppDatabase extends BaseDatabase {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    public static volatile AppDatabase instance;

    /**
     * Four shared threads, created when the class loads.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    // runs an empty task on the executor when the database is created
    public static BaseDatabase.Callback callback = new BaseDatabase.Callback() {
        @Override
        public void onCreate(SqlDatabase db) {
            super.onCreate(db);
            executor.execute(() -> { });
        }
    };


    /**
     * Migrate from:
     * version 1 - to version 2
     */

    // add nullable columns for location info & store as cols in existing table
    public static final SchemaMigration MIGRATION_1_2 = new SchemaMigration(1, 2) {
        @Override
        public void migrate(SqlDatabase database) {

            // loc_id is added as TEXT and lat and lng as DOUBLE, all nullable so existing rows
            // need no values.
            List<String> newColumns = Arrays.asList("loc_id", "lat", "lng");

            database.beginTransaction();

            for (String column : newColumns) {
                if (column.equals("loc_id")) {
                    database.execSql("ALTER TABLE history ADD COLUMN " + column + " TEXT");
                } else {
                    database.execSql("ALTER TABLE history ADD COLUMN " + column + " DOUBLE");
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
    public static final SchemaMigration MIGRATION_2_3 = new SchemaMigration(2, 3) {
        @Override
        public void migrate(SqlDatabase database) {
            database.beginTransaction();

            try {
                // INSERT ... SELECT * copies by position, so this column list must keep the count
                // and order of history after MIGRATION_1_2.
                database.execSql("CREATE TABLE IF NOT EXISTS historytemp(" +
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
                database.execSql("INSERT INTO historytemp SELECT * FROM history;");

                // rename
                database.execSql("ALTER TABLE history RENAME TO historybak;");       // back up

                database.execSql("ALTER TABLE historytemp RENAME TO history;");

                // The backup is dropped only after both renames have run, so the old data exists
                // until the new table takes its name.
                database.execSql("DROP TABLE IF EXISTS historybak;");

            } catch (SQLException e) {
                e.printStackTrace();
            }

            database.setTransactionSuccessful();
            database.endTransaction();

        }
    };

    public abstract HistoryQueries historyDao();

    /**
     * Uses the application context so the single database never holds a short-lived activity.
     */
    public static AppDatabase getInstance(Context context) {

        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Migrations chain 1→2→3. Opening a version-1 file runs both in order.
                    instance = DatabaseFactory.databaseBuilder(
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
