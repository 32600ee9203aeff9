/*
 * Thin typed wrapper over one SharedPreferences store. Each put opens its own editor and applies a
 * single change, and each get returns the stored value, or the given default when the key is
 * absent.
 */
package app.core;

import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences store (the default preferences, or the encrypted store of
 * AppSettings). Each put is written at once with apply().
 */
public class PrefsWrapper {
    public final SharedPreferences preferences;

    public PrefsWrapper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background. Several
        // puts in a row therefore make several separate commits rather than one batch.
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        // A key stored under a different type makes SharedPreferences throw ClassCastException
        // instead of returning the default.
        return preferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
