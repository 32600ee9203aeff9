/*
 * Declares the lifecycle callbacks a screen's presenter receives; a ChartPresenter creates the
 * instance and PresenterLoader hands it out.
 */
package app.core;

/**
 * A screen's presenter. BaseActivity attaches it from onStart to onStop: attachView and
 * onViewStart (true only on the first start after onCreate), then onViewStop and detachView.
 */
public interface RangeSelectionListener {

    void attachView(Object view);

    void onViewStart(boolean firstStart);

    void onViewStop();

    void detachView();
}
