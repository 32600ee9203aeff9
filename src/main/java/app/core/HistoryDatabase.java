/*
 * SQLite helper for saved places, created lazily as a process-wide singleton. onCreate builds one
 * places table keyed by an autoincrement _id. getPlaces maps every row into a Place2, insertPlace
 * writes one and records the new row id on the object, and deletePlace removes a row by id. Every
 * call runs synchronously on the calling thread.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Despite its name, the store of the saved places (Place2), in their own SQLite file next to the
 * history database.
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built helper.
     */
    public static volatile HistoryDatabase instance;

    public static HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (HistoryDatabase.class) {
                if (instance == null) {
                    // The application context is used so that the singleton does not hold an
                    // activity.
                    instance = new HistoryDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private HistoryDatabase(Context context) {
        // Schema version 1; the table in onCreate is created only when the file does not exist
        // yet.
        super(context, "places.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE places (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code TEXT, "
                + "lat REAL, lng REAL, range INTEGER, altitude REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every saved place, in the order they were added.
     */
    public ArrayList<Place2> getPlaces() {
        ArrayList<Place2> places = new ArrayList<>();
        // Ascending _id keeps insertion order, because ids only grow under AUTOINCREMENT.
        Cursor cursor = getReadableDatabase().query("places", null, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                // Columns are found by name, so a missing column throws instead of reading the
                // wrong one.
                Place2 place = new Place2(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("lat")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("lng")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("range")));
                place.setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")));
                place.setAltitude(cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")));
                places.add(place);
            }
        } finally {
            // Closed in finally so that a failing row does not leak the cursor.
            cursor.close();
        }
        return places;
    }

    /**
     * Stores a new place; it gets the next free id, set on the given object.
     */
    public void insertPlace(Place2 place) {
        ContentValues values = new ContentValues();
        values.put("name", place.getName());
        values.put("code", place.getCode());
        values.put("lat", place.getLatitude());
        values.put("lng", place.getLongitude());
        values.put("range", place.getRange());
        values.put("altitude", place.getAltitude());
        long id = getWritableDatabase().insert("places", null, values);
        // insert returns -1 when the row could not be written, and that value becomes the id.
        place.setId((int) id);
    }

    /**
     * Removes the place with this id; the places screen's delete.
     */
    public void deletePlace(int id) {
        // An unknown id deletes nothing and raises no error.
        getWritableDatabase().delete("places", "_id = ?", new String[]{String.valueOf(id)});
    }
}
