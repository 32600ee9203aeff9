/*
 * Declares a Listener implementation whose class body adds nothing.
 */
package app.core;

public final class EmptyListener implements Listener {
}
