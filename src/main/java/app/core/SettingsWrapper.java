/*
 * Reads confirmed, allowed, limited and config straight from the wrapped SettingsData, while the
 * name, enabled flag and JSON form are fixed values here; none of these methods is final, so
 * subclasses can override them.
 */
package app.core;

import org.json.JSONObject;

public class SettingsWrapper {
    public final SettingsData settings;

    public SettingsWrapper(SettingsData settings) {
        this.settings = settings;
    }

    public String getName() {
        return "";
    }

    public boolean isConfirmed() {
        return settings.confirmed;
    }

    public boolean isAllowed() {
        return settings.allowed;
    }

    public boolean isLimited() {
        return settings.limited;
    }

    public SettingsConfig getConfig() {
        return settings.config;
    }

    public boolean isEnabled() {
        return false;
    }

    public JSONObject toJson() {
        return null;
    }
}
