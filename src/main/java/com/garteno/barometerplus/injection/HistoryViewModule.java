/*
 * Keeps a history data manager in a field marked for injection and supplies a factory that builds
 * history view models over one shared data source.
 */
package com.garteno.barometerplus.injection;

import shared.BaseViewModel;
import shared.HistoryContract;
import shared.HistoryDataSource;
import shared.HistoryViewModel;
import shared.Injected;
import shared.ViewModelFactory;

public final class HistoryViewModule {

	@Injected
	public HistoryContract.DataManager mDataManager;

	public HistoryViewModule(HistoryContract.DataManager dataManager) {
		mDataManager = dataManager;
	}

	public ViewModelFactory provideViewModelFactory(final HistoryDataSource dataSource)
	{
		return new ViewModelFactory()
		{

			@Override
			public final BaseViewModel provide()
			{
				// Every call creates a new view model, so callers that need one instance must keep
				// it themselves.
				return new HistoryViewModel(dataSource);
			}

		};
	}
}
