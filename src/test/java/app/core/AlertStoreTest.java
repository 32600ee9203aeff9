/*
 * Checks that AlertStore keeps rules in storage, so that separate instances on one Context see
 * each other's writes. The two stores are named after the alert screen and the recording cycle,
 * and each write made through one is checked through the other.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlertStoreTest {

    /**
     * A new store holds the built-in trend rule (id 0, type 0, on). Inserted rules get ids 1, 2
     * written back (so a second save of the same dialog updates, not duplicates); what one instance
     * (the screen) writes, another (the recording cycle) reads, including the throttle state; a
     * deleted rule is gone for both.
     */
    @Test
    public void rulesPersistAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        AlertStore screen = new AlertStore(context);
        ArrayList<AlertRule> rules = screen.getAlerts();
        assertEquals(1, rules.size());
        assertEquals(0, rules.get(0).getId());
        assertEquals(0, rules.get(0).getType());
        assertTrue(rules.get(0).isEnabled());

        // A rule not yet stored is given id -1; insert replaces it with the new id.
        AlertRule low = new AlertRule(-1, "Low", "below 1000", "4;1000.00;3.0;0;0;0.00;0.00;0",
                "faw_compass", true, "content://media/internal/audio/media/7", true, 1);
        screen.insert(low);
        screen.insert(new AlertRule(-1, "High", "above 1030", "3;1030.00;3.0;0;0;0.00;0.00;0",
                "faw_compass", true, null, false, 1));
        assertEquals(1, low.getId());

        AlertStore cycle = new AlertStore(context);
        // Index 1, because index 0 is the built-in trend rule.
        AlertRule stored = cycle.getAlerts().get(1);
        assertEquals("4;1000.00;3.0;0;0;0.00;0.00;0", stored.getDefinition());
        assertEquals("content://media/internal/audio/media/7", stored.getSoundUri());
        // The throttle fields and the enabled flag are changed through the second store and must
        // show up through the first.
        stored.setLastNotifiedTime(1234L);
        stored.setLastNotifiedType(1);
        stored.setEnabled(false);
        cycle.updateAlert(stored);

        // Read through the first store, so the values must come from storage, not from the list
        // that store returned earlier.
        AlertRule reread = screen.getAlerts().get(1);
        assertEquals(1234L, reread.getLastNotifiedTime());
        assertEquals(1, reread.getLastNotifiedType());
        assertFalse(reread.isEnabled());

        // Deleting id 1 leaves the built-in rule at index 0 and the High rule, id 2, at index 1.
        screen.delete(1);
        rules = cycle.getAlerts();
        assertEquals(2, rules.size());
        assertEquals(2, rules.get(1).getId());
    }
}
