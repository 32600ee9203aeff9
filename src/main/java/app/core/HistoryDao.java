/*
 * Reads and writes pressure readings in the SQLite table `history` through Room. The constructor
 * builds one insertion adapter, which turns a PressureReading into the nine bound parameters of an
 * INSERT OR IGNORE. Each query method acquires a pooled RoomSQLiteQuery and runs it through
 * DBUtil. It maps each cursor row back into a PressureReading with the same null-aware column
 * reads, then closes the cursor and releases the query in finally. Inserts and deletes run inside
 * a transaction on the shared database, and every query, insert and delete asserts it is not
 * inside a suspending transaction before touching the database.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garteno.barometerplus.data.AppDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HistoryDao implements HistoryQueries {
   /**
    * The database that every query, compiled statement and transaction in this class runs against.
    */
   public final AppDatabase __db;
   /**
    * Built once per DAO and reused by every insert; it compiles the SQL from createQuery and calls
    * bind for the row being written.
    */
   public final EntityInsertionAdapter __insertionAdapterOfPressureReading;

   /**
    * Stores the database and builds the insertion adapter right away, so insert works as soon as
    * the DAO is constructed.
    */
   public HistoryDao(AppDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfPressureReading = new EntityInsertionAdapter(database) {
         @Override
         public String createQuery() {
            // OR IGNORE makes a row that breaks a constraint, such as one whose `_id` is already
            // in the table, get skipped without an error rather than replacing the existing row.
            // Placeholders are 1-based and follow the column list, so parameter 6 is `lat` and
            // parameter 9 is `note`.
            return "INSERT OR IGNORE INTO `history` (`_id`,`result`,`time_created`,`time_tested`,`loc_id`,`lat`,`lng`,`type`,`note`) VALUES (?,?,?,?,?,?,?,?,?)";
         }

         // Each nullable field is checked first so a missing value is stored as SQL NULL; binding
         // a null boxed id or time with bindLong would unbox it and throw NullPointerException.
         public void bindEntry(SupportSQLiteStatement statement, PressureReading entry) {
            if (entry.id == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, entry.id);
            }

            if (entry.pressureValue == null) {
               statement.bindNull(2);
            } else {
               // The float is widened to double for binding, which is exact, and the reads below
               // cast it back to float, so a stored 1013.25f reads back as 1013.25f.
               statement.bindDouble(2, entry.pressureValue.floatValue());
            }

            if (entry.timeCreated == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, entry.timeCreated);
            }

            if (entry.timeTested == null) {
               statement.bindNull(4);
            } else {
               statement.bindLong(4, entry.timeTested);
            }

            if (entry.locId == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entry.locId);
            }

            if (entry.getLatitude() == null) {
               statement.bindNull(6);
            } else {
               statement.bindDouble(6, entry.getLatitude());
            }

            if (entry.getLongitude() == null) {
               statement.bindNull(7);
            } else {
               statement.bindDouble(7, entry.getLongitude());
            }

            if (entry.getType() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entry.getType());
            }

            if (entry.getNote() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entry.getNote());
            }
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Object entry) {
            // Room's adapter calls this untyped form; the cast means passing anything other than a
            // PressureReading throws ClassCastException.
            this.bindEntry(statement, (PressureReading)entry);
         }
      };
   }

   @Override
   public void insert(PressureReading entry) {
      // setTransactionSuccessful marks the insert to be committed when endTransaction runs; if the
      // insert throws, endTransaction runs without that mark and the change is rolled back.
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();
      try {
         this.__insertionAdapterOfPressureReading.insert(entry);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public List getSince(long since) {
      // The time bound is inclusive: with since = 1000, a row created at 1000 is returned. Rows
      // come back by ascending `_id`, not by time_created.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history WHERE time_created >= ? ORDER BY _id ASC", 1);
      query.bindLong(1, since);
      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);
      List list;
      try {
         // Column positions are looked up by name once, before the loop, and getColumnIndexOrThrow
         // throws if the result lacks any of the nine columns.
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
         int resultColumn = CursorUtil.getColumnIndexOrThrow(cursor, "result");
         int createdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_created");
         int testedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_tested");
         int locIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "loc_id");
         int latColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
         int lngColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
         int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int noteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "note");
         list = new ArrayList<>();
         // When no row matches, the loop never runs and an empty list is returned, never null.
         while (cursor.moveToNext()) {
            PressureReading entry = new PressureReading();
            // note stays null unless the column holds a value, so setNote receives null for a NULL
            // note.
            String note = null;
            if (cursor.isNull(idColumn)) {
               entry.id = null;
            } else {
               entry.id = cursor.getLong(idColumn);
            }
            // Each column is tested with isNull first because the primitive getters cannot report
            // NULL, and a missing value must stay null rather than become a number.
            if (cursor.isNull(resultColumn)) {
               entry.pressureValue = null;
            } else {
               entry.pressureValue = (float)cursor.getDouble(resultColumn);
            }
            if (cursor.isNull(createdColumn)) {
               entry.timeCreated = null;
            } else {
               entry.timeCreated = cursor.getLong(createdColumn);
            }
            if (cursor.isNull(testedColumn)) {
               entry.timeTested = null;
            } else {
               entry.timeTested = cursor.getLong(testedColumn);
            }
            if (cursor.isNull(locIdColumn)) {
               entry.locId = null;
            } else {
               entry.locId = cursor.getString(locIdColumn);
            }
            // Latitude, longitude and type go through setters with the same null test written as a
            // conditional; Double.valueOf boxes the value read.
            entry.setLatitude(cursor.isNull(latColumn) ? null : Double.valueOf(cursor.getDouble(latColumn)));
            entry.setLongitude(cursor.isNull(lngColumn) ? null : Double.valueOf(cursor.getDouble(lngColumn)));
            entry.setType(cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn));
            if (!cursor.isNull(noteColumn)) {
               note = cursor.getString(noteColumn);
            }
            entry.setNote(note);
            list.add(entry);
         }
      } finally {
         // Closing the cursor and releasing the pooled query happen in finally, so both run even
         // if mapping a row throws.
         cursor.close();
         query.release();
      }
      return list;
   }

   @Override
   public List getAll() {
      // Newest first by time_created; the SQL has no placeholders, so acquire is given a count of
      // 0.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history ORDER BY time_created DESC", 0);
      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);
      List list;
      try {
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
         int resultColumn = CursorUtil.getColumnIndexOrThrow(cursor, "result");
         int createdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_created");
         int testedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_tested");
         int locIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "loc_id");
         int latColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
         int lngColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
         int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int noteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "note");
         list = new ArrayList<>();
         // Same row mapping as getSince; only the SQL and its ordering differ.
         while (cursor.moveToNext()) {
            PressureReading entry = new PressureReading();
            String note = null;
            if (cursor.isNull(idColumn)) {
               entry.id = null;
            } else {
               entry.id = cursor.getLong(idColumn);
            }
            if (cursor.isNull(resultColumn)) {
               entry.pressureValue = null;
            } else {
               entry.pressureValue = (float)cursor.getDouble(resultColumn);
            }
            if (cursor.isNull(createdColumn)) {
               entry.timeCreated = null;
            } else {
               entry.timeCreated = cursor.getLong(createdColumn);
            }
            if (cursor.isNull(testedColumn)) {
               entry.timeTested = null;
            } else {
               entry.timeTested = cursor.getLong(testedColumn);
            }
            if (cursor.isNull(locIdColumn)) {
               entry.locId = null;
            } else {
               entry.locId = cursor.getString(locIdColumn);
            }
            entry.setLatitude(cursor.isNull(latColumn) ? null : Double.valueOf(cursor.getDouble(latColumn)));
            entry.setLongitude(cursor.isNull(lngColumn) ? null : Double.valueOf(cursor.getDouble(lngColumn)));
            entry.setType(cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn));
            if (!cursor.isNull(noteColumn)) {
               note = cursor.getString(noteColumn);
            }
            entry.setNote(note);
            list.add(entry);
         }
      } finally {
         cursor.close();
         query.release();
      }
      return list;
   }

   @Override
   public PressureReading getHighestSince(long since) {
      // Only the first row of the descending sort is read. Among rows sharing the top result, the
      // query does not fix which one comes back.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history WHERE time_created >= ? ORDER BY result DESC LIMIT 1", 1);
      query.bindLong(1, since);
      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);
      PressureReading entry;
      try {
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
         int resultColumn = CursorUtil.getColumnIndexOrThrow(cursor, "result");
         int createdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_created");
         int testedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_tested");
         int locIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "loc_id");
         int latColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
         int lngColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
         int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int noteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "note");
         // Starts as null, so when no row was created since the bound, moveToNext fails and null
         // is returned.
         entry = null;
         if (cursor.moveToNext()) {
            entry = new PressureReading();
            if (cursor.isNull(idColumn)) {
               entry.id = null;
            } else {
               entry.id = cursor.getLong(idColumn);
            }
            if (cursor.isNull(resultColumn)) {
               entry.pressureValue = null;
            } else {
               entry.pressureValue = (float)cursor.getDouble(resultColumn);
            }
            if (cursor.isNull(createdColumn)) {
               entry.timeCreated = null;
            } else {
               entry.timeCreated = cursor.getLong(createdColumn);
            }
            if (cursor.isNull(testedColumn)) {
               entry.timeTested = null;
            } else {
               entry.timeTested = cursor.getLong(testedColumn);
            }
            if (cursor.isNull(locIdColumn)) {
               entry.locId = null;
            } else {
               entry.locId = cursor.getString(locIdColumn);
            }
            entry.setLatitude(cursor.isNull(latColumn) ? null : Double.valueOf(cursor.getDouble(latColumn)));
            entry.setLongitude(cursor.isNull(lngColumn) ? null : Double.valueOf(cursor.getDouble(lngColumn)));
            entry.setType(cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn));
            entry.setNote(!cursor.isNull(noteColumn) ? cursor.getString(noteColumn) : null);
         }
      } finally {
         cursor.close();
         query.release();
      }
      return entry;
   }

   @Override
   public PressureReading getLowestSince(long since) {
      // In ascending order SQLite sorts NULL before any number, so a row whose result is NULL
      // would be the one returned here; an empty range returns null as in getHighestSince.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history WHERE time_created >= ? ORDER BY result ASC LIMIT 1", 1);
      query.bindLong(1, since);
      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);
      PressureReading entry;
      try {
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
         int resultColumn = CursorUtil.getColumnIndexOrThrow(cursor, "result");
         int createdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_created");
         int testedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_tested");
         int locIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "loc_id");
         int latColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
         int lngColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
         int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int noteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "note");
         entry = null;
         if (cursor.moveToNext()) {
            entry = new PressureReading();
            if (cursor.isNull(idColumn)) {
               entry.id = null;
            } else {
               entry.id = cursor.getLong(idColumn);
            }
            if (cursor.isNull(resultColumn)) {
               entry.pressureValue = null;
            } else {
               entry.pressureValue = (float)cursor.getDouble(resultColumn);
            }
            if (cursor.isNull(createdColumn)) {
               entry.timeCreated = null;
            } else {
               entry.timeCreated = cursor.getLong(createdColumn);
            }
            if (cursor.isNull(testedColumn)) {
               entry.timeTested = null;
            } else {
               entry.timeTested = cursor.getLong(testedColumn);
            }
            if (cursor.isNull(locIdColumn)) {
               entry.locId = null;
            } else {
               entry.locId = cursor.getString(locIdColumn);
            }
            entry.setLatitude(cursor.isNull(latColumn) ? null : Double.valueOf(cursor.getDouble(latColumn)));
            entry.setLongitude(cursor.isNull(lngColumn) ? null : Double.valueOf(cursor.getDouble(lngColumn)));
            entry.setType(cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn));
            entry.setNote(!cursor.isNull(noteColumn) ? cursor.getString(noteColumn) : null);
         }
      } finally {
         cursor.close();
         query.release();
      }
      return entry;
   }

   @Override
   public List getForLocationSince(long since, String locId) {
      // Parameter 1 is loc_id and parameter 2 is the lower time bound; rows come back oldest
      // first.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history WHERE loc_id = ? AND time_created >= ? ORDER BY time_created ASC", 2);
      // A null locId binds NULL, and `loc_id = NULL` is never true in SQL, so such a call returns
      // an empty list, not the rows that lack a location.
      if (locId == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, locId);
      }
      // since is bound to parameter 2 whether or not locId was null.
      query.bindLong(2, since);
      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);
      List list;
      try {
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
         int resultColumn = CursorUtil.getColumnIndexOrThrow(cursor, "result");
         int createdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_created");
         int testedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time_tested");
         int locIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "loc_id");
         int latColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
         int lngColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
         int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int noteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "note");
         list = new ArrayList<>();
         while (cursor.moveToNext()) {
            PressureReading entry = new PressureReading();
            String note = null;
            if (cursor.isNull(idColumn)) {
               entry.id = null;
            } else {
               entry.id = cursor.getLong(idColumn);
            }
            if (cursor.isNull(resultColumn)) {
               entry.pressureValue = null;
            } else {
               entry.pressureValue = (float)cursor.getDouble(resultColumn);
            }
            if (cursor.isNull(createdColumn)) {
               entry.timeCreated = null;
            } else {
               entry.timeCreated = cursor.getLong(createdColumn);
            }
            if (cursor.isNull(testedColumn)) {
               entry.timeTested = null;
            } else {
               entry.timeTested = cursor.getLong(testedColumn);
            }
            if (cursor.isNull(locIdColumn)) {
               entry.locId = null;
            } else {
               entry.locId = cursor.getString(locIdColumn);
            }
            entry.setLatitude(cursor.isNull(latColumn) ? null : Double.valueOf(cursor.getDouble(latColumn)));
            entry.setLongitude(cursor.isNull(lngColumn) ? null : Double.valueOf(cursor.getDouble(lngColumn)));
            entry.setType(cursor.isNull(typeColumn) ? null : cursor.getString(typeColumn));
            if (!cursor.isNull(noteColumn)) {
               note = cursor.getString(noteColumn);
            }
            entry.setNote(note);
            list.add(entry);
         }
      } finally {
         cursor.close();
         query.release();
      }
      return list;
   }

   @Override
   public void deleteById(long id) {
      this.__db.assertNotSuspendingTransaction();
      // The statement is compiled before the transaction begins; an id that matches no row deletes
      // nothing and raises no error.
      SupportSQLiteStatement statement = this.__db.compileStatement("DELETE FROM history WHERE _id = ?");
      this.__db.beginTransaction();
      try {
         statement.bindLong(1, id);
         // executeUpdateDelete returns the number of rows deleted, which this method discards.
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   @Override
   public void deleteAll() {
      this.__db.assertNotSuspendingTransaction();
      // Removes every row of `history` in one statement, committed only if executeUpdateDelete
      // returns normally.
      SupportSQLiteStatement statement = this.__db.compileStatement("DELETE FROM history");
      this.__db.beginTransaction();
      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }
   }

   // No type converters are needed for this table.
   public static List getRequiredConverters() {
      // The shared immutable empty list; adding to it throws UnsupportedOperationException.
      return Collections.EMPTY_LIST;
   }
}
