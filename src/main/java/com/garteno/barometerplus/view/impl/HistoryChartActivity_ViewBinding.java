/*
 * Binds HistoryChartActivity's toolbar, line chart, range spinner and min/max text from the
 * activity's view tree, and clears them in unbind. Each view is looked up by id and cast to the
 * field's type. A missing id or a wrong type throws and names the field.
 */
package com.garteno.barometerplus.view.impl;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;
import com.github.mikephil.charting.charts.LineChart;

import butterknife.internal.Utils;

/**
 * Binds the views of HistoryChartActivity.
 */
public final class HistoryChartActivity_ViewBinding implements Unbinder {
  public HistoryChartActivity target;

  public HistoryChartActivity_ViewBinding(HistoryChartActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lineChart = Utils.findRequiredViewAsType(source, R.id.lineChart, "field 'lineChart'", LineChart.class);
    // The field names do not follow the ids. spinner comes from chart_spinner_range and minmax
    // from maxmin_pressure, so changing the layout means matching these ids, not the field names.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.chart_spinner_range, "field 'spinner'", Spinner.class);
    target.minmax = Utils.findRequiredViewAsType(source, R.id.maxmin_pressure, "field 'minmax'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryChartActivity target = this.target;
    // Throws on a repeated unbind, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.lineChart = null;
    target.spinner = null;
    target.minmax = null;
  }
}
