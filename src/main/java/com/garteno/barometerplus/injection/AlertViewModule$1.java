package com.garteno.barometerplus.injection;

import shared.AlertDataSource;
import shared.AlertViewModel;
import shared.BaseViewModel;
import shared.ViewModelFactory;

public final class AlertViewModule$1 implements ViewModelFactory {

	private AlertViewModule module;

	private AlertDataSource dataSource;

	public AlertViewModule$1(AlertViewModule module, AlertDataSource dataSource) {
		this.module = module;
		this.dataSource = dataSource;
	}

	/**
	 * Each call builds a new AlertViewModel; every instance shares the one data source passed to
	 * the constructor.
	 */
	@Override
	public final BaseViewModel provide() {
		return new AlertViewModel(dataSource);
	}

}
