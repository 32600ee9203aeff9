/*
 * Holds one Registry, created when the class loads and returned by getInstance to every caller.
 */
package app.core;

public abstract class DefaultHolder {
    public static final Registry instance;
    static {
        Bootstrap bootstrap =  Bootstrap.DEFAULT;
        instance = new Registry();
    }
    public static Registry getInstance() {
        return instance;
    }
}
