// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components.AxisBase), which no
// registry here serves: the text and grid settings shared by XAxis and YAxis, read by the LineChart
// stand-in when it draws. Own code, written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class AxisBase {

    private Typeface typeface = Typeface.DEFAULT;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private boolean enabled = true;
    private boolean drawGridLines = true;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        // The size is stored as given, whereas MPAndroidChart clamps it to 6..24 and converts it
        // to pixels, so getTextSize returns dp here.
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
