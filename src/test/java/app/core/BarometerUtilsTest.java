/*
 * Tests BarometerUtils against values worked out by hand. The conversions and formatters read the
 * unit choices from the shared preferences that the test's AppSettings writes, so each setter call
 * changes what the next static call returns. The trend cases build readings a fixed number of
 * hours apart, and the default locale is reset after every test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Unit conversions, sea-level pressure, altitude and trend rules of BarometerUtils (values worked out by hand). */
@RunWith(RobolectricTestRunner.class)
public class BarometerUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSettings settings = new AppSettings(context);

    /**
     * metricLocales changes the process-wide default locale, and later tests would otherwise
     * inherit it.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    /** The unit chosen through AppSettings is the raw key "sett_pressure_units" the formatters read; inHg is 1/33.8639 everywhere. */
    @Test
    public void pressureUnitsAndDecimals() {
        // Units 0 to 7 are the key values in order; each entry is 1013.25 hPa in that unit, e.g.
        // 1013.25 / 33.8639 = 29.921 inHg, / 10 = 101.325 kPa and / 1013.25 = 1.000 atm.
        String[] value = {"1013.25", "29.921", "101.325", "1.000", "760.00", "14.696", "1013.25", "760.00"};
        // The rounded forms keep fewer decimals for mb, hPa and kPa (1013.2, 101.33); the other
        // units are unchanged.
        String[] rounded = {"1013.2", "29.921", "101.33", "1.000", "760.00", "14.696", "1013.2", "760.00"};
        String[] label = {"mb", "inHg", "kPa", "atm", "Torr", "psi", "hPa", "mmHg"};
        for (int unit = 0; unit < 8; unit++) {
            settings.setPressureUnits(String.valueOf(unit));
            assertEquals(value[unit], BarometerUtils.formatPressureValue(context, 1013.25));
            assertEquals(rounded[unit], BarometerUtils.formatPressureRounded(context, 1013.25));
            assertEquals(label[unit] , BarometerUtils.getPressureUnitLabel(context));
        }
        settings.setPressureUnits("1");
        // convertPressure returns the plain number: 1013.25 / 33.8639 is about 29.921.
        assertEquals(29.921f, BarometerUtils.convertPressure(context, 1013.25f), 0.001f);
        // alert input in inHg back to hPa
        assertEquals("1013.207", BarometerUtils.formatPressureText(context, "29.92"));
    }

    /** Altitude unit "0" shows feet (x3.2808399), "1" metres; distances accept " ft", " mi", " km". */
    @Test
    public void altitudeUnits() {
        settings.setAltimeterUnits("0");
        // 100 m × 3.2808399 = 328.08, shown with one decimal.
        assertEquals("328.1 ft", BarometerUtils.formatAltitude(context, 100));
        settings.setAltimeterUnits("1");
        assertEquals("100.0 m", BarometerUtils.formatAltitude(context, 100));
        // 3 × 1609.344 = 4828.03 and 1000 × 0.3048 = 304.8; the fraction is dropped, not rounded.
        assertEquals(4828, BarometerUtils.parseDistanceToMeters("3 mi"));
        assertEquals(304, BarometerUtils.parseDistanceToMeters("1000 ft"));
        assertEquals(2000, BarometerUtils.parseDistanceToMeters("2 km"));
    }

    /**
     * ISA: 955 / (1 - 500*0.0065/288.15)^5.255781 = 1013.66. With the standard temperature of the
     * altitude (2000 m, 2 C) the temperature formula must agree with it: 1013.36 vs 1013.31.
     */
    @Test
    public void seaLevelPressure() {
        assertEquals(1013.66, BarometerUtils.toSeaLevelPressure(500, 955), 0.01);
        // A temperature of -273 C makes the result match the plain ISA formula.
        assertEquals(1013.66, BarometerUtils.adjustPressureForTemperature(500, 955, -273f), 0.01);
        // At 2000 m the ISA temperature is 15 - 2000 × 0.0065 = 2 C, so both paths must land
        // within 0.1 hPa of each other.
        assertEquals(BarometerUtils.toSeaLevelPressure(2000, 795),
                BarometerUtils.adjustPressureForTemperature(2000, 795, 2f), 0.1);
        // The elevation is written as a raw string under its resource key, which is the form
        // getSeaLevelPressure reads.
        settings.prefs.putString(context.getString(com.garteno.barometerplus.R.string.settings_key_elevation), "500");
        assertEquals(1013.66f, BarometerUtils.getSeaLevelPressure(955f, settings), 0.01f);
    }

    /** With a QNH updated within the hour: 44330 * (1 - (954.6/1013.25)^(1/5.255)) = 500.1 m; below 280 hPa no altitude. */
    @Test
    public void altitudeFromPressure() {
        settings.setQnh("1013.25");
        // Timestamped now, so the QNH counts as recent.
        settings.setQnhLastUpdateTime(System.currentTimeMillis());
        assertEquals(500.1f, BarometerUtils.getAltitudeMeters(954.6f, settings), 0.2f);
        // 279 hPa is below the 280 hPa floor, so 0 comes back.
        assertEquals(0f, BarometerUtils.getAltitudeMeters(279f, settings), 0f);
    }

    /** Under 3 h no trend; |change| < 0.25 steady, < 3 slow, >= 3 quick; 6+ readings average three at each end. */
    @Test
    public void trendThresholds() {
        // The readings span 2 h, under the 3 h minimum, so there is no trend text.
        assertEquals("", BarometerUtils.getPressureTrend(context, readings(2, 1000, 1005)));
        // Over 3 h: +0.2 is steady, +2.9 slow, +3.0 quick (the bound is inclusive), -0.3 a slow
        // fall and -4 a quick fall.
        assertEquals("Steady", BarometerUtils.getPressureTrend(context, readings(3, 1000, 1000.2f)));
        assertEquals("Rising slowly", BarometerUtils.getPressureTrend(context, readings(3, 1000, 1002.9f)));
        assertEquals("Rising quickly", BarometerUtils.getPressureTrend(context, readings(3, 1000, 1003f)));
        assertEquals("Falling slowly", BarometerUtils.getPressureTrend(context, readings(3, 1000, 999.7f)));
        assertEquals("Falling quickly", BarometerUtils.getPressureTrend(context, readings(3, 1000, 996f)));
        // ends averaged over three: (1000+1006+1000)/3 - 1000 = 2 (one reading each: 0, two: 3)
        List<PressureReading> six = new ArrayList<>();
        float[] values = {1000, 1000, 1000, 1000, 1006, 1000};
        for (int h = 0; h < 6; h++) six.add(reading(values[h], h));
        assertEquals("Rising slowly", BarometerUtils.getPressureTrend(context, six));
    }

    /** A locale with metric units (API 28+: measurement system SI) counts as metric; the US does not. */
    @Test
    public void metricLocales() {
        Locale.setDefault(Locale.GERMANY);
        assertTrue(BarometerUtils.usesMetricSystem());
        Locale.setDefault(Locale.US);
        assertFalse(BarometerUtils.usesMetricSystem());
    }

    /** From S on, exact alarms need the user's grant: with it the alarms drive the cycles, without it they don't. */
    @Test
    public void exactAlarmAccessFollowsTheGrant() {
        // Robolectric starts with exact alarms not granted, so access is refused until the shadow
        // grants it.
        assertFalse(BarometerUtils.hasExactAlarmAccess(context));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(BarometerUtils.hasExactAlarmAccess(context));
    }

    /**
     * Builds two readings only: the first at time 0 and the last the given number of hours later.
     */
    private static List<PressureReading> readings(int hours, float first, float last) {
        List<PressureReading> list = new ArrayList<>();
        list.add(reading(first, 0));
        list.add(reading(last, hours));
        return list;
    }

    /**
     * A fixed base time keeps the results independent of the clock; the corrected pressure is set
     * as well, so both values equal the given number.
     */
    private static PressureReading reading(float corrected, int hoursLater) {
        long t = 1_700_000_000_000L + hoursLater * DateUtils.HOUR_IN_MILLIS;
        PressureReading reading = new PressureReading(corrected, t, t);
        reading.setCorrectedPressure(corrected);
        return reading;
    }
}
