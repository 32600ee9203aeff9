/*
 * Supplies the add/edit-rule dialog's presenter factory; each create() makes a new anonymous
 * AddAlertView whose start and stop do nothing.
 */
package app.core;

/** Module of the add/edit-rule dialog: the factory of its presenter. */
public final class AddAlertModule {

    /** The presenter only holds the dialog between attach and detach. */
    public ChartPresenter providePresenter() {
        return () -> new AddAlertView() {
            private Object view;

            @Override
            public void attachView(Object view) {
                this.view = view;
            }

            @Override
            public void onViewStart(boolean firstStart) {
            }

            @Override
            public void onViewStop() {
            }

            @Override
            public void detachView() {
                // Dropping the reference on detach leaves the presenter holding no stopped dialog.
                view = null;
            }
        };
    }
}
