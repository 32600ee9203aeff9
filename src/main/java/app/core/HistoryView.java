/*
 * Presenter-to-screen contract for the history list: spinner control, the loaded readings, or
 * onEmpty when nothing is stored.
 */
package app.core;

import java.util.List;

/** What the history list presenter (ReadingDeleter) shows on the history list screen. */
public interface HistoryView {

    /** The stored readings (PressureReading), newest first. */
    void setReadings(List readings);

    void showProgressSpinner();

    void hideProgressSpinner();

    /** No reading is stored. */
    void onEmpty();
}
