package com.garteno.barometerplus.injection;

import shared.AlertDataManager;
import shared.AlertDataSource;
import shared.AlertViewModel;
import shared.BaseViewModel;
import shared.Injected;
import shared.ViewModelFactory;

/**
 * The constructor sets the field itself, so it holds a value before any injection runs.
 */
public final class AlertViewModule {

	@Injected
	public AlertDataManager mAlertDataManager;

	public AlertViewModule(AlertDataManager alertDataManager) {
		mAlertDataManager = alertDataManager;
	}

	public ViewModelFactory provideViewModelFactory(final AlertDataSource dataSource) {
		return new ViewModelFactory() {

			/**
			 * Each call builds a new AlertViewModel; every instance shares the one data source passed to
			 * the provider.
			 */
			@Override
			public final BaseViewModel provide() {
				return new AlertViewModel(dataSource);
			}

		};
	}
}
