/*
 * Supplies the concrete Room database behind AppDatabase. It tells Room how to create, validate,
 * wipe and open the single history table at schema version 3, and it hands out the data access
 * object. createOpenHelper wires a delegate into RoomOpenHelper, which creates the tables in a
 * fresh file, runs the Migration objects on an older one, and checks the result against the
 * expected columns. Registered callbacks, such as AppDatabase's creation callback, are forwarded
 * from onCreate, onOpen and dropAllTables. clearAllTables empties the table and compacts the file.
 */
package com.garteno.barometerplus.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.HistoryDao;
import app.core.HistoryQueries;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {

  // Volatile, so the lazily built DAO is visible to threads that read it in historyDao() without
  // taking the lock.
  public volatile HistoryQueries historyDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 3 is the target that the Migration chain in AppDatabase must reach, so a file at
    // version 1 or 2 is upgraded one step at a time.
    final RoomOpenHelper.Delegate _delegate = new RoomOpenHelper.Delegate(3) {
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any Migration touches the file.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only when Room rebuilds the schema destructively, which loses every stored row; the
        // callbacks are told after the drop.
        _db.execSQL("DROP TABLE IF EXISTS `history`");
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, declared type, whether it is NOT NULL, and its
        // position in the primary key; only _id has position 1, and all eight other columns have
        // 0.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(9);
        _columnsHistory.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsHistory.put("result", new TableInfo.Column("result", "REAL", false, 0, null, 1));
        _columnsHistory.put("time_created", new TableInfo.Column("time_created", "INTEGER", false, 0, null, 1));
        _columnsHistory.put("time_tested", new TableInfo.Column("time_tested", "INTEGER", false, 0, null, 1));
        _columnsHistory.put("loc_id", new TableInfo.Column("loc_id", "TEXT", false, 0, null, 1));
        _columnsHistory.put("lat", new TableInfo.Column("lat", "REAL", false, 0, null, 1));
        _columnsHistory.put("lng", new TableInfo.Column("lng", "REAL", false, 0, null, 1));
        _columnsHistory.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsHistory.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysHistory = new HashSet<>(0);
        final HashSet _indicesHistory = new HashSet<>(0);
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "history");
        // The comparison goes by column name, so the different column orders in createAllTables
        // and MIGRATION_2_3 do not matter. A type or key mismatch returns false with both
        // descriptions, and Room then refuses to use the database.
        if (! _infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "history(com.garteno.barometerplus.data.model.PressureData).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A fresh install gets the version 3 schema directly here, without running any Migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`_id` INTEGER, `result` REAL, `time_created` INTEGER, `time_tested` INTEGER, `loc_id` TEXT, `lat` REAL, `lng` REAL, `type` TEXT, `note` TEXT, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash. It must stay identical to the first hash passed to
        // RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eee10dcddde38bf4d58db0e98768e76d')");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }
    };
    // The first hash must match the one written into room_master_table; Room also accepts the
    // second hash when it checks an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, _delegate, "eee10dcddde38bf4d58db0e98768e76d", "e141a6bf4a13d41d462404236199df91");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only history is observed, with no shadow tables or views, so queries that watch history are
    // notified after it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even if the delete fails. The checkpoint folds the
      // write-ahead log into the main file, and VACUUM is skipped while an outer transaction is
      // open because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    // No automatic migrations exist. Every upgrade path goes through the Migration objects
    // in AppDatabase.
    return new ArrayList<>();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends Object>>();
  }

  @Override
  public Map getRequiredTypeConverters() {
    final HashMap<Class<? extends Object>, List<Class<? extends Object>>> _typeConvertersMap = new HashMap<Class<? extends Object>, List<Class<? extends Object>>>();
    // Lists the converters that HistoryDao reports as required, keyed by the DAO interface, so
    // Room can check that they were supplied.
    _typeConvertersMap.put(HistoryQueries.class, HistoryDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public HistoryQueries historyDao() {
    // The first read avoids locking once the DAO exists, and the second check inside the lock
    // keeps two racing threads from each creating one.
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDao(this);
        }
        return historyDao;
      }
    }
  }
}
