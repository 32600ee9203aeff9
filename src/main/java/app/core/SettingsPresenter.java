/*
 * Implements every lifecycle callback as a no-op, so attaching, starting, stopping and detaching
 * the settings screen leaves no state behind.
 */
package app.core;

/**
 * Presenter of the settings screen. The screen reads and writes every value through its
 * preferences, so the presenter has nothing to deliver to it; it only takes part in the base
 * activity's attach / start / stop / detach chain that every screen runs.
 */
public class SettingsPresenter implements RangeSelectionListener {

    @Override
    public void attachView(Object view) {
    }

    @Override
    public void onViewStart(boolean firstStart) {
    }

    @Override
    public void onViewStop() {
    }

    @Override
    public void detachView() {
    }
}
