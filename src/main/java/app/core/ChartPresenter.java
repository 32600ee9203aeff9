/*
 * Single-method factory, so a lambda can serve as one, as the modules do.
 */
package app.core;

/**
 * Makes a screen's presenter. PresenterLoader calls it once and keeps the presenter across
 * configuration changes.
 */
public interface ChartPresenter {

    RangeSelectionListener create();
}
