/*
 * Holds one server message as fixed values set once in the constructor: an id, the promoted
 * package, the title, message, icon URL, link and button text. The fields are public and final and
 * each getter returns its field unchanged, so callers may read either.
 */
package app.core;

/**
 * One message of the alerts list the main presenter loads from the server: a promotion for
 * another app (package "none" when it promotes nothing).
 */
public class AlertEvent {

    public final int id;
    public final String packageName;
    public final String title;
    public final String message;
    public final String iconUrl;
    public final String link;
    public final String buttonText;

    public AlertEvent(int id, String packageName, String title, String message, String iconUrl,
                      String link, String buttonText) {
        this.id = id;
        this.packageName = packageName;
        this.title = title;
        this.message = message;
        this.iconUrl = iconUrl;
        this.link = link;
        this.buttonText = buttonText;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public String getButtonText() {
        return buttonText;
    }
}
