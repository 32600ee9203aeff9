/*
 * Connects the alert screen to the AlertStore. Every start reloads the rules from the store, so
 * rules changed elsewhere show when the screen comes back.
 */
package app.core;

/**
 * Presenter of the alert-rule screen: on each start it hands the stored rules to the screen and
 * hides the progress view; deleting a rule goes through it (RuleDao).
 */
public class AlertPresenter implements RangeSelectionListener, RuleDao {
    private final AlertStore store;
    private AlertView view;

    public AlertPresenter(AlertStore store) {
        this.store = store;
    }

    @Override
    public void attachView(Object view) {
        this.view = (AlertView) view;
    }

    @Override
    public void onViewStart(boolean firstStart) {
        view.setRules(store.getAlerts());
        view.hideProgress();
    }

    @Override
    public void onViewStop() {
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void delete(int id) {
        // Removes the rule from storage at once; the shown list is left for the screen to update.
        store.delete(id);
    }
}
