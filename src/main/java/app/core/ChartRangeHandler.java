/*
 * Keeps the current range, hours back from now plus an optional place, and turns it into a query
 * on ChartStatistics, showing a spinner until the callback delivers. Results go to whatever view
 * is attached when they arrive, so a load finished after detach is dropped.
 */
package app.core;

import android.text.format.DateUtils;

/**
 * The chart's presenter (chart screen and graph dialog): loads the readings of the last `hours`
 * hours, of one saved place when a place name is given, into the ChartScreen. The first start of
 * its screen loads the range saved in the settings; setRange loads a new range.
 */
public class ChartRangeHandler implements RangeSelectionListener {

    public final ChartStatistics statistics;
    public ChartScreen view;
    public int hours;
    public String placeName;

    public ChartRangeHandler(ChartStatistics statistics, AppSettings settings) {
        this.statistics = statistics;
        this.hours = settings.getLastGraphDays();
    }

    @Override
    public void attachView(Object view) {
        this.view = (ChartScreen) view;
    }

    @Override
    public void onViewStart(boolean firstStart) {
        if (firstStart) {
            load();
        }
    }

    @Override
    public void onViewStop() {
    }

    @Override
    public void detachView() {
        view = null;
    }

    public void setRange(int hours, String placeName) {
        this.hours = hours;
        this.placeName = placeName;
        load();
    }

    public void load() {
        ChartScreen v = view;
        if (v == null) {
            // With no view attached nothing is queried, though setRange has already kept the new
            // range.
            return;
        }
        v.showProgressSpinner();
        // hours is an int but HOUR_IN_MILLIS is a long, so the product is a long: 24 hours gives
        // 86,400,000 ms, and since lies that far before now.
        long since = System.currentTimeMillis() - hours * DateUtils.HOUR_IN_MILLIS;
        ResultCallback callback = results -> {
            ChartScreen screen = view;
            if (screen != null) {
                screen.onPressuresLoaded(results);
                screen.hideProgressSpinner();
            }
        };
        if (PlaceNameUtils.isValidName(placeName)) {
            statistics.loadReadingsForPlace(callback, since, placeName);
        } else {
            statistics.loadReadings(callback, since);
        }
    }
}
