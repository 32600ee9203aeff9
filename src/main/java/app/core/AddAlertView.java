package app.core;

/**
 * Presenter type of the add/edit-rule dialog (BaseMvpFragment's first type argument). The dialog
 * reads and saves its rule itself, so the presenter adds nothing to the base contract.
 */
public interface AddAlertView extends RangeSelectionListener {
}
