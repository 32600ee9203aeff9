package com.garteno.barometerplus.injection;

import shared.BaseViewModel;
import shared.HistoryChartDataSource;
import shared.HistoryChartViewModel;
import shared.ViewModelFactory;

public final class HistoryChartViewModule$5 implements ViewModelFactory
{

    private HistoryChartViewModule module;

    private HistoryChartDataSource dataSource;

    public HistoryChartViewModule$5(HistoryChartViewModule module, HistoryChartDataSource dataSource)
    {
        this.module = module;
        this.dataSource = dataSource;
    }

    /**
     * Each call returns a new HistoryChartViewModel rather than a cached one; all of them share
     * this factory's data source.
     */
    @Override
    public final BaseViewModel provide()
    {
        return new HistoryChartViewModel(dataSource);
    }

}
