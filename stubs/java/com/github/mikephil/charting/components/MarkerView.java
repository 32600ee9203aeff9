// Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components.MarkerView),
// which no registry here serves: a view inflated from the app's marker layout, filled with the
// highlighted entry and drawn by the LineChart stand-in at that entry, kept inside the chart.
// Own code, written from the app's calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class MarkerView extends RelativeLayout {

    private LineChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** The chart whose bounds the marker is kept within. */
    public void setChartView(LineChart chart) {
        this.chartView = chart;
    }

    /** Shows the entry's value, and the text it carries, in the layout's first TextView. */
    public void refreshContent(Entry entry) {
        // MPAndroidChart's MarkerView leaves filling the layout to a subclass. This stub writes
        // the text itself, as the value with at most two decimals (3.456 shows as 3.46), plus the
        // entry's data on a second line.
        TextView text = findFirstText(this);
        if (text != null) {
            String value = new DecimalFormat("0.##").format(entry.getVal());
            text.setText(entry.getData() != null ? value + "\n" + entry.getData() : value);
        }
    }

    /** Draws the marker centred above the point (x, y), or below it where there is no room above. */
    public void drawAt(Canvas canvas, float x, float y) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        float left = x - getWidth() / 2f;
        float top = y - getHeight();
        if (chartView != null) {
            left = Math.max(0, Math.min(left, chartView.getWidth() - getWidth()));
            if (top < 0) {
                top = y;
            }
        }
        canvas.save();
        canvas.translate(left, top);
        draw(canvas);
        canvas.restore();
    }

    private static TextView findFirstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findFirstText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
