/*
 * Declares a single callback, onEvent, that receives each Event passed to it.
 */
package app.core;

public interface EventListener {
    public abstract void onEvent(Event event);
}
