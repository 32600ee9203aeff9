/*
 * Robolectric tests of BaroView that read its package-visible angle and bitmap fields after
 * setSettings, layout and setData. The first test covers unit conversion and a value past the end
 * of the scale. The second draws into a real bitmap under native graphics, so the dial images are
 * built and then rebuilt on each resize.
 */
package com.garteno.barometerplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.garteno.barometerplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.core.AppSettings;
import app.core.BarometerUtils;

@RunWith(RobolectricTestRunner.class)
public class BaroViewTest {

    /**
     * inHg dial: (1013.25 * 0.0295300 - 29) * 100 + 270 = 362.13. Feet altitude dial (GPS mode, three
     * equal fixes fill the average): 1524 m = 5000 ft -> 5000 / 167 + 270 = 299.94; 10000 m = 32808 ft
     * is past the 30060 ft end of the scale -> the NA angle 270.
     */
    @Test
    public void needleAnglesFollowUnitsAndScales() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = new AppSettings(context);
        settings.setPressureUnits("1");
        settings.setAltimeterUnits("0");
        // GPS altitude mode is switched on, so setGpsAltitude feeds the altitude dial.
        settings.prefs.putBoolean(context.getString(R.string.settings_key_altimeter_gps_setting), true);
        BaroView view = new BaroView(context, null);
        view.setSettings(settings);
        view.layout(0, 0, 300, 300);

        for (int i = 0; i < 3; i++) view.setGpsAltitude(1524f);
        view.setData(1013.25f, 1013.25f);
        assertEquals(362.13f, view.pressureAngle, 0.01f);
        assertEquals(299.94f, view.altitudeAngle, 0.05f);

        for (int i = 0; i < 3; i++) view.setGpsAltitude(10000f);
        view.setData(1013.25f, 1013.25f);
        assertEquals(270f, view.altitudeAngle, 0f);
    }

    /**
     * 980 hPa lies at 270 on the hPa dial, the angle the "no reading" needle also takes: the real
     * needle shows. A forecast set before the first draw stays highlighted once the icons load.
     * The images follow each resize, of the width alone (the shorter side) or of the height.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readingAt270ForecastAndResizesShowAsSet() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = new AppSettings(context);
        // Unit "6" gives the hPa dial, on which 980 maps to 270.
        settings.setPressureUnits("6");
        BaroView view = new BaroView(context, null);
        view.setSettings(settings);
        // The forecast is set before layout and the first draw, while the icons are not loaded
        // yet.
        view.setForecastIcon(0);
        view.layout(0, 0, 300, 400);
        view.setData(980f, 980f);
        assertEquals(270f, view.pressureAngle, 0f);
        // The real needle exists and the no-reading needle is cleared, even though both share the
        // angle 270.
        assertNotNull(view.pressureNeedle);
        assertNull(view.pressureNaNeedle);
        // The highlighted forecast icon is fully opaque; which alpha field holds that value
        // depends on whether BarometerUtils reports night.
        assertEquals(255, BarometerUtils.isNightTime() ? view.sunnyNightAlpha : view.sunnyAlpha);

        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Width 200 is the shorter side of 200×400, and the images become 190 wide, 95% of it.
        view.layout(0, 0, 200, 400);
        view.draw(canvas);
        assertEquals(190, view.dialBitmap.getWidth());
        assertEquals(190, view.colorBitmap.getWidth());
        // Height 100 is now the shorter side: 95 wide, again 95%.
        view.layout(0, 0, 200, 100);
        view.draw(canvas);
        assertEquals(95, view.colorBitmap.getWidth());
        assertEquals(95, view.reflectionBitmap.getWidth());
    }
}
