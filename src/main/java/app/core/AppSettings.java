/*
 * Reads and writes the app's persisted settings through two key-value stores. prefs wraps the
 * default shared preferences and holds nearly every value. secureStore holds the four entitlement
 * flags unless BarometerUtils.isManufacturerRestricted() routes them to prefs. Most keys are
 * string resources resolved through the held Context on each call, and a few are literals, so a
 * setter and its getter stay paired only while they name the same key. Getters return a default
 * when a key is absent. Several numbers are stored as strings and parsed on read, so an unparsable
 * stored string throws.
 */
package app.core;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.garteno.barometerplus.R;
import com.securepreferences.SecurePreferences;

import java.util.concurrent.TimeUnit;

public class AppSettings {

	
	/**
	 * Holds every setting except the entitlement flags whenever those are routed to secureStore.
	 */
	public PrefsWrapper prefs;
    public PrefsWrapper secureStore;
	/**
	 * Resolves every resource-based key and, in the two interval getters, loads the string arrays
	 * that map stored indexes to durations.
	 */
	public Context context;

    /**
     * Both stores are opened here, so construction needs a usable Context before any getter or
     * setter runs.
     */
    public AppSettings(Context context) {
	    this.context = context;

        this.prefs = new PrefsWrapper(PreferenceManager.getDefaultSharedPreferences(context));
        // Entitlement flags go here unless BarometerUtils.isManufacturerRestricted() is true. The two
        // stores share no data, so a flag written to one is not seen when the other is read.
        this.secureStore = new PrefsWrapper(new SecurePreferences(context, "SECURE_PREFS_PASSWORD", null));
    }
    
    
	
	public void setSerial(String serial){
		prefs.putString(context.getString(R.string.settings_key_serial) , serial);
	}
	
	
	/**
	 * The three unit setters pair with getters that return "0" when the key is absent.
	 */
	public void setPressureUnits(String pressureUnits){
		prefs.putString(context.getString(R.string.settings_key_pressure_units) , pressureUnits);
	}
	
	public void setTemperatureUnits(String temperatureUnits){
		prefs.putString(context.getString(R.string.settings_key_temperature_units) , temperatureUnits);
	}
	
	public void setAltimeterUnits(String altimeterUnits){
		// The key resource is spelled settings_key_alimeter_units, and getAltimeterUnits reads the
		// same resource, so renaming one side alone loses stored values.
		prefs.putString(context.getString(R.string.settings_key_alimeter_units) , altimeterUnits);
	}
	
	
	public void setTrend(String trend){
		prefs.putString(context.getString(R.string.settings_key_trend) , trend);
	}
	
	
	/**
	 * Stored as text; getQnh returns the string "1013.25" when nothing has been written.
	 */
	public void setQnh(String qnh){
		prefs.putString(context.getString(R.string.settings_key_qnh) , qnh);
	}
	
	/**
	 * getQnhLastUpdateTime returns 0 when unset, so a stored 0 cannot be told apart from an absent
	 * value.
	 */
	public void setQnhLastUpdateTime(long lastUpdateTime){
		prefs.putLong(context.getString(R.string.settings_key_qnh_last_update_time) , lastUpdateTime);
	}
	
	public void setLastSaveQnhAirportCode(String airportCode){
		prefs.putString(context.getString(R.string.settings_key_last_save_qnh_airport_code) , airportCode);
	}
	
	public void setAirportTemp(float temp){
		prefs.putFloat(context.getString(R.string.settings_key_airport_temp),  temp);
	}
	
	
	public void setQnhLastLocation(String qnhLastLocation){
		prefs.putString(context.getString(R.string.settings_key_qnh_last_location) , qnhLastLocation);
	}
	
	public void setHumidityAvailable(boolean humidityAvailable){
		prefs.putBoolean(context.getString(R.string.settings_key_humidity_available),  humidityAvailable);
	}

	
	public void setLastKnowGroundAltitude(float lastKnowGroundAltitude){
		prefs.putFloat(context.getString(R.string.settings_key_last_know_ground_altitude),  lastKnowGroundAltitude);
	}
	
	
	public void setLastSavePressure(float lastSavePressure){
		prefs.putFloat(context.getString(R.string.settings_key_last_save_pressure),  lastSavePressure);
	}
	
	public void setLastSaveMarkerValue(float lastSaveMarkerValue){
		prefs.putFloat(context.getString(R.string.settings_key_last_save_marker_value),  lastSaveMarkerValue);
	}
	
	public void setLastSavePressureTime(long lastSavePressureTime){
		prefs.putLong(context.getString(R.string.settings_key_last_save_pressure_time) , lastSavePressureTime);
	}

	
	public void setTemperatureAvailable(boolean temperatureAvailable){
		// The resource is spelled settings_key_teperature_available and is shared with
		// isTemperatureAvailable.
		prefs.putBoolean(context.getString(R.string.settings_key_teperature_available),  temperatureAvailable);
	}
	
	

	public void setBannerAdsEnabled (boolean value) {
		prefs.putBoolean(context.getString(R.string.settings_key_banner_ads),  value);
	}
	
	public void setOpenAdsEnabled (boolean value) {
		prefs.putBoolean(context.getString(R.string.settings_key_open_ads),  value);
	}
	
	public void setInterstitialAdsEnabled (boolean value) {
		prefs.putBoolean(context.getString(R.string.settings_key_interstitial_ads),  value);
	}
	
	public void setAdsEnabled (boolean value) {
		prefs.putBoolean(context.getString(R.string.settings_key_ads_enable),  value);
	}
	
	public void setShowIntro (boolean showIntro) {
		prefs.putBoolean(context.getString(R.string.settings_key_show_intro),  showIntro);
	}
	
	
	public void setNorthernHem (boolean northernHem) {
		prefs.putBoolean(context.getString(R.string.settings_key_northern_hem),  northernHem);
	}
	
	public void setLastGraphZoomLevelX (float LastGraphZoomLevelX) {
		prefs.putFloat(context.getString(R.string.settings_key_last_graph_zoom_level_x),  LastGraphZoomLevelX);
	}
	
	public void setLastGraphZoomLevelY (float LastGraphZoomLevelY) {
		prefs.putFloat(context.getString(R.string.settings_key_last_graph_zoom_level_y),  LastGraphZoomLevelY);
	}
	
	/**
	 * getLastGraphDays returns 12 when this has never been written.
	 */
	public void setLastGraphDays (int lastGraphDays) {
		prefs.putInt(context.getString(R.string.settings_key_last_graph_days),  lastGraphDays);
	}
	
	
	public void setRelativeAltitudeRefPressure (float relativeAltitudeRefPressure) {
		prefs.putFloat(context.getString(R.string.settings_key_relative_altitude_ref_pressure),  relativeAltitudeRefPressure);
	}
	
	
	/**
	 * Writes true under the raw key given, not a resource-resolved key. hasPref with the same
	 * string then returns true, since it only checks presence.
	 */
	public void markSeen(String key){
		prefs.putBoolean(key, true);
	}
	
	
	
	public void setFirstLaunch(long firstLaunch){
		prefs.putLong(context.getString(R.string.settings_key_first_launch),  firstLaunch);
	}
	
	/**
	 * Uses the literal key LICENSELK, also read by isLicensed. The restriction check runs on every
	 * call rather than once at construction.
	 */
	public void setLicensed(boolean licensed){
		if (BarometerUtils.isManufacturerRestricted()) {
            prefs.putBoolean("LICENSELK", licensed);
        } else {
            secureStore.putBoolean("LICENSELK", licensed);
        }
	}
	
	/**
	 * The licensed parameter is stored under PRE_INTERVAL and read back by isPreInterval,
	 * defaulting to false.
	 */
	public void setPreInterval(boolean licensed){
        if (BarometerUtils.isManufacturerRestricted()) {
            prefs.putBoolean("PRE_INTERVAL", licensed);
        } else {
            secureStore.putBoolean("PRE_INTERVAL", licensed);
        }
    }

    public void setCustomRule(boolean licensed){
        if (BarometerUtils.isManufacturerRestricted()) {
            prefs.putBoolean("CUSTOM_RULE", licensed);
        } else {
            secureStore.putBoolean("CUSTOM_RULE", licensed);
        }
    }

    public void setPlatinumEdition(boolean licensed){
        if (BarometerUtils.isManufacturerRestricted()) {
            prefs.putBoolean("PLATINUM_EDITION", licensed);
        } else {
            secureStore.putBoolean("PLATINUM_EDITION", licensed);
        }
    }
	
	
	/**
	 * Literal key rather than a resource; getLastUpdateTime must use the same literal, and it
	 * returns 0 when unset.
	 */
	public void setLastUpdateTime(long lastUpdateTime){
		prefs.putLong("lastUpdateTime" , lastUpdateTime);
	}
	
	public void setLastShowOpenAds(long lastShowOpenAds){
		prefs.putLong(context.getString(R.string.settings_key_last_show_open_ads),  lastShowOpenAds);
	}
	
	
	public void setTimeAdsFullBreak(long timeAdsFullBreak){
		prefs.putLong(context.getString(R.string.settings_key_time_ads_full_break),  timeAdsFullBreak);
	}
	
	public void setResultShowAds(long resultShowAds){
		prefs.putLong(context.getString(R.string.settings_key_result_show_ads),  resultShowAds);
	}
	
	
	public void setLastUpdateWidget(long value){
		prefs.putLong(context.getString(R.string.settings_key_last_update_widget),  value);
	}
	
	
	public void setMyArea(boolean value){
		prefs.putBoolean(context.getString(R.string.settings_key_my_area),  value);
	}
	
	
	/**
	 * Literal key shared with getLastVersion, which returns 0 when unset.
	 */
	public void setLastVersion(int lastVersion){
		prefs.putInt("lastVersion" , lastVersion);
	}
	
	public void setNotShowTooFarWarn(boolean value){
		prefs.putBoolean(context.getString(R.string.settings_key_not_show_toofar_warn),  value);
	}
	
	

	
	public void setCheckInEea(boolean value){
		prefs.putBoolean(context.getString(R.string.settings_key_check_in_eea),  value);
	}
	
	
	public void setNeverShowRationalLocation(boolean value){
		prefs.putBoolean(context.getString(R.string.settings_key_never_show_rational_location), value);
	}
	
	public void setNeverShowRationalNotification(boolean value){
		prefs.putBoolean(context.getString(R.string.settings_key_never_show_rational_notification), value);
	}
	
	public void setNeverShowUnrestricted(boolean value){
		prefs.putBoolean(context.getString(R.string.settings_key_never_show_unrestricted), value);
	}
	
	public void setNeverShowRationalSaveSd(boolean value){
		prefs.putBoolean(context.getString(R.string.settings_key_never_show_rational_save_sd), value);
	}
	

	
	public void setPressureNoti(boolean pressureNoti){
		prefs.putBoolean(context.getString(R.string.settings_key_pressure_noti), pressureNoti);
	}
	
	public void setNeverShowAlarmPermission(boolean neverShowAlarmPermission){
		prefs.putBoolean(context.getString(R.string.settings_key_never_show_alarm_permission), neverShowAlarmPermission);
	}
	
	
	
	public int getLastGraphDays(){
		return prefs.getInt(context.getString(R.string.settings_key_last_graph_days), 12);
	}
	
	/**
	 * Returns the stored string, or "0" when the key is absent.
	 */
	public String getColors(){
		return prefs.getString(context.getString(R.string.settings_key_colors), "0");
	}

    /**
     * Returns false without reading any stored value, so every call gives the same answer.
     */
    public boolean isDisabledFeature(){
        return false;
    }

	
	public float getAirportTemp(){
		// Returns -273 when no airport temperature has been stored.
		return prefs.getFloat(context.getString(R.string.settings_key_airport_temp), -273F);
	}
	
	public String getPressureUnits(){
		return prefs.getString(context.getString(R.string.settings_key_pressure_units), "0");
	}
	
	public String getTemperatureUnits(){
		return prefs.getString(context.getString(R.string.settings_key_temperature_units), "0");
	}
	
	/**
	 * The interval is stored as a string count of minutes and multiplied by 60,000. The default
	 * "30" gives 30 × 60,000 = 1,800,000 ms. A non-numeric stored value throws
	 * NumberFormatException, and a very large count overflows the long product.
	 */
	public long getPressureTrackIntervalMillis(){
		return 
				Long.parseLong(
						prefs.getString(context.getString(R.string.settings_key_pressure_track_interval), "30")
				)*
				DateUtils.MINUTE_IN_MILLIS;
	}
	
	public String getAltimeterUnits(){
		return prefs.getString(context.getString(R.string.settings_key_alimeter_units), "0");
	}
	
	public String getTrend(){
		return prefs.getString(context.getString(R.string.settings_key_trend), "");
	}
	
	
	
	public String getQnh(){
		return prefs.getString(context.getString(R.string.settings_key_qnh), "1013.25" );
	}
	
	public long getQnhLastUpdateTime(){
		return prefs.getLong(context.getString(R.string.settings_key_qnh_last_update_time), 0L);
	}
	
	public String getQnhAirportCode(){
		return prefs.getString(context.getString(R.string.settings_key_qnh_airport_code), "");
	}
	
	public String getLastSaveQnhAirportCode(){
		return prefs.getString(context.getString(R.string.settings_key_last_save_qnh_airport_code), "");
	}
	
	public String getQnhLastLocation(){
		return prefs.getString(context.getString(R.string.settings_key_qnh_last_location), "");
	}
	
	/**
	 * Stored as text and parsed on each read. The default "0" gives 0.0, while an empty or
	 * non-numeric stored string throws NumberFormatException.
	 */
	public float getElevation(){
		return Float.parseFloat(
				prefs.getString(context.getString(R.string.settings_key_elevation), "0")
		);
	}
	
	public float getLastKnowGroundAltitude(){
		return prefs.getFloat(context.getString(R.string.settings_key_last_know_ground_altitude), 0F);
	}
	
	

	public float getLastSavePressure(){
		return prefs.getFloat(context.getString(R.string.settings_key_last_save_pressure), 0F);
	}
	
	public float getLastSaveMarkerValue(){
		// Defaults to 10.5 when unset, unlike the other saved-pressure values, which default to 0.
		return prefs.getFloat(context.getString(R.string.settings_key_last_save_marker_value), 10.5F);
	}
	
	public long getLastSavePressureTime(){
		return prefs.getLong(context.getString(R.string.settings_key_last_save_pressure_time), 0L);
	}

	
	public boolean isAltimeterSetting(){
		return prefs.getBoolean(context.getString(R.string.settings_key_altimeter_setting), false);
	}
	
	public boolean isAltimeterGpsSetting(){
		return prefs.getBoolean(context.getString(R.string.settings_key_altimeter_gps_setting), false);
	}
	
	public boolean isTemperatureAvailable(){
		return prefs.getBoolean(context.getString(R.string.settings_key_teperature_available), false);
	}
	
	public boolean isHumidityAvailable(){
		return prefs.getBoolean(context.getString(R.string.settings_key_humidity_available), false);
	}
	
	
	public boolean isKeepScreenOn(){
		return prefs.getBoolean(context.getString(R.string.settings_key_keep_screenon), false);
	}

    /**
     * Defaults to true when unset, as do isShowPressure, isShowTempHum, isPressureTrack,
     * isQnhAuto, isPressureNoti and isNorthernHem. Most other flags here default to false.
     */
    public boolean isWakeLockEnabled(){
        return prefs.getBoolean(context.getString(R.string.settings_key_wake_lock), true);
    }
	
	public boolean isShowMarker(){
		return prefs.getBoolean(context.getString(R.string.settings_key_show_marker), false);
	}
	
	public boolean isShowPressure(){
		return prefs.getBoolean(context.getString(R.string.settings_key_show_pressure), true);
	}
	
	public boolean isShowTempHum(){
		return prefs.getBoolean(context.getString(R.string.settings_key_show_temp_hum), true);
	}
	
	public boolean isNotShowTooFarWarn(){
		return prefs.getBoolean(context.getString(R.string.settings_key_not_show_toofar_warn), false);
	}
	

	
	public boolean isPressureTrack(){
		return prefs.getBoolean(context.getString(R.string.settings_key_pressure_track), true);
	}
	
	
	/**
	 * Checks presence in prefs only, never in secureStore, so flags routed to secureStore are not
	 * found by this.
	 */
	public boolean hasPref(String key){
		return prefs.contains(key);
	}
	
	
	public boolean isRelativeAltitude(){
		return prefs.getBoolean(context.getString(R.string.settings_key_relative_altitude), false);
	}
	
	public boolean isMyArea(){
		return prefs.getBoolean(context.getString(R.string.settings_key_my_area), false);
	}
	
	public boolean isBannerAds () {
		return prefs.getBoolean(context.getString(R.string.settings_key_banner_ads),  false);
	}
	
	public boolean isOpenAds () {
		return prefs.getBoolean(context.getString(R.string.settings_key_open_ads),  false);
	}
	
	public boolean isInterstitialAds () {
		return prefs.getBoolean(context.getString(R.string.settings_key_interstitial_ads),  false);
	}
	
	public boolean isAdsEnabled () {
		return prefs.getBoolean(context.getString(R.string.settings_key_ads_enable),  false);
	}
	
	public boolean isShowIntro () {
		return prefs.getBoolean(context.getString(R.string.settings_key_show_intro),  false);
	}
	
	public boolean isCheckInEea(){
		return prefs.getBoolean(context.getString(R.string.settings_key_check_in_eea), false);
	}
	
	public boolean isQnhAuto(){
		return prefs.getBoolean(context.getString(R.string.settings_key_qnh_auto), true);
	}
	
	public boolean isPressureNoti(){
		return prefs.getBoolean(context.getString(R.string.settings_key_pressure_noti), true);
	}
	
	public boolean isNorthernHem () {
		return prefs.getBoolean(context.getString(R.string.settings_key_northern_hem),  true);
	}
	
	
	public boolean isNeverShowAlarmPermission(){
		return prefs.getBoolean(context.getString(R.string.settings_key_never_show_alarm_permission), false);
	}
	
	public boolean isNeverShowRationalLocation(){
		return prefs.getBoolean(context.getString(R.string.settings_key_never_show_rational_location), false);
	}
	
	public boolean isNeverShowUnrestricted(){
		return prefs.getBoolean(context.getString(R.string.settings_key_never_show_unrestricted), false);
	}
	
	public boolean isNeverShowRationalSaveSd(){
		return prefs.getBoolean(context.getString(R.string.settings_key_never_show_rational_save_sd), false);
	}
	
	public boolean isNeverShowRationalNotification(){
		return prefs.getBoolean(context.getString(R.string.settings_key_never_show_rational_notification), false);
	}
	
	public long getFirstLaunch(){
		return prefs.getLong(context.getString(R.string.settings_key_first_launch), 0L);
	}
	
	public long getResultShowAds(){
		// Defaults to 2 when unset; getTimeAdsFullBreak below defaults to 30.
		return prefs.getLong(context.getString(R.string.settings_key_result_show_ads), 2L);
	}
	
	public long getLastShowOpenAds(){
		return prefs.getLong(context.getString(R.string.settings_key_last_show_open_ads), 0L);
	}
	
	public long getLastUpdateTime(){
		// Reads the same literal key that setLastUpdateTime writes.
		return prefs.getLong("lastUpdateTime", 0L);
	}
	
	public long getTimeAdsFullBreak(){
		return prefs.getLong(context.getString(R.string.settings_key_time_ads_full_break), 30L);
	}
	
	public long getLastUpdateWidget(){
		return prefs.getLong(context.getString(R.string.settings_key_last_update_widget), 0L);
	}
	

	
	public int getLastVersion(){
		return prefs.getInt("lastVersion", 0);
	}
	
	
	/**
	 * Both the key and the store choice must match setLicensed. An absent flag in the chosen store
	 * reads as false.
	 */
	public boolean isLicensed(){
		if (BarometerUtils.isManufacturerRestricted()) {
            return prefs.getBoolean("LICENSELK", false);
        } else {
            return secureStore.getBoolean("LICENSELK", false);
        }
	}
	
	public boolean isPreInterval(){
        if (BarometerUtils.isManufacturerRestricted()) {
            return prefs.getBoolean("PRE_INTERVAL", false);
        } else {
            return secureStore.getBoolean("PRE_INTERVAL", false);
        }
    }

    public boolean isCustomRule(){
        if (BarometerUtils.isManufacturerRestricted()) {
            return prefs.getBoolean("CUSTOM_RULE", false);
        } else {
            return secureStore.getBoolean("CUSTOM_RULE", false);
        }
    }

    public boolean isPlatinumEdition(){
        if (BarometerUtils.isManufacturerRestricted()) {
            return prefs.getBoolean("PLATINUM_EDITION", false);
        } else {
            return secureStore.getBoolean("PLATINUM_EDITION", false);
        }
    }

    /**
     * Returns "auto" when no language code has been stored.
     */
    public String getLangCode(){
        return prefs.getString(context.getString(R.string.settings_key_lang_code), "auto");
    }

	public String getWidgetStyle(){
		return prefs.getString(context.getString(R.string.settings_key_widget_style), "4");
	}
	
	public String getThermoBgs(){
		return prefs.getString(context.getString(R.string.settings_key_thermo_bgs), "0");
	}
	
	public String getNeedles(){
		return prefs.getString(context.getString(R.string.settings_key_needles), "2");
	}
	
	public String getBackgrounds(){
		return prefs.getString(context.getString(R.string.settings_key_backgrounds), "0");
	}
	
	/**
	 * Two-step lookup. The stored value is an index into the sett_widget_interval_second array,
	 * defaulting to "11", and the entry found there is a count of seconds. If that entry were
	 * "60", the result would be 60,000 ms. An index outside the array throws
	 * ArrayIndexOutOfBoundsException. A non-numeric index or entry throws NumberFormatException.
	 */
	public long getWidgetIntervalMillis(){
		String widgetIntervalIndex = 
				prefs.getString(context.getString(R.string.settings_key_widget_interval), "11");
		
		String widgetInterval = 
				context.getResources().getStringArray(R.array.sett_widget_interval_second)
				[Integer.parseInt(widgetIntervalIndex)];
		
		return TimeUnit.SECONDS.toMillis(Long.parseLong(widgetInterval));
	}
	
	/**
	 * Same two-step lookup as getWidgetIntervalMillis, but the default index is "0" and the
	 * entries are minutes. An entry of "15" would give 900,000 ms.
	 */
	public long getQnhAutoIntervalMillis(){
		String qnhAutoIntervalIndex = 
				prefs.getString(context.getString(R.string.settings_key_qnh_auto_interval), "0");
		
		String qnhAutoInterval = 
				context.getResources().getStringArray(R.array.sett_qnh_auto_interval_minute)
				[Integer.parseInt(qnhAutoIntervalIndex)];
		
		return TimeUnit.MINUTES.toMillis(Long.parseLong(qnhAutoInterval));
	}
	
	
	
	/**
	 * Defaults to -1 when unset, while the Y zoom level defaults to 1.
	 */
	public float getLastGraphZoomLevelX(){
		return prefs.getFloat(context.getString(R.string.settings_key_last_graph_zoom_level_x), -1F);
	}
	
	public float getLastGraphZoomLevelY(){
		return prefs.getFloat(context.getString(R.string.settings_key_last_graph_zoom_level_y), 1F);
	}
	
	
	
	public float getRelativeAltitudeRefPressure(){
		return prefs.getFloat(context.getString(R.string.settings_key_relative_altitude_ref_pressure), 0F);
	}
	
	/**
	 * Parsed from a stored string with default "0". A non-numeric value throws
	 * NumberFormatException.
	 */
	public float getOffsetValuesPressure(){
		return Float.parseFloat(
				prefs.getString(context.getString(R.string.settings_key_offset_values_pressure), "0")
				);
	}
	
	/**
	 * Returned as the raw string, unlike the pressure and temperature offsets, which are parsed to
	 * float.
	 */
	public String getOffsetValuesRelHum(){
		return prefs.getString(context.getString(R.string.settings_key_offset_values_rel_hum), "0");
	}
	
	
	public float getOffsetValuesTemperature(){
		return Float.parseFloat(
				prefs.getString(context.getString(R.string.settings_key_offset_values_temperature), "0")
				);
	}
	
	

  
}
