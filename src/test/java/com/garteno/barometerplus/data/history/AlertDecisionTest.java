package com.garteno.barometerplus.data.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.AlertRule;
import app.core.AlertStore;
import app.core.PressureReading;

/** Rules as the recording cycle (HistoryService) decides them, on readings worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class AlertDecisionTest {
    private static final long HOUR = 3_600_000L;

    private HistoryService service;
    private AlertStore store;

    @Before
    public void setUp() {
        service = Robolectric.buildService(HistoryService.class).get();
        store = new AlertStore(service);
        HistoryServiceInjector.injectAlertStore(service, store);
    }

    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** A stored user rule: "criterium;value;hours;cond2;cond21;level1;level2;sea-level flag". */
    private AlertRule rule(String definition) {
        AlertRule rule = new AlertRule(-1, "Rule " + definition, "message", definition, "faw_compass",
                true, null, false, 1);
        store.insert(rule);
        return rule;
    }

    /** Readings one hour apart, oldest first; each pressure is also its corrected value. */
    private static List<PressureReading> readings(float... pressures) {
        long start = System.currentTimeMillis() - (pressures.length - 1) * HOUR;
        List<PressureReading> list = new ArrayList<>();
        for (int i = 0; i < pressures.length; i++) {
            PressureReading reading = new PressureReading(pressures[i], start + i * HOUR, start + i * HOUR);
            reading.setCorrectedPressure(pressures[i]);
            list.add(reading);
        }
        return list;
    }

    private boolean fires(String definition, float current, float seaLevel, List<PressureReading> readings) {
        AlertRule rule = rule(definition);
        service.evaluateAlert(rule, current, seaLevel, readings);
        return posted(rule.getId() + 100) != null;
    }

    /** A stored "below 1000 hPa" rule stays quiet at 1010 hPa and posts its notification at 995. */
    @Test
    public void belowRuleFiresInTheCycleOnlyUnderItsThreshold() {
        AlertRule rule = rule("4;1000.00;3.0;0;0;0.00;0.00;0");
        service.checkAlerts(new ArrayList<>(), 1010f, null, 1010f);
        assertNull(posted(rule.getId() + 100));

        service.checkAlerts(new ArrayList<>(), 995f, null, 995f);
        Notification notification = posted(rule.getId() + 100);
        assertNotNull(notification);
        assertEquals(rule.getTitle(), shadowOf(notification).getContentTitle().toString());
        AlertRule stored = store.getAlerts().get(1);
        assertEquals(rule.getId(), stored.getLastNotifiedType());
        assertTrue(stored.getLastNotifiedTime() > 0);
    }

    /**
     * Falling 1012 -> 1009.5 over 3 h is a 2.5 hPa fall (>= 2): the falling rule fires, the rising one
     * does not; the mirrored readings fire the rising rule. The extra level "measured below 1005"
     * cancels the falling rule at 1009.5. A 3.5 hPa jump within one hour (> 3.4 hPa/h) suppresses it.
     */
    @Test
    public void fallingAndRisingRules() {
        assertTrue(fires("0;2.0;3.0;0;0;0;0;0", 1009.5f, 1009.5f, readings(1012f, 1011f, 1010f, 1009.5f)));
        assertFalse(fires("1;2.0;3.0;0;0;0;0;0", 1009.5f, 1009.5f, readings(1012f, 1011f, 1010f, 1009.5f)));
        assertTrue(fires("1;2.0;3.0;0;0;0;0;0", 1012f, 1012f, readings(1009.5f, 1010f, 1011f, 1012f)));
        assertFalse(fires("0;2.0;3.0;1;0;1005;0;0", 1009.5f, 1009.5f, readings(1012f, 1011f, 1010f, 1009.5f)));
        assertFalse(fires("0;2.0;3.0;0;0;0;0;0", 1008f, 1008f, readings(1012f, 1011.5f, 1008f)));
    }

    /** Stable over 3 h allows 3 x 0.3667 = 1.1 hPa: a 1.0 spread fires, a 1.5 spread does not. */
    @Test
    public void stableRule() {
        assertTrue(fires("2;0;3.0;0;0;0;0;0", 1010f, 1010f, readings(1010f, 1010.5f, 1011f, 1010f)));
        assertFalse(fires("2;0;3.0;0;0;0;0;0", 1010f, 1010f, readings(1010f, 1010.5f, 1011.5f, 1010f)));
    }

    /** Threshold rules compare the station value, or the sea-level value when the 8th field is 1. */
    @Test
    public void aboveAndBelowRules() {
        assertTrue(fires("3;1020.00;3.0;0;0;0;0;0", 1021f, 1000f, new ArrayList<>()));
        assertFalse(fires("3;1020.00;3.0;0;0;0;0;0", 1019f, 1030f, new ArrayList<>()));
        assertTrue(fires("3;1020.00;3.0;0;0;0;0;1", 1019f, 1030f, new ArrayList<>()));
        assertTrue(fires("4;1000.00;3.0;0;0;0;0;0", 995f, 1013f, new ArrayList<>()));
        assertFalse(fires("4;1000.00;3.0;0;0;0;0;1", 995f, 1013f, new ArrayList<>()));
    }

    /**
     * The built-in trend rule over 3 h, ends averaged two by two (sea-level value 1007, below 1009):
     * a 3 hPa fall is level 0,
     * 5 is level 3, 7 is level 4, 12 is level 5; a 12 hPa rise is level 4; a 1 hPa change is quiet.
     * Each level posts the shared notification 100.
     */
    @Test
    public void trendRuleLevels() {
        float[][] cases = {{1010f, 0}, {1012f, 3}, {1014f, 4}, {1019f, 5}, {995f, 4}};
        for (float[] c : cases) {
            AlertRule trend = store.getAlerts().get(0);
            trend.setLastNotifiedType(-1);
            service.checkTrendAlert(trend, 1007f, readings(c[0], c[0], 1007f, 1007f));
            assertEquals((int) c[1], trend.getLastNotifiedType());
            assertNotNull(posted(100));
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        AlertRule trend = store.getAlerts().get(0);
        trend.setLastNotifiedType(-1);
        service.checkTrendAlert(trend, 1007f, readings(1008f, 1008f, 1007f, 1007f));
        assertNull(posted(100));
    }
}
