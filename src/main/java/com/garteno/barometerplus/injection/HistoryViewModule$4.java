package com.garteno.barometerplus.injection;

import shared.BaseViewModel;
import shared.HistoryDataSource;
import shared.HistoryViewModel;
import shared.ViewModelFactory;

public final class HistoryViewModule$4 implements ViewModelFactory
{

    private HistoryViewModule module;

    private HistoryDataSource dataSource;

    public HistoryViewModule$4(HistoryViewModule module, HistoryDataSource dataSource)
    {
        this.module = module;
        this.dataSource = dataSource;
    }

    /**
     * Each call returns a new HistoryViewModel rather than a cached one; all of them share this
     * factory's data source.
     */
    @Override
    public final BaseViewModel provide()
    {
        return new HistoryViewModel(dataSource);
    }

}
