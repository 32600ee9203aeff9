/*
 * Exposes a shared array holding Formats.PRIMARY then Formats.SECONDARY, in that order.
 */
package app.core;

public abstract class FormatHolder {

    public static final Format[] formats = new Format[]{Formats.PRIMARY, Formats.SECONDARY};
}
