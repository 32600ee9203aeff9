/*
 * Shares one Defaults object, created once when this class is first initialised.
 */
package app.core;

public abstract class DefaultsHolder {
    public static final Defaults instance = new Defaults();
}
