/*
 * Keeps a history data manager in a field marked for injection and supplies a factory whose chart
 * view models all read from the one data source given to it.
 */
package com.garteno.barometerplus.injection;

import shared.BaseViewModel;
import shared.HistoryChartDataSource;
import shared.HistoryChartViewModel;
import shared.HistoryContract;
import shared.Injected;
import shared.ViewModelFactory;

public final class HistoryChartViewModule {

	@Injected
	public HistoryContract.DataManager mDataManager;

	public HistoryChartViewModule(HistoryContract.DataManager dataManager) {
		mDataManager = dataManager;
	}

	public ViewModelFactory provideViewModelFactory(final HistoryChartDataSource dataSource)
	{
		return new ViewModelFactory()
		{

			@Override
			public final BaseViewModel provide()
			{
				// Each call yields a fresh view model, and the factory caches none.
				return new HistoryChartViewModel(dataSource);
			}

		};
	}
}
