package com.garteno.barometerplus.injection;

import shared.AlertDataManager;
import shared.Injected;

/**
 * The constructor sets the field itself, so it holds a value before any injection runs.
 */
public final class AlertViewModule {

	@Injected
	public AlertDataManager mAlertDataManager;

	public AlertViewModule(AlertDataManager alertDataManager) {
		mAlertDataManager = alertDataManager;
	}
}
