/*
 * Two setters the about presenter calls on each start with finished, formatted strings.
 */
package app.core;

/** What the about screen's presenter shows: the app's version and the pressure sensor. */
public interface AboutView {

    void setVersion(String text);

    void setSummary(String text);
}
