/*
 * Turns a boolean ToggleCallback into calls on a SwitchController: true passes the controller to
 * SwitchController.enable, and false passes it to disable.
 */
package app.core;

import java.util.Objects;

public final class BooleanSwitchAdapter implements ToggleCallback {
    public final SwitchController controller;

    @Override
    public final void setActive(boolean active) {
        if (active) {
            SwitchController.enable(this.controller);
        } else {
            SwitchController.disable(this.controller);
        }
    }

    public BooleanSwitchAdapter(SwitchController controller) {
        // A null controller is rejected at construction.
        Objects.requireNonNull(controller);
        this.controller = controller;
    }
}
