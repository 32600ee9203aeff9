/*
 * Joins PrimaryListener and SecondaryListener into one type with no added methods.
 */
package app.core;

public interface CompositeListener extends PrimaryListener, SecondaryListener {
}
