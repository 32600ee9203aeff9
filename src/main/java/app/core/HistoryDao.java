package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HistoryDao implements HistoryQueries {
   public final AppDatabase __db;
   public final InsertAdapter __insertionAdapterOfPressureReading;

   public HistoryDao(AppDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfPressureReading = new InsertAdapter() {
         @Override
         public String createQuery() {
            return "INSERT OR IGNORE INTO `history` (`_id`,`result`,`time_created`,`time_tested`,`loc_id`,`lat`,`lng`,`type`,`note`) VALUES (?,?,?,?,?,?,?,?,?)";
         }

         public void bindEntry(DbStatement statement, HistoryEntry entry) {
            if (entry.id == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, entry.id);
            }

            if (entry.result == null) {
               statement.bindNull(2);
            } else {
               statement.bindDouble(2, entry.result.floatValue());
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
               statement.bindText(5, entry.locId);
            }

            if (entry.getLat() == null) {
               statement.bindNull(6);
            } else {
               statement.bindDouble(6, entry.getLat());
            }

            if (entry.getLng() == null) {
               statement.bindNull(7);
            } else {
               statement.bindDouble(7, entry.getLng());
            }

            if (entry.getType() == null) {
               statement.bindNull(8);
            } else {
               statement.bindText(8, entry.getType());
            }

            if (entry.getNote() == null) {
               statement.bindNull(9);
            } else {
               statement.bindText(9, entry.getNote());
            }
         }

         @Override
         public void bind(DbStatement statement, Object entry) {
            this.bindEntry(statement, (HistoryEntry)entry);
         }
      };
   }

   @Override
   public void insert(HistoryEntry entry) {
      HistoryDao dao = this;
      DbCalls.perform(this.__db, false, true, connection -> {
         dao.__insertionAdapterOfPressureReading.insert(connection, entry);
         return null;
      });
   }

   @Override
   public List getSince(long since) {
      return (List)DbCalls.perform(this.__db, true, false, connection -> {
         DbStatement statement = connection.prepare("SELECT * FROM history WHERE time_created >= ? ORDER BY _id ASC");
         List list;
         try {
            statement.bindLong(1, since);
            int idColumn = DbColumns.indexOrThrow(statement, "");
            int resultColumn = DbColumns.indexOrThrow(statement, "result");
            int createdColumn = DbColumns.indexOrThrow(statement, "time_created");
            int testedColumn = DbColumns.indexOrThrow(statement, "time_tested");
            int locIdColumn = DbColumns.indexOrThrow(statement, "");
            int latColumn = DbColumns.indexOrThrow(statement, "lat");
            int lngColumn = DbColumns.indexOrThrow(statement, "lng");
            int typeColumn = DbColumns.indexOrThrow(statement, "type");
            int noteColumn = DbColumns.indexOrThrow(statement, "note");
            list = new ArrayList<>();
            while (statement.step()) {
               HistoryEntry entry = new HistoryEntry();
               boolean idNull = statement.isNull(idColumn);
               String note = null;
               if (idNull) {
                  entry.id = null;
               } else {
                  entry.id = statement.getLong(idColumn);
               }
               if (statement.isNull(resultColumn)) {
                  entry.result = null;
               } else {
                  entry.result = (float)statement.getDouble(resultColumn);
               }
               if (statement.isNull(createdColumn)) {
                  entry.timeCreated = null;
               } else {
                  entry.timeCreated = statement.getLong(createdColumn);
               }
               if (statement.isNull(testedColumn)) {
                  entry.timeTested = null;
               } else {
                  entry.timeTested = statement.getLong(testedColumn);
               }
               if (statement.isNull(locIdColumn)) {
                  entry.locId = null;
               } else {
                  entry.locId = statement.getText(locIdColumn);
               }
               entry.setLat(statement.isNull(latColumn) ? null : Double.valueOf(statement.getDouble(latColumn)));
               entry.setLng(statement.isNull(lngColumn) ? null : Double.valueOf(statement.getDouble(lngColumn)));
               entry.setType(statement.isNull(typeColumn) ? null : statement.getText(typeColumn));
               if (!statement.isNull(noteColumn)) {
                  note = statement.getText(noteColumn);
               }
               entry.setNote(note);
               list.add(entry);
            }
         } finally {
            statement.close();
         }
         return list;
      });
   }

   @Override
   public List getAll() {
      return (List)DbCalls.perform(this.__db, true, false, connection -> {
         DbStatement statement = connection.prepare("SELECT * FROM history ORDER BY time_created DESC");
         List list;
         try {
            int idColumn = DbColumns.indexOrThrow(statement, "");
            int resultColumn = DbColumns.indexOrThrow(statement, "result");
            int createdColumn = DbColumns.indexOrThrow(statement, "time_created");
            int testedColumn = DbColumns.indexOrThrow(statement, "time_tested");
            int locIdColumn = DbColumns.indexOrThrow(statement, "");
            int latColumn = DbColumns.indexOrThrow(statement, "lat");
            int lngColumn = DbColumns.indexOrThrow(statement, "lng");
            int typeColumn = DbColumns.indexOrThrow(statement, "type");
            int noteColumn = DbColumns.indexOrThrow(statement, "note");
            list = new ArrayList<>();
            while (statement.step()) {
               HistoryEntry entry = new HistoryEntry();
               boolean idNull = statement.isNull(idColumn);
               String note = null;
               if (idNull) {
                  entry.id = null;
               } else {
                  entry.id = statement.getLong(idColumn);
               }
               if (statement.isNull(resultColumn)) {
                  entry.result = null;
               } else {
                  entry.result = (float)statement.getDouble(resultColumn);
               }
               if (statement.isNull(createdColumn)) {
                  entry.timeCreated = null;
               } else {
                  entry.timeCreated = statement.getLong(createdColumn);
               }
               if (statement.isNull(testedColumn)) {
                  entry.timeTested = null;
               } else {
                  entry.timeTested = statement.getLong(testedColumn);
               }
               if (statement.isNull(locIdColumn)) {
                  entry.locId = null;
               } else {
                  entry.locId = statement.getText(locIdColumn);
               }
               entry.setLat(statement.isNull(latColumn) ? null : Double.valueOf(statement.getDouble(latColumn)));
               entry.setLng(statement.isNull(lngColumn) ? null : Double.valueOf(statement.getDouble(lngColumn)));
               entry.setType(statement.isNull(typeColumn) ? null : statement.getText(typeColumn));
               if (!statement.isNull(noteColumn)) {
                  note = statement.getText(noteColumn);
               }
               entry.setNote(note);
               list.add(entry);
            }
         } finally {
            statement.close();
         }
         return list;
      });
   }

   @Override
   public HistoryEntry getHighestSince(long since) {
      return (HistoryEntry)DbCalls.perform(this.__db, true, false, connection -> {
         DbStatement statement = connection.prepare("SELECT * FROM history WHERE time_created >= ? ORDER BY result DESC LIMIT 1");
         HistoryEntry entry;
         try {
            statement.bindLong(1, since);
            int idColumn = DbColumns.indexOrThrow(statement, "");
            int resultColumn = DbColumns.indexOrThrow(statement, "result");
            int createdColumn = DbColumns.indexOrThrow(statement, "time_created");
            int testedColumn = DbColumns.indexOrThrow(statement, "time_tested");
            int locIdColumn = DbColumns.indexOrThrow(statement, "");
            int latColumn = DbColumns.indexOrThrow(statement, "lat");
            int lngColumn = DbColumns.indexOrThrow(statement, "lng");
            int typeColumn = DbColumns.indexOrThrow(statement, "type");
            int noteColumn = DbColumns.indexOrThrow(statement, "note");
            boolean hasRow = statement.step();
            String note = null;
            entry = null;
            if (hasRow) {
               entry = new HistoryEntry();
               if (statement.isNull(idColumn)) {
                  entry.id = null;
               } else {
                  entry.id = statement.getLong(idColumn);
               }
               if (statement.isNull(resultColumn)) {
                  entry.result = null;
               } else {
                  entry.result = (float)statement.getDouble(resultColumn);
               }
               if (statement.isNull(createdColumn)) {
                  entry.timeCreated = null;
               } else {
                  entry.timeCreated = statement.getLong(createdColumn);
               }
               if (statement.isNull(testedColumn)) {
                  entry.timeTested = null;
               } else {
                  entry.timeTested = statement.getLong(testedColumn);
               }
               if (statement.isNull(locIdColumn)) {
                  entry.locId = null;
               } else {
                  entry.locId = statement.getText(locIdColumn);
               }
               entry.setLat(statement.isNull(latColumn) ? null : Double.valueOf(statement.getDouble(latColumn)));
               entry.setLng(statement.isNull(lngColumn) ? null : Double.valueOf(statement.getDouble(lngColumn)));
               entry.setType(statement.isNull(typeColumn) ? null : statement.getText(typeColumn));
               entry.setNote(!statement.isNull(noteColumn) ? statement.getText(noteColumn) : note);
            }
         } finally {
            statement.close();
         }
         return entry;
      });
   }

   @Override
   public HistoryEntry getLowestSince(long since) {
      return (HistoryEntry)DbCalls.perform(this.__db, true, false, connection -> {
         DbStatement statement = connection.prepare("SELECT * FROM history WHERE time_created >= ? ORDER BY result ASC LIMIT 1");
         HistoryEntry entry;
         try {
            statement.bindLong(1, since);
            int idColumn = DbColumns.indexOrThrow(statement, "");
            int resultColumn = DbColumns.indexOrThrow(statement, "result");
            int createdColumn = DbColumns.indexOrThrow(statement, "time_created");
            int testedColumn = DbColumns.indexOrThrow(statement, "time_tested");
            int locIdColumn = DbColumns.indexOrThrow(statement, "");
            int latColumn = DbColumns.indexOrThrow(statement, "lat");
            int lngColumn = DbColumns.indexOrThrow(statement, "lng");
            int typeColumn = DbColumns.indexOrThrow(statement, "type");
            int noteColumn = DbColumns.indexOrThrow(statement, "note");
            boolean hasRow = statement.step();
            String note = null;
            entry = null;
            if (hasRow) {
               entry = new HistoryEntry();
               if (statement.isNull(idColumn)) {
                  entry.id = null;
               } else {
                  entry.id = statement.getLong(idColumn);
               }
               if (statement.isNull(resultColumn)) {
                  entry.result = null;
               } else {
                  entry.result = (float)statement.getDouble(resultColumn);
               }
               if (statement.isNull(createdColumn)) {
                  entry.timeCreated = null;
               } else {
                  entry.timeCreated = statement.getLong(createdColumn);
               }
               if (statement.isNull(testedColumn)) {
                  entry.timeTested = null;
               } else {
                  entry.timeTested = statement.getLong(testedColumn);
               }
               if (statement.isNull(locIdColumn)) {
                  entry.locId = null;
               } else {
                  entry.locId = statement.getText(locIdColumn);
               }
               entry.setLat(statement.isNull(latColumn) ? null : Double.valueOf(statement.getDouble(latColumn)));
               entry.setLng(statement.isNull(lngColumn) ? null : Double.valueOf(statement.getDouble(lngColumn)));
               entry.setType(statement.isNull(typeColumn) ? null : statement.getText(typeColumn));
               entry.setNote(!statement.isNull(noteColumn) ? statement.getText(noteColumn) : note);
            }
         } finally {
            statement.close();
         }
         return entry;
      });
   }

   @Override
   public List getForLocationSince(long since, String locId) {
      return (List)DbCalls.perform(this.__db, true, false, connection -> {
         DbStatement statement = connection.prepare("SELECT * FROM history WHERE loc_id = ? AND time_created >= ? ORDER BY time_created ASC");
         List list;
         try {
            if (locId == null) {
               statement.bindNull(1);
            } else {
               statement.bindText(1, locId);
            }
            statement.bindLong(2, since);
            int idColumn = DbColumns.indexOrThrow(statement, "");
            int resultColumn = DbColumns.indexOrThrow(statement, "result");
            int createdColumn = DbColumns.indexOrThrow(statement, "time_created");
            int testedColumn = DbColumns.indexOrThrow(statement, "time_tested");
            int locIdColumn = DbColumns.indexOrThrow(statement, "");
            int latColumn = DbColumns.indexOrThrow(statement, "lat");
            int lngColumn = DbColumns.indexOrThrow(statement, "lng");
            int typeColumn = DbColumns.indexOrThrow(statement, "type");
            int noteColumn = DbColumns.indexOrThrow(statement, "note");
            list = new ArrayList<>();
            while (statement.step()) {
               HistoryEntry entry = new HistoryEntry();
               boolean idNull = statement.isNull(idColumn);
               String note = null;
               if (idNull) {
                  entry.id = null;
               } else {
                  entry.id = statement.getLong(idColumn);
               }
               if (statement.isNull(resultColumn)) {
                  entry.result = null;
               } else {
                  entry.result = (float)statement.getDouble(resultColumn);
               }
               if (statement.isNull(createdColumn)) {
                  entry.timeCreated = null;
               } else {
                  entry.timeCreated = statement.getLong(createdColumn);
               }
               if (statement.isNull(testedColumn)) {
                  entry.timeTested = null;
               } else {
                  entry.timeTested = statement.getLong(testedColumn);
               }
               if (statement.isNull(locIdColumn)) {
                  entry.locId = null;
               } else {
                  entry.locId = statement.getText(locIdColumn);
               }
               entry.setLat(statement.isNull(latColumn) ? null : Double.valueOf(statement.getDouble(latColumn)));
               entry.setLng(statement.isNull(lngColumn) ? null : Double.valueOf(statement.getDouble(lngColumn)));
               entry.setType(statement.isNull(typeColumn) ? null : statement.getText(typeColumn));
               if (!statement.isNull(noteColumn)) {
                  note = statement.getText(noteColumn);
               }
               entry.setNote(note);
               list.add(entry);
            }
         } finally {
            statement.close();
         }
         return list;
      });
   }

   @Override
   public void deleteById(long id) {
      DbCalls.perform(this.__db, false, true, connection -> {
         DbStatement statement = connection.prepare("DELETE FROM history WHERE _id = ?");
         try {
            statement.bindLong(1, id);
            statement.step();
         } finally {
            statement.close();
         }
         return null;
      });
   }

   @Override
   public void deleteAll() {
      DbCalls.perform(this.__db, false, true, connection -> {
         DbStatement statement = connection.prepare("DELETE FROM history");
         try {
            statement.step();
         } finally {
            statement.close();
         }
         return null;
      });
   }

   // No type converters are needed for this table.
   public static List requiredConverters() {
      return Collections.EMPTY_LIST;
   }
}
