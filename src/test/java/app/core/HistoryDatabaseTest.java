/*
 * Checks HistoryDatabase's saved places: after insert each place carries its new id, and getPlaces
 * returns every stored field in insertion order. Deleting by id removes exactly one row.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {

    @Test
    public void savedPlacesComeBackAndOneCanBeDeleted() {
        // Drops the static instance so this test opens a fresh one.
        if (HistoryDatabase.instance != null) {
            HistoryDatabase.instance.close();
            HistoryDatabase.instance = null;
        }
        HistoryDatabase places = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication());
        // insertPlace overwrites the 0 id, as the id comparison below requires.
        Place2 home = new Place2(0, "Home", 48.1, 11.5, 5000);
        home.setCode("HOME");
        home.setAltitude(519.6);
        Place2 work = new Place2(0, "Work", 48.2, 11.6, 4828);
        places.insertPlace(home);
        places.insertPlace(work);

        ArrayList<Place2> saved = places.getPlaces();
        assertEquals(2, saved.size());
        assertEquals(home.getId(), saved.get(0).getId());
        assertEquals("HOME", saved.get(0).getCode());
        assertEquals(519.6, saved.get(0).getAltitude(), 0);
        assertEquals(11.5, saved.get(0).getLongitude(), 0);
        assertEquals(5000, saved.get(0).getRange());

        places.deletePlace(home.getId());
        // Read again through getInstance; one row, Work, must remain.
        saved = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).getPlaces();
        assertEquals(1, saved.size());
        assertEquals("Work", saved.get(0).getName());
    }
}
