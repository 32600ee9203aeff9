/*
 * Contract for items that expose a display label and an active flag.
 */
package app.core;

public interface Labeled {
    String getLabel();

    boolean isActive();
}
