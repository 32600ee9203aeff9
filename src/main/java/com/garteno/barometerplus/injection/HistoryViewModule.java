package com.garteno.barometerplus.injection;

import shared.HistoryContract;
import shared.Injected;

public final class HistoryViewModule {

	@Injected
	public HistoryContract.DataManager mDataManager;

	/**
	 * The constructor sets the field itself, so it holds a value before any injection runs.
	 */
	public HistoryViewModule(HistoryContract.DataManager dataManager) {
		mDataManager = dataManager;
	}
}
