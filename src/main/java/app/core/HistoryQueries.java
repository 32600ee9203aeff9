/*
 * The raw List returns leave the element type unchecked, so callers cast to PressureReading.
 * Callers treat a null from the highest or lowest query as no data.
 */
package app.core;

import java.util.List;

/**
 * Queries on the history table; HistoryDao runs them on AppDatabase. Reads return PressureReading
 * rows, oldest first except getAll (newest first).
 */
public interface HistoryQueries {

    void insert(PressureReading entry);

    List getSince(long since);

    List getAll();

    PressureReading getHighestSince(long since);

    PressureReading getLowestSince(long since);

    List getForLocationSince(long since, String locId);

    void deleteById(long id);

    void deleteAll();
}
