/*
 * A missing elevation field leaves the primitive at 0.0, the same value as sea level.
 */
package app.core;

/** One location of an Elevation API reply: the height in metres above sea level. */
public class ElevationResult {

    private double elevation;

    public double getElevation() {
        return elevation;
    }
}
