package com.garteno.barometerplus.view.impl;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.garteno.barometerplus.R;

import app.core.BarometerUtils;
import app.core.BaseActivity;

/**
 * Base of the settings screen. app.core.BaseActivity runs the injection and the presenter chain;
 * this class adds the preference-screen calls (addPreferencesFromResource, findPreference,
 * getPreferenceScreen) over a framework PreferenceFragment shown in R.id.preferences_container.
 */
public abstract class PermissionBaseActivity extends BaseActivity {

    public static final String PREFERENCES_TAG = "preferences";

    public void showAlarmPermissionDialog() {

        // A second call while the flag is set only clears it
        if(alarmDialogShown) {
            alarmDialogShown = false;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alarm_and_reminder_title);
        String desc = getString(R.string.alarm_and_reminder_desc);
        CharSequence modDesc = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_COMPACT);
        builder.setMessage(modDesc);

        builder.setPositiveButton(R.string.accept, (dialog, id) -> {
            // Below API 31, accept does nothing beyond the button's default dismissal.
            if (Build.VERSION.SDK_INT >= 31) {
                dialog.cancel();
                try {
                    Uri uri = Uri.parse("package:com.garteno.barometerplus");
                    Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.deny, null);
        builder.show();
        alarmDialogShown = true;
    }

    public void showBatteryOptimizeDialog() {

        // A second call while the flag is set only clears it
        if(batteryDialogShown) {
            batteryDialogShown = false;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.turn_off_bat_optimize_title);
        String desc = getString(R.string.turn_off_bat_optimize_desc);
        CharSequence modDesc = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_COMPACT);
        builder.setMessage(modDesc);

        builder.setPositiveButton(R.string.accept, (dialog, id) -> {
            if (Build.VERSION.SDK_INT >= 31) {
                dialog.cancel();
                try {
                    BarometerUtils.openBatterySettings(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
        batteryDialogShown = true;
    }

    /**
     * Inflates the preference XML into the screen's preference list, as PreferenceActivity does;
     * the list's fragment is added to R.id.preferences_container on the first call (or found again
     * after a re-creation).
     */
    public void addPreferencesFromResource(int preferencesResId) {
        FragmentManager manager = getFragmentManager();
        PreferenceFragment fragment = (PreferenceFragment) manager.findFragmentByTag(PREFERENCES_TAG);
        if (fragment == null) {
            fragment = new PreferenceList();
            manager.beginTransaction().replace(R.id.preferences_container, fragment, PREFERENCES_TAG).commit();
        }
        manager.executePendingTransactions();
        fragment.addPreferencesFromResource(preferencesResId);
    }

    public Preference findPreference(CharSequence key) {
        PreferenceScreen screen = getPreferenceScreen();
        return screen == null ? null : screen.findPreference(key);
    }

    public PreferenceScreen getPreferenceScreen() {
        PreferenceFragment fragment = (PreferenceFragment) getFragmentManager().findFragmentByTag(PREFERENCES_TAG);
        return fragment == null ? null : fragment.getPreferenceScreen();
    }

    /** The list of preferences (a fragment class must be public and static to be re-created). */
    public static class PreferenceList extends PreferenceFragment {
    }
}
