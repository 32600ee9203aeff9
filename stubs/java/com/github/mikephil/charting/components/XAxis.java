// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis), which no
// registry here serves: the x axis settings kept for the LineChart stand-in, whose labels are the
// chart data's x values. Own code, written from the app's calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the x labels are drawn. */
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * The default is BOTTOM here, whereas MPAndroidChart's XAxis starts at TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
