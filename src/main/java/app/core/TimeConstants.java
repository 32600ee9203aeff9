/*
 * Holds SECONDS_PER_HOUR, which is 60 minutes converted to seconds through TimeUnit: 3600.
 */
package app.core;

import java.util.concurrent.TimeUnit;

public class TimeConstants {
    public static final long SECONDS_PER_HOUR = TimeUnit.MINUTES.toSeconds(60);
}
