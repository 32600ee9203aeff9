/*
 * Gives AlertInfo's inherited fields readable accessors: title, message, definition, icon, enabled
 * flag, sound URI, vibrate flag, the time and kind of the last notification, and the rule type.
 * The setters change only this object; a change is kept only once the rule is passed back to
 * AlertStore.updateAlert.
 */
package app.core;

import com.garteno.barometerplus.data.model.AlertInfo;

/**
 * One alert rule: the AlertInfo record, read and written under the names the alert screens and the
 * recording cycle use. Type 0 is the built-in weather-change (trend) rule, type 1 a rule the user
 * defined; its definition is "criterium;value;hours;cond2;cond21;level1;level2[;sea-level flag]".
 */
public class AlertRule extends AlertInfo {

    public AlertRule(int id, String title, String message, String definition, String icon,
                     boolean enabled, String soundUri, boolean vibrate, int type) {
        // Arguments go to AlertInfo in the same order; type ends up in viewType, which getType
        // reads.
        super(id, title, message, definition, icon, enabled, soundUri, vibrate, type);
    }

    /**
     * AlertStore.insert overwrites id with the next free number, so the id a new rule is
     * constructed with is not kept.
     */
    public int getId() {
        return id;
    }

    public String getTitle() {
        return alertTitle;
    }

    public String getMessage() {
        return alertDesc;
    }

    public String getDefinition() {
        return conditionContent;
    }

    public String getIcon() {
        return alertIcon;
    }

    public boolean isEnabled() {
        return isCheck;
    }

    public void setEnabled(boolean enabled) {
        isCheck = enabled;
    }

    public String getSoundUri() {
        return ringstonePath;
    }

    /** The rule's vibrate option. */
    public boolean isVibrate() {
        return vibrate;
    }

    public long getLastNotifiedTime() {
        return lastShowTime;
    }

    public void setLastNotifiedTime(long time) {
        lastShowTime = time;
    }

    /** The rule id (user rules) or trend level (built-in rule) of the last notification. */
    public int getLastNotifiedType() {
        return lastShowType;
    }

    public void setLastNotifiedType(int type) {
        lastShowType = type;
    }

    public int getType() {
        return viewType;
    }
}
