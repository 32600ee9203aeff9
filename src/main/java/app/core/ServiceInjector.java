/*
 * Assigns an AppSettings value to the package-private settings field of a BaseActivity.
 */
package app.core;

public abstract class ServiceInjector {
    public static void setSettings(BaseActivity instance, AppSettings settings) {
        instance.settings = settings;
    }


}
