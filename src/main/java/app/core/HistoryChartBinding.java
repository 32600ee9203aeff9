/*
 * Inflates the chart layout and resolves its toolbar, chart, range spinner, min/max text and place
 * radio group once. Both the full-screen chart and the dialog use it. The three-argument inflate
 * lets a caller attach the view to a container.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garteno.barometerplus.R;
import com.github.mikephil.charting.charts.LineChart;

/**
 * View binding of R.layout.history_chart, the pressure chart shown by the chart screen
 * (HistoryChartActivity) and the graph dialog (HistoryGraphFragment).
 */
public final class HistoryChartBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final LineChart chart;
    public final Spinner rangeSpinner;
    public final TextView minMaxText;
    public final RadioGroup placeRadioGroup;

    private HistoryChartBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.chart = rootView.findViewById(R.id.chart);
        this.rangeSpinner = rootView.findViewById(R.id.range_spinner);
        this.minMaxText = rootView.findViewById(R.id.min_max_text);
        this.placeRadioGroup = rootView.findViewById(R.id.place_radio_group);
    }

    public static HistoryChartBinding inflate(LayoutInflater inflater) {
        // Standalone form: no parent, and nothing is attached.
        return inflate(inflater, null, false);
    }

    public static HistoryChartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching still gives the root layout params from
        // that parent; the add below then attaches it.
        View root = inflater.inflate(R.layout.history_chart, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent, or this line throws.
            parent.addView(root);
        }
        return new HistoryChartBinding(root);
    }

    public View getRoot() {
        return rootView;
    }
}
