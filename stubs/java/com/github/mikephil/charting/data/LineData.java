// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data.LineData, 2.x form),
// which no registry here serves: the x labels and the line data sets given to the LineChart
// stand-in. Own code, written from the app's calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData {

    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals);
        this.dataSets = dataSets;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
