package app.core;

/**
 * Holds one Guard reference fixed at construction.
 */
public final class GuardWrapper {
    public final Guard wrapped;

    public GuardWrapper(Guard wrapped) {
        this.wrapped = wrapped;
    }
}
