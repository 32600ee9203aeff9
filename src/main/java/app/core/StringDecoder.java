/*
 * Serves configuration strings from the app's default shared preferences, each under a fixed key.
 * init must run first; before that, or when a key is unset, every getter except getTextB falls
 * back to the empty string. getTextB returns a fixed constant and reads no setting.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app's hidden constants: the signing-certificate digest, ad unit ids and service
 * addresses. None of the real values is here. The digest is one no certificate has, so the
 * signature check refuses every build; the other getters read settings that are empty unless a
 * run points them somewhere (e.g. at a stand-in server on 127.0.0.1).
 */
public final class StringDecoder {

    /**
     * These are the preference keys the getters read; writing a value under one of them in the
     * default preferences changes what the matching getter returns.
     */
    public static final String KEY_INTERSTITIAL_UNIT = "decoder_interstitial_unit";
    public static final String KEY_BANNER_UNIT = "decoder_banner_unit";
    public static final String KEY_ALERTS_URL = "decoder_alerts_url";
    public static final String KEY_USER_GUIDE_URL = "decoder_user_guide_url";
    public static final String KEY_PLACES_KEY = "decoder_places_key";
    public static final String KEY_ELEVATION_URL = "decoder_elevation_url";
    public static final String KEY_MAPS_KEY = "decoder_maps_key";

    /**
     * Holds the application context stored by init; it stays null until init runs.
     */
    public static Context context;

    private StringDecoder() {
    }

    /** Called by App.onCreate; the getters read the app's default settings. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** MD5 of the signing certificate, in hex: all zeros, which matches no certificate. */
    public static String getTextB() {
        return "00000000000000000000000000000000";
    }

    /** Interstitial ad unit id. */
    public static String getLabelText() {
        return read(KEY_INTERSTITIAL_UNIT);
    }

    /** Banner ad unit id. */
    public static String getAltText() {
        return read(KEY_BANNER_UNIT);
    }

    /** Address of the alerts (promotions) list the main presenter loads. */
    public static String getAlertsUrl() {
        return read(KEY_ALERTS_URL);
    }

    /** Address of the user guide page (WebViewActivity). */
    public static String getUserGuideUrl() {
        return read(KEY_USER_GUIDE_URL);
    }

    /** Places SDK key, the place picker's "client id". */
    public static String getTextD() {
        return read(KEY_PLACES_KEY);
    }

    /** Elevation web API address up to the locations value (".../elevation/json?locations="). */
    public static String getTextF() {
        return read(KEY_ELEVATION_URL);
    }

    /** Maps API key (elevation lookups, the picker's map). */
    public static String getTextH() {
        return read(KEY_MAPS_KEY);
    }

    private static String read(String key) {
        // Guards calls made before init, which would otherwise pass null to PreferenceManager.
        if (context == null) {
            return "";
        }
        // Reads preferences on every call, so a changed setting shows up on the next getter call.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "");
    }
}
