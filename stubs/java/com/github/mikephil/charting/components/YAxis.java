// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis), which no
// registry here serves: the y axis settings, with fixed limits that override the limits the
// LineChart stand-in computes from its data. Own code, written from the app's calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    // NaN: taken from the data
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /** Drops the fixed limits, so that the axis follows the data again. */
    public void reset() {
        axisMinimum = Float.NaN;
        axisMaximum = Float.NaN;
    }

    /** The fixed minimum, or NaN when the data sets it. */
    public float getAxisMinimum() {
        // This gives NaN when no limit is set. MPAndroidChart's getAxisMinimum gives the minimum
        // computed from the data instead.
        return axisMinimum;
    }

    /** The fixed maximum, or NaN when the data sets it. */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
