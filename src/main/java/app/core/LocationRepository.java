/*
 * Filters the stored pressure readings down to those that carry a position and passes them to a
 * caller-supplied consumer, wrapped as a Result. One shared instance, made by getInstance from the
 * application context, reads the history table synchronously on the calling thread.
 */
package app.core;

import android.content.Context;

import androidx.core.util.Consumer;

import com.garteno.barometerplus.data.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The positions stored with the pressure history (lat/lng of the history table), for a location
 * lookup when no live fix can be had.
 */
public class LocationRepository {
    public static LocationRepository instance;
    public final Context context;

    public LocationRepository(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context decides the instance, and later contexts are ignored. Keeping
     * only the application context stops the static field from holding an activity.
     */
    public static synchronized LocationRepository getInstance(Context context) {
        if (instance == null) {
            instance = new LocationRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Hands the readings that carry a position, newest first, to the consumer as a Result.Success
     * (a list of PressureReading), or the database error as a Result.Error. Runs on the calling
     * thread, which must not be the main thread.
     */
    public void loadLocations(Consumer<Result> consumer) {
        Result result;
        try {
            List<PressureReading> located = new ArrayList<>();
            for (Object row : AppDatabase.getInstance(context).historyDao().getAll()) {
                PressureReading reading = (PressureReading) row;
                // Both coordinates must be present, so a reading with only one of them is dropped.
                if (reading.getLatitude() != null && reading.getLongitude() != null) {
                    located.add(reading);
                }
            }
            result = new Result.Success<>(located);
        } catch (Exception e) {
            result = new Result.Error<>(e);
        }
        // The consumer is called outside the try, so an exception it throws reaches the caller
        // instead of becoming a Result.Error.
        consumer.accept(result);
    }
}
