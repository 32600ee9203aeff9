// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components.Legend), which no
// registry here serves: the colour of the legend the LineChart stand-in draws under the chart (one
// colour square and label per data set). Own code, written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    private int textColor = Color.BLACK;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
