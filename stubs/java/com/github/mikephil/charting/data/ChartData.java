// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data.ChartData, 2.x form),
// which no registry here serves: the x labels of a chart and how its value texts are drawn. Own
// code, written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.List;

public abstract class ChartData {

    private final List<String> xVals;
    private Typeface valueTypeface = Typeface.DEFAULT;
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;

    protected ChartData(List<String> xVals) {
        this.xVals = xVals;
    }

    public void setValueTypeface(Typeface typeface) {
        this.valueTypeface = typeface;
    }

    /** Text size in dp. */
    public void setValueTextSize(float size) {
        // The size is kept on the data as given, whereas MPAndroidChart passes it on to every data
        // set, converted to pixels.
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /** The label of each x index. */
    public List<String> getXVals() {
        return xVals;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
