package app.core;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {

    /** Northern January, calm, 1000 hPa: rising 5 + 1 = 6 gives I; falling 7 - 1 = 6 gives R; steady 5 gives N. */
    @Test
    public void zambrettiLetterFollowsTheTrendAndSeason() {
        WeatherForecast forecast = new WeatherForecast();
        List rising = forecast.forecast(1000f, "Rising", 1, "calm", "Northern");
        assertEquals('I', forecast.lastCode);
        assertEquals("3", rising.get(3));
        forecast.forecast(1000f, "falling", 1, "calm", "northern");
        assertEquals('R', forecast.lastCode);
        forecast.forecast(1000f, "falling", 6, "calm", "northern");
        assertEquals('U', forecast.lastCode);
        forecast.forecast(1000f, "steady", 1, "calm", "northern");
        assertEquals('N', forecast.lastCode);
    }
}
