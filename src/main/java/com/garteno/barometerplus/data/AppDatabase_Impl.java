package com.garteno.barometerplus.data;

import androidx.room.InvalidationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.HistoryDao;
import app.core.HistoryQueries;
import app.core.MigrationHelper;
import app.core.OpenDelegate;
import app.core.SqlConnection;
import app.core.SqlUtils;
import app.core.TableSchema;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {

  // Set lazily in historyDao() under a lock; volatile lets the unlocked fast path see a fully
  // constructed object.
  public volatile HistoryQueries historyDao;

  @Override
  public OpenDelegate createOpenDelegate() {
    // Schema version 3 must equal MIGRATION_2_3's target. The first hash must match the one
    // inserted into room_master_table in createAllTables.
    return new OpenDelegate(3, "eee10dcddde38bf4d58db0e98768e76d", "e141a6bf4a13d41d462404236199df91") {
      @Override
      public void onOpen(SqlConnection _db) {
        AppDatabase_Impl.this.initInvalidationTracker(_db);
      }

      @Override
      public void onPostMigrate(SqlConnection _db) {
      }

      @Override
      public void onPreMigrate(SqlConnection _db) {
        // Runs before any SchemaMigration touches the file.
        MigrationHelper.prepare(_db);
      }

      @Override
      public void dropAllTables(SqlConnection _db) {
        SqlUtils.execSql(_db, "DROP TABLE IF EXISTS `history`");
      }

      @Override
      public OpenDelegate.ValidationResult onValidateSchema(SqlConnection _db) {
        // Expected layout of history. Any difference in name, type, nullability or key from the
        // table on disk fails validation.
        final HashMap<String, TableSchema.Column> _columnsHistory = new HashMap<String, TableSchema.Column>(9);
        // _id is the only column with a nonzero fourth argument, matching PRIMARY KEY(`_id`) in
        // createAllTables.
        _columnsHistory.put("_id", new TableSchema.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsHistory.put("result", new TableSchema.Column("result", "REAL", false, 0, null, 1));
        _columnsHistory.put("time_created", new TableSchema.Column("time_created", "INTEGER", false, 0, null, 1));
        _columnsHistory.put("time_tested", new TableSchema.Column("time_tested", "INTEGER", false, 0, null, 1));
        _columnsHistory.put("loc_id", new TableSchema.Column("loc_id", "TEXT", false, 0, null, 1));
        _columnsHistory.put("lat", new TableSchema.Column("lat", "REAL", false, 0, null, 1));
        _columnsHistory.put("lng", new TableSchema.Column("lng", "REAL", false, 0, null, 1));
        _columnsHistory.put("type", new TableSchema.Column("type", "TEXT", false, 0, null, 1));
        _columnsHistory.put("note", new TableSchema.Column("note", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected. Adding one to the table requires adding it here
        // too.
        final HashSet _foreignKeysHistory = new HashSet<>(0);
        final HashSet _indicesHistory = new HashSet<>(0);
        final TableSchema _infoHistory = new TableSchema("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableSchema _existingHistory = TableSchema.read(_db, "history");
        if (! _infoHistory.equals(_existingHistory)) {
          // The message includes both schemas so a mismatch after migration can be compared
          // directly.
          return new OpenDelegate.ValidationResult(false, "history(com.garteno.barometerplus.data.model.PressureData).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        return new OpenDelegate.ValidationResult(true, null);
      }

      @Override
      public void createAllTables(SqlConnection _db) {
        // Column names and types must match the map in onValidateSchema and the historytemp table
        // in MIGRATION_2_3.
        SqlUtils.execSql(_db, "CREATE TABLE IF NOT EXISTS `history` (`_id` INTEGER, `result` REAL, `time_created` INTEGER, `time_tested` INTEGER, `loc_id` TEXT, `lat` REAL, `lng` REAL, `type` TEXT, `note` TEXT, PRIMARY KEY(`_id`))");
        SqlUtils.execSql(_db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash. It must stay identical to the first hash passed to
        // OpenDelegate.
        SqlUtils.execSql(_db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eee10dcddde38bf4d58db0e98768e76d')");
      }

      @Override
      public void onCreate(SqlConnection _db) {
      }
    };
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only history is tracked, so observers are notified only of changes to that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history");
  }

  @Override
  public List getAutoMigrations(Map resVM) {
    // No automatic migrations exist. Every upgrade path goes through the SchemaMigration objects
    // in AppDatabase.
    List rlist = new ArrayList<>();
    return rlist;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends Object>>();
  }

  @Override
  public Map getRequiredTypeConverters() {
    final HashMap<Class<? extends Object>, List<Class<? extends Object>>> _typeConvertersMap = new HashMap<Class<? extends Object>, List<Class<? extends Object>>>();
    _typeConvertersMap.put(HistoryQueries.class, HistoryDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public HistoryQueries historyDao() {
    // Fast path without locking once the DAO exists. The re-check inside the lock stops two
    // threads from each creating one.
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
