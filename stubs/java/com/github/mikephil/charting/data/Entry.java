// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data.Entry, 2.x form), which no
// registry here serves: one point of a data set, its value at an x index with an attached object
// (the app attaches the reading's date text). Own code, written from the app's calls.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public Object getData() {
        return data;
    }
}
