/*
 * Supplies one shared marker object for the active state, whose text form is Active.
 */
package app.core;

/** Active state. */
public final class ActiveState implements StateMarker {

    @Override
    public String toString() {
        return "Active";
    }

    /** Shared instance. */
    public static final ActiveState INSTANCE = new ActiveState();
}
