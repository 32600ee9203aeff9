package app.core;

/**
 * Holds one shared zero-length Element array for reuse in place of new empty arrays.
 */
public abstract class EmptyArrays {
    public static final Element[] EMPTY = new Element[0];
}
