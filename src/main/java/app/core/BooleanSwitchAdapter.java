package app.core;

import java.util.Objects;

public final class BooleanSwitchAdapter implements ToggleCallback {
    public final SwitchController controller;

    @Override
    public final void setActive(boolean lights) {
        if (lights) {
            SwitchController.enable(this.controller);
        } else {
            SwitchController.disable(this.controller);
        }
    }

    public BooleanSwitchAdapter(SwitchController screen) {
        Objects.requireNonNull(screen);
        this.controller = screen;
    }
}
