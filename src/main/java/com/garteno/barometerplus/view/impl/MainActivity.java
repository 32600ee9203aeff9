/*
 * Main screen of a barometer app, driven by sensor callbacks for pressure, altitude, temperature
 * and humidity. It adds the user's offsets, optionally reduces pressure to sea level, and pushes
 * the results into the dial view and the text rows. Readings are also saved to history and sent to
 * the home-screen widget, and each reading can trigger a forecast rebuild and a location lookup,
 * both throttled by timestamp fields that onResume and applyLocation reset to 0. Weather-station
 * results for a location fill in temperature and humidity when the device has no such sensor.
 * Alongside this the activity handles permission prompts, background tracking schedules, purchases
 * that switch paid features on, remote-config ad flags and interstitial timing. The injected
 * fields are read right after super.onCreate, so setComponent must have filled them by then.
 */
package com.garteno.barometerplus.view.impl;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.garteno.barometerplus.App;
import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.AppDatabase;
import com.garteno.barometerplus.data.history.HistoryService;
import com.garteno.barometerplus.data.widget.BaroWidgetProvider;
import com.garteno.barometerplus.view.BaroView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.ActivityInjector;
import app.core.ActivityMainBinding;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import app.core.AlertEvent;
import androidx.appcompat.app.ActionBar;
import app.core.ActionRequest;
import app.core.AppModule;
import app.core.AppSettings;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.AdView;
import app.core.BarometerSource;
import app.core.BarometerUtils;
import app.core.BaseActivity;
import app.core.BillingManager;
import app.core.ChartPresenter;
import app.core.ChartStatistics;
import com.android.volley.NoConnectionError;
import app.core.DataModule;
import androidx.core.content.ContextCompat;
import com.mikepenz.iconics.utils.IconicsTypefaceSpan;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import app.core.HistoryDatabase;
import app.core.HistoryGraphFragment;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import javax.inject.Inject;
import com.google.android.gms.ads.FullScreenContentCallback;
import app.core.LicenseVerifier;
import com.google.android.gms.ads.LoadAdError;
import app.core.LoaderController;
import app.core.LocationFetcher;
import app.core.MarkerTouchListener;
import app.core.PermissionConfig;
import app.core.PermissionConfigBuilder;
import app.core.PermissionHelper;
import app.core.Place2;
import app.core.PlaceNameUtils;
import app.core.RangeSelectionListener;
import app.core.PressureReading;
import app.core.QnhAlarmScheduler;
import hotchemi.android.rate.AppRate;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import app.core.RepeatingTask;
import com.android.volley.TimeoutError;
import com.android.volley.ServerError;
import app.core.ResultCallback;
import app.core.SensorCallback;
import com.google.android.gms.ads.AdError;
import app.core.Metar;
import app.core.MetarService;
import app.core.Result;
import app.core.StringDecoder;
import app.core.TimeConstants;
import app.core.WidgetRefresher;
import app.core.WidgetScheduler;
import androidx.work.WorkManager;

public final class MainActivity extends BaseActivity implements SensorCallback, PermissionHelper.PermissionListener {

    /**
     * Language code captured in onCreate and compared in onResume; a mismatch means the language
     * changed, and the activity restarts itself.
     */
    public static String initialLocale;
    /**
     * Non-null only between a successful load and the moment the ad is shown;
     * onAdShowedFullScreenContent and onAdFailedToLoad both set it back to null, so every show
     * check tests it first.
     */
    public InterstitialAd interstitialAd;
    public ActivityMainBinding binding;
    /**
     * Created in onCreate and cancelled in onStop; its token is passed to getCurrentLocation so
     * that a pending fix is dropped when the screen stops.
     */
    public CancellationTokenSource cancellationTokenSource;

    @Inject
    ChartStatistics historyRepository;

    @Inject
    AppSettings preferences;

    @Inject
    BarometerUtils barometerUtils;

    /**
     * Shared by the dial view and the MarkerTouchListener set up in onResume, so a drag on the
     * dial changes this object, and onPause then persists its value.
     */
    public BarometerSource markerValue;
    public DrawerLayout drawerLayout;
    public LinearLayout contentContainer;
    /**
     * Set from the background forecast job. When it has exactly four entries, element 0 is a trend
     * word read by onPressureChanged and element 3 is a numeric string used as the forecast icon;
     * any other size counts as no forecast.
     */
    public List forecastList;
    /**
     * Wind direction name taken from the latest station report and passed into buildForecast.
     */
    public String windDirection;
    /**
     * Station chosen for the current location by applyLocation. It supplies the reference altitude
     * for the pressure adjustment, the place tag on saved readings and the place sent to the
     * widget.
     */
    public Place2 placeInfo;

    @Inject
    ChartPresenter presenterFactory;

    public PermissionHelper permissionManager;
    /**
     * Exists only while the GPS altitude mode is active; updateAltitudeText creates and starts it,
     * and onPause, onDestroy and the non-GPS mode cancel it and set it to null.
     */
    public RepeatingTask refreshTask;
    /**
     * Icon font, created lazily on the first relative-altitude render and then reused.
     */
    public Typeface iconTypeface;
    public FirebaseRemoteConfig remoteConfig;
    public FrameLayout progressSpinner = null;
    /**
     * Set to true once any temperature is known. Callers then show displayTemperature instead of
     * the "Altitude:" label.
     */
    public boolean hasTemperature = false;
    /**
     * -273 is the "unknown" value. The text rows print a temperature only when displayTemperature
     * is above it, and fetchPressureForLocation and onLocationResult treat a station temperature
     * of -273 as missing.
     */
    public float temperatureCelsius = -273.0F;
    public float displayTemperature = -273.0F;
    public boolean hasHumidity = false;
    /**
     * Humidity is printed only when it is above 0, so the initial 0 never shows even after
     * hasHumidity becomes true.
     */
    public float humidity = 0.0F;
    /**
     * Last raw sensor pressure, without the user's offset. It stays 0 until the first reading, and
     * saving or broadcasting it requires at least 280.
     */
    public float pressure = 0.0F;
    public boolean needsRefresh = false;
    /**
     * Time of the last forecast rebuild; 0 makes the next reading rebuild at once.
     */
    public long lastForecastTime = 0L;
    /**
     * Time of the last location lookup in onAltitudeChanged; 0 forces a lookup on the next
     * reading.
     */
    public long lastLocationLookupTime = 0L;
    /**
     * The three interstitial switches come from remote config in loadRemoteAdFlags. The before and
     * back variants choose whether the ad appears before the graph opens or after the user leaves
     * it.
     */
    public boolean showInterstitial = false;
    public boolean showInterstitialBefore = false;
    public boolean showInterstitialBack = false;
    /**
     * Number of history readings a forecast must see before ads are switched on. It starts from
     * preferences and remote config overwrites it.
     */
    public long resultAdsInterval = 0L;
    /**
     * Minimum break since the last interstitial, passed to isOlderThan together with the stored
     * time of the last shown ad.
     */
    public long fullAdsBreakMs = 0L;

    // Request codes: 1 saving an image, 3 and 4 location access, 5 posting notifications.
    public void onAcceptRationaleClick(View view) {

        // dismissRationale closes the rationale that is showing and returns its request code, and
        // the matching system request is made again. A code that matches no case, such as 0, does
        // nothing.
        int requestCode = dismissRationale();
        switch (requestCode) {
            case PermissionHelper.STORAGE:
                permissionManager.requestStoragePermission();
                break;
            case PermissionHelper.COARSE_LOCATION:
                permissionManager.requestCoarseLocation();
                break;
            case PermissionHelper.FINE_LOCATION:
                permissionManager.requestFineLocation();
                break;
            case PermissionHelper.NOTIFICATIONS:
                permissionManager.requestNotificationPermission();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries a Uri is handled. Request code 100 is the CSV
        // export target picked by the user, and the length check skips a Uri whose text is empty
        // or a single character.
        if (resultCode == RESULT_OK && data != null) {
            Uri fileUri = data.getData();
            if (fileUri != null && fileUri.toString().length() > 1 && requestCode == 100) {
                barometerUtils.exportCsvToUri(this, fileUri);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asking for the decor view makes the window build it before super.onCreate and
        // setContentView run.
        getWindow().getDecorView();

        super.onCreate(savedInstanceState);

        cancellationTokenSource = new CancellationTokenSource();

        // Recorded before any later language change, so onResume can compare against it.
        initialLocale = preferences.getLangCode();

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Views are looked up only after setContentView, because findViewById returns null before
        // that.
        contentContainer = (LinearLayout) findViewById(R.id.main_contaner);

        trackItemViewEvent();

        progressSpinner = (FrameLayout) findViewById(R.id.progress_spinner);

        binding.baroView.setSettings(preferences);

        this.markerValue = new BarometerSource();
        // Restores the marker position saved by onPause into the shared marker object before the
        // dial is given it.
        markerValue.setValue(preferences.getLastSaveMarkerValue());
        binding.baroView.setMarkerValue(markerValue);

        LinearLayout adView = findViewById(R.id.admobView);
        if (adView != null) {
            // A global layout listener fires on every layout pass.
            // showAdsWhenReady.getAndSet(true) runs first and sets the flag on the first pass
            // whether or not consent allows ads, so this listener calls showAdView at most once.
            adView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (!showAdsWhenReady.getAndSet(true) && consentManager.canRequestAds()) {
                    showAdView();
                }
            });
        }

        PermissionConfig config = new PermissionConfigBuilder(this).build(2);
        // The activity is the listener, so the helper's outcomes come back through
        // onLocationGranted, onPermissionDenied, onPermissionPermanentlyDenied, showRationale and
        // showSnackbar.
        permissionManager = new PermissionHelper(config, this);

        permissionManager.init();

        // setupToolbar runs before applyBackgroundTheme because the theme call uses
        // contentContainer and the later code uses drawerLayout; both are found before their first
        // use.
        setupToolbar(savedInstanceState);
        applyBackgroundTheme();
        applyKeepScreenOn();
        checkLicense();
        setupRatePrompt();

        // A stored 0 means the app was never launched, so the current time is stored. 43200000 ms
        // is 12 hours: with a stamp at T, a launch at T+13h sets firstWindow and moves the stamp
        // to now, so firstWindow is true at most once in each 12-hour window.
        long firstLaunchMillis = preferences.getFirstLaunch();
        boolean firstWindow = false;
        if (firstLaunchMillis == 0) {
            firstLaunchMillis = System.currentTimeMillis();
            preferences.setFirstLaunch(firstLaunchMillis);
        } else if (System.currentTimeMillis() >= firstLaunchMillis + 43200000L) {
            firstWindow = true;
            preferences.setFirstLaunch(System.currentTimeMillis());
        }
        // Before the intro has been shown, unit defaults follow the metric check. Metric stores
        // "1" for temperature and altitude (Celsius and meters) but "0" for pressure, because the
        // pressure setting uses the opposite coding.
        if (!preferences.isShowIntro()) {
            // Set Default Preferences
            preferences.setTemperatureUnits(BarometerUtils.usesMetricSystem() ? "1" : "0");
            preferences.setAltimeterUnits(BarometerUtils.usesMetricSystem() ? "1" : "0");
            preferences.setPressureUnits(!BarometerUtils.usesMetricSystem() ? "1" : "0");
            Intent intent = new Intent(this, DefaultIntroActivity.class);
            startActivity(intent);
        }

        String serial = BarometerUtils.getDeviceSerial(this);
        // The serial is stored only when the device reports a real one rather than "unknown".
        if (!serial.contentEquals("unknown")) {
            preferences.setSerial(serial);
        }

        // Purchases are reloaded in a new 12-hour window or when the stored version differs from
        // 142. The version is written only after a load on a connected device, so an offline
        // launch tries again next time.
        if (firstWindow || (preferences.getLastVersion() != 142)) {
            boolean connected = BarometerUtils.isNetworkAvailable(this);
            if (connected) {
                loadPurchases();

                preferences.setLastVersion(142);
            }

        }

        // Stored value used until remote config arrives and replaces it.
        this.resultAdsInterval = preferences.getResultShowAds();

        initRemoteConfigIfNeeded();

        MainActivity activity = this;
        // Fragments report UI events through the "requestKey" result. 106 shows an interstitial
        // after the graph closes, in back mode and once the break has passed; 107 and 108 show or
        // hide the banner and record adsHidden; 111 shows the banner if consent allows; 112
        // reloads consent. Each case checks isAppRunningForeground first.
        getSupportFragmentManager().setFragmentResultListener("requestKey", this,
                (requestKey, bundle) -> {
                    int result = bundle.getInt("bundleKey");

                    if (result == 106) {
                        if (activity.interstitialAd != null && activity.barometerUtils.isAppRunningForeground() && activity.showInterstitial && activity.showInterstitialBack) {
                            // The interstitial is shown only once fullAdsBreakMs has passed since
                            // the last stored show time.
                            if (BarometerUtils.isOlderThan(activity.fullAdsBreakMs, activity.preferences.getLastShowOpenAds())) {
                                activity.showInterstitialIfReady();
                            }

                        }
                    }
                    if (result == 107) {
                        activity.adsHidden = false;
                        if (activity.adView != null) {
                            if (activity.barometerUtils.isAppRunningForeground() && activity.preferences.isBannerAds()) {
                                activity.adView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (result == 108) {
                        activity.adsHidden = true;
                        if (activity.adView != null) {
                            if (activity.barometerUtils.isAppRunningForeground() && activity.preferences.isBannerAds()) {
                                activity.adView.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (result == 111) {
                        if (activity.adView != null && activity.barometerUtils.isAppRunningForeground() && activity.preferences.isBannerAds() && activity.consentManager.canRequestAds()) {
                            activity.showAdView();
                        }
                    }

                    if (result == 112) {
                        if (activity.barometerUtils.isAppRunningForeground()) {
                            activity.loadConsent();
                        }
                    }
                });

        // Both throttles start at 0 so that the first reading rebuilds the forecast and looks up
        // the location.
        this.lastForecastTime = 0;
        this.lastLocationLookupTime = 0;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.chart_menu);
        // Builds a white 24 dp chart icon from the icon font, so the menu needs no image resource.
        IconicsDrawable iconDrawble = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_chart_area)
                .color(Color.WHITE)
                .sizeDp(24);
        menuItem.setIcon(iconDrawble);

        return true;
    }

    @Override
    public void onDestroy() {
        // The repeating GPS altitude task is stopped so that it no longer posts to the handler
        // after the activity is gone.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (binding != null) {
            View view = binding.baroView;
            if (view != null) {
                view.destroyDrawingCache();
                binding.baroView.recycleAll();
                // Setting binding to null turns later UI callbacks into no-ops, because each of
                // them checks binding before touching views.
                binding = null;
            }
        }
        AdView banner = adView;
        if (banner != null) {
            banner.destroy();
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key only shows a hint pointing to the toolbar menu; the key event
        // still goes to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Toast.makeText(this, R.string.use_top_right_menu, Toast.LENGTH_SHORT).show();
        }

        return super.onKeyUp(keyCode, event);
    }

    public void onNeverShowRationaleClick(View view) {
        // The notification rationale has its own never-show flag. Every other request code,
        // storage included, sets the location flag.
        if (dismissRationale() == PermissionHelper.NOTIFICATIONS) {
            preferences.setNeverShowRationalNotification(true);
        } else {
            preferences.setNeverShowRationalLocation(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final Bundle extras = intent.getExtras();
        // Intents without extras are ignored entirely, even when their action would match.
        if (extras == null) {
            return;
        }

        if (intent.getAction() != null && intent.getAction().equals(getString(R.string.open_fragment_intent))) {
            String fragmentName = intent.getStringExtra("fragment_name");
            // The chart opens only for the open-fragment action with a fragment name equal to the
            // graph fragment's simple class name, and it goes through the same ad gate as the
            // menu.
            if (PlaceNameUtils.isNotEmpty(fragmentName) && fragmentName.equals(HistoryGraphFragment.class.getSimpleName())) {
                openChartOrAd();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Settings, shop and chart break out to the slide transition and super. Home opens the
        // drawer and returns true at once, and any other item returns false.
        switch (item.getItemId()) {
            case R.id.setting_menu:
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.shop_menu:
                startActivity(new Intent(this, RemoveAdsActivity.class));
                break;

            case R.id.chart_menu:
                openChartOrAd();
                break;

            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;

            default:
                return false;
        }

        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();

        // The marker position is saved only when the marker is shown. onCreate restores it into
        // markerValue.
        if (markerValue != null && preferences.isShowMarker()) {
            this.preferences.setLastSaveMarkerValue(markerValue.getValue());
        }
        // Both the history record and the widget broadcast need a pressure of at least 280, so
        // nothing is written before the first valid reading.
        savePressureRecord();
        saveWidgetPressure();
        // The GPS altitude task is stopped while paused; the next updateAltitudeText in GPS mode
        // creates it again.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (binding != null) {
            View view = binding.baroView;
            if (view != null) {
                view.destroyDrawingCache();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only location results are forwarded to the helper here; other request codes stop after
        // super.
        if (requestCode == PermissionHelper.COARSE_LOCATION || requestCode == PermissionHelper.FINE_LOCATION) {
            permissionManager.handleResult(grantResults, requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A language changed while away: this instance finishes and a fresh one starts, but the
        // rest of this onResume still runs on the finishing instance.
        if (!preferences.getLangCode().equalsIgnoreCase(initialLocale)) {
            Intent refresh = new Intent(this, MainActivity.class);
            finish();
            startActivity(refresh);
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(R.string.app_name);
        }
        setTitle(R.string.app_name);

        RelativeLayout adsHolder = findViewById(R.id.ads_holder);
        // Licensed and platinum users never see the ad area.
        if (adsHolder != null && (preferences.isLicensed() || preferences.isPlatinumEdition())) {
            adsHolder.setVisibility(View.GONE);
        }

        if (binding != null && binding.baroView != null) {
            binding.baroView.setSettings(preferences);

            // A new touch listener is created on each resume but wraps the same marker object, so
            // drags update the value that onPause saves. With the marker off, touches are cleared.
            if (preferences.isShowMarker()) {
                MarkerTouchListener touchListener = new MarkerTouchListener();
                touchListener.setMarkerValue(markerValue);
                binding.baroView.setOnTouchListener(touchListener);
            } else {
                binding.baroView.setOnTouchListener(null);
            }
        }

        applyBackgroundTheme();
        applyKeepScreenOn();

        // Clears both throttle stamps so the first reading after resume updates the forecast and
        // looks up the location at once.
        this.needsRefresh = false;
        this.lastForecastTime = 0;
        this.lastLocationLookupTime = 0;

        // Reapplies alarms, the history service and pending work to match settings that may have
        // changed in other screens.
        scheduleBackgroundWork();
    }


    @Override
    public void onStop() {
        super.onStop();

        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
    }

    @Override
    public void onPressureChanged(float pressure) {
        // pressureWithOffset holds the raw reading with no offset; the offset is added just below.
        // Example: raw 1000 with offset 2 shows 1002 when altimeter setting is off.
        final float pressureWithOffset = this.pressure = pressure;

        if (preferences.isShowPressure()) {
            float pressureToShow = pressureWithOffset + preferences.getOffsetValuesPressure();

            if (preferences.isAltimeterSetting()) {
                // In altimeter-setting mode, a user-area station with a code gives the reference
                // altitude, and the airport temperature corrects the pressure. Without such a
                // station, the generic sea-level conversion from preferences is used.
                if (preferences.isMyArea() && placeInfo != null && PlaceNameUtils.isNotEmpty(placeInfo.getCode())) {
                    double referenceAltitude = placeInfo.getAltitude();
                    pressureToShow = (float) BarometerUtils.adjustPressureForTemperature(referenceAltitude, pressureToShow, preferences.getAirportTemp());
                } else
                    pressureToShow = BarometerUtils.getSeaLevelPressure(pressureToShow, preferences);
            }
            double finalPressureToShow = (pressureToShow);
            MainActivity activity = this;
            // Text views are changed only in the UI-thread block, and the block checks binding
            // again because onDestroy may have cleared it in between.
            runOnUiThread(() -> {
                String summary = "";
                if (activity.forecastList != null && activity.forecastList.size() == 4) {
                    // Five trend words map to arrow strings with a leading space. Any other word
                    // leaves the suffix empty, as does a list with other than four entries.
                    switch ((String) activity.forecastList.get(0)) {
                        case "falling fast":
                            summary = " " + activity.getString(R.string.down);
                            break;
                        case "falling":
                            summary = " " + activity.getString(R.string.down_haft);
                            break;
                        case "steady":
                            summary = " " + activity.getString(R.string.no_change);
                            break;
                        case "rising":
                            summary = " " + activity.getString(R.string.up_haft);
                            break;
                        case "rising fast":
                            summary = " " + activity.getString(R.string.up);
                            break;
                    }
                }

                if (activity.binding != null) {
                    TextView pressureText = activity.binding.pressureText;
                    if (pressureText != null) {
                        pressureText.setText(BarometerUtils.formatPressureValue(activity, finalPressureToShow) + " " + BarometerUtils.getPressureUnitLabel(activity) + summary);
                        // The row may have been hidden while pressure display was off, so it is
                        // shown again on the first value.
                        if (pressureText.getVisibility() == View.INVISIBLE) {
                            pressureText.setVisibility(View.VISIBLE);
                            pressureText.invalidate();
                        }
                    }
                }
            });
        } else {
            MainActivity activity = this;
            // With pressure display off, the row is hidden rather than cleared, so the next
            // enabled reading just makes it visible again.
            runOnUiThread(() -> {

                if (activity.binding != null) {
                    TextView pressureText = activity.binding.pressureText;
                    if (pressureText != null) {
                        pressureText.setVisibility(View.INVISIBLE);
                        pressureText.invalidate();
                    }
                }
            });
        }
    }

    @Override
    public void onTemperatureChanged(float temperature) {
        this.hasTemperature = true;
        // The argument plus the temperature offset is stored as Celsius in temperatureCelsius.
        // displayTemperature holds the same value in display units.
        this.displayTemperature = this.temperatureCelsius = preferences.getOffsetValuesTemperature() + temperature;
        // Units "0" means Fahrenheit. Example: sensor 20 with offset 1 gives 21 °C, and 21 × 9 / 5
        // + 32 = 69.8 °F.
        if (preferences.getTemperatureUnits().equals("0")) {
            this.displayTemperature = (temperature + preferences.getOffsetValuesTemperature()) * 9.0F / 5.0F + 32.0F;
        }

        // Refreshes the altitude row, which also carries temperature and humidity.
        updateAltitudeText();
    }

    @Override
    public void checkVersionUpdate() {
        // Shares the last-update stamp that onAlertsLoaded also writes. A missing stamp is
        // initialised to now, which postpones the first run by 12 hours unless the stored version
        // is negative.
        long lastUpdateTime = preferences.getLastUpdateTime();
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
            preferences.setLastUpdateTime(lastUpdateTime);
        }
        // Runs when 12 hours have passed or the stored version is negative; it resets the loader
        // so fresh data is requested.
        if (System.currentTimeMillis() >= lastUpdateTime + 43200000L || preferences.getLastVersion() < 0) {

            RangeSelectionListener loader1 = loader;
            if (loader1 != null) {
                ((LoaderController) loader1).reset();
            }
            if (preferences.getLastVersion() < 0) {
                int versionCode = 0;
                try {
                    // If the package lookup fails, versionCode stays 0 and 0 is stored, so the
                    // negative-version branch does not run again.
                    versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                preferences.setLastVersion(versionCode);
            }
        }
    }

    public final void applyLocation(Location currentLocation) {

        // Picks the station matching the location from the stored places. No match leaves
        // placeInfo as it was.
        final Place2 selectedItem = BarometerUtils.findStationForLocation(this, currentLocation, HistoryDatabase.getInstance(getApplicationContext()).getPlaces());
        if (selectedItem != null) {
            placeInfo = selectedItem;
            // Clearing the stamp makes the next reading rebuild the forecast for the new place at
            // once.
            lastForecastTime = 0;

            selectedItem.getCode();
        }
    }

    public final void requestCurrentLocation() {

        // Without location permission nothing is requested. A null result from the provider is
        // ignored, and placeInfo keeps its old value.
        if (!BarometerUtils.hasLocationPermission(this)) return;

        LocationServices.getFusedLocationProviderClient(this)
                .getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, cancellationTokenSource.getToken())
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        applyLocation(location);
                    }
                });
    }

    public final void requestLastLocation() {
        // The cached fix is tried first because it costs no new fix; requestCurrentLocation is
        // called only when the cache is too old.
        if (BarometerUtils.hasLocationPermission(this)) {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(location -> {
                if (location == null) {
                    return;
                }
                // a cached fix older than 30 minutes is replaced by a fresh one
                if (System.currentTimeMillis() - location.getTime() <= TimeUnit.MINUTES.toMillis(30L)) {
                    applyLocation(location);
                    return;
                }
                requestCurrentLocation();
            });
        }
    }

    public final void loadPurchases() {
        // The billing manager follows this activity's lifecycle, and the observer re-applies
        // purchase flags on every non-null purchase list it emits.
        BillingManager billingClientLifecycle = BillingManager.getInstance(this);
        getLifecycle().addObserver(billingClientLifecycle);
        billingClientLifecycle.purchasesLiveData.observe(this, purchases -> {
            if (purchases != null) {
                applyPurchases((List) purchases);
            }
        });
    }

    @Override
    public void onLocationGranted() {

        // Once foreground location is granted, background location is requested next.
        permissionManager.requestBackgroundLocation();
    }

    @Override
    public void onPermissionDenied(final int requestCode) {
        // A rationale that was open means the denial came from it, so dismissRationale returns a
        // non-zero code and no snackbar is shown. Denying either location level stops the station
        // lookup.
        if (dismissRationale() == 0) {
            showSnackbar(requestCode);
        }
        if (requestCode == PermissionHelper.COARSE_LOCATION || requestCode == PermissionHelper.FINE_LOCATION) {
            cancelStationLookup();
        }

    }

    @Override
    public void onPermissionPermanentlyDenied(final int requestCode) {
        // A permanent location denial also stops the station lookup, but no snackbar is shown.
        if (requestCode == PermissionHelper.COARSE_LOCATION || requestCode == PermissionHelper.FINE_LOCATION) {
            cancelStationLookup();
        }
    }

    @Override
    public void showSnackbar(int requestCode) {
        // Each permission maps to its own explanation message; both location levels share one.
        switch (requestCode) {
            case PermissionHelper.STORAGE:
                super.showSnackbar(R.string.snackbar_save_image);
                break;
            case PermissionHelper.COARSE_LOCATION:
            case PermissionHelper.FINE_LOCATION:
                super.showSnackbar(R.string.snackbar_access_location);
                break;
            case PermissionHelper.NOTIFICATIONS:
                super.showSnackbar(R.string.snackbar_post_notification);
                break;
        }
    }

    @Override
    public void showRationale(final int requestCode) {

        // Coarse location shows no dialog and asks for fine location directly, while fine location
        // shows the rationale. Storage always shows it; notifications and location respect their
        // never-show flags.
        switch (requestCode) {
            case PermissionHelper.NOTIFICATIONS:
                if (!preferences.isNeverShowRationalNotification()) {
                    showRationale(requestCode, R.string.rationale_post_notification_title, R.string.rationale_post_notification_subtitle);
                }
                break;
            case PermissionHelper.COARSE_LOCATION:
                if (!preferences.isNeverShowRationalLocation()) {
                    permissionManager.requestFineLocation();
                }
                break;
            case PermissionHelper.FINE_LOCATION:
                if (!preferences.isNeverShowRationalLocation()) {
                    showRationale(requestCode, R.string.rationale_access_location_title, R.string.rationale_access_location_subtitle);
                }
                break;
            case PermissionHelper.STORAGE:
                showRationale(requestCode, R.string.rationale_save_image_title, R.string.rationale_save_image_subtitle);
                break;
        }
    }

    @Override
    public void onAlertsLoaded(final List alertEvents) {
        // Only the first event is used. A notification is sent only when its package is not
        // "none", the user has no paid edition, no preference key equals that package name and the
        // package is not installed. Any non-empty list moves the last-update stamp, which restarts
        // checkVersionUpdate's 12-hour window.
        if (alertEvents.size() > 0) {
            AlertEvent alertEvent = (AlertEvent) alertEvents.get(0);

            String packageName = alertEvent.getPackageName();

            if (!packageName.equalsIgnoreCase("none") && !preferences.isLicensed() && !preferences.isPlatinumEdition() && !preferences.hasPref(packageName) && !BarometerUtils.isPackageInstalled(this, packageName)) {
                sendNotification(alertEvent.getTitle(), alertEvent.getMessage(),
                        alertEvent.getPackageName(), alertEvent.getIconUrl(), alertEvent.getLink(),
                        alertEvent.getButtonText(), alertEvent.getId());
            }
            preferences.setLastUpdateTime(System.currentTimeMillis());
        }
    }

    public void showAirportFarDialog() {

        // show message dialog only when the activity is in foreground
        if (this.getWindow() != null && this.getWindow().getDecorView().getRootView().isShown()
                && !preferences.isNotShowTooFarWarn()) {

            // Opened from onLocationResult when the station is farther than 35000. The user's
            // never-show flag is checked first.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View messageView = LayoutInflater.from(this).inflate(R.layout.dialog_airport_far, null);

            FrameLayout frame = new FrameLayout(this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // 20 dp margins inside a wrapper frame, because a view given directly to the dialog
            // would sit against its edges.
            params.topMargin = Math.round(BarometerUtils.dpToPx(20));
            params.leftMargin = (Math.round(BarometerUtils.dpToPx(20)));
            params.rightMargin = (Math.round(BarometerUtils.dpToPx(20)));
            messageView.setLayoutParams(params);

            frame.addView(messageView);

            builder.setView(frame);
            builder.setView(frame);
            // The dialog cannot be dismissed by back or by an outside tap, so the OK button is the
            // only way to close it.
            builder.setCancelable(false);

            AppCompatCheckBox neverShowAgain = (AppCompatCheckBox) messageView.findViewById(R.id.cb_do_not_show);

            // The never-show choice is saved as soon as the box changes, before OK is pressed.
            neverShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
                preferences.setNotShowTooFarWarn(isChecked);
            });
            builder.setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {

            });
            builder.show();
        }
    }

    @Override
    public void onDataReady() {
        // Covers the content with the spinner. After 1100 ms hideProgressViews runs if the spinner
        // frame is still visible, so the spinner never stays up indefinitely.
        MainActivity activity = this;
        runOnUiThread(() -> {
            if (activity.contentContainer == null) {
                return;
            }
            if (activity.contentContainer.getVisibility() == View.VISIBLE) {
                activity.contentContainer.setVisibility(View.INVISIBLE);
                activity.contentContainer.postInvalidate();
            }
            for (int i = 0; i < activity.progressSpinner.getChildCount(); i++) {
                View child = activity.progressSpinner.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                child.bringToFront();
                child.postInvalidate();
            }
            activity.progressSpinner.setVisibility(View.VISIBLE);
            activity.progressSpinner.bringToFront();
            activity.progressSpinner.postInvalidate();

            // This handler is created inside the UI-thread block, so it binds to the main looper
            // and the delayed hide also runs on the UI thread.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(() -> {

                if (activity.progressSpinner != null && activity.progressSpinner.getVisibility() == View.VISIBLE) {
                    activity.hideProgressViews();
                }
            }, 1100L);
        });
    }

    @Override
    public void hideProgressViews() {
        MainActivity activity = this;
        runOnUiThread(() -> {
            // Only the spinner's children are hidden; the frame keeps its visibility. The content
            // is shown again only when it is INVISIBLE, so content hidden in another way stays
            // hidden.
            for (int i = 0; i < activity.progressSpinner.getChildCount(); i++) {
                View child = activity.progressSpinner.getChildAt(i);
                child.setVisibility(View.GONE);
                child.postInvalidate();
            }
            if (activity.contentContainer != null) {
                if (activity.contentContainer.getVisibility() == View.INVISIBLE) {
                    activity.contentContainer.setVisibility(View.VISIBLE);
                    activity.contentContainer.postInvalidate();
                }
            }
        });
    }

    @Override
    public void showNotSupported() {
        // The only button closes the screen, because the rest of the activity relies on a
        // barometer.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.not_support));
        builder.setMessage(R.string.not_support_mess);
        builder.setCancelable(false);
        MainActivity activity = this;
        builder.setPositiveButton(getResources().getString(R.string.agree), (dialog, which) -> activity.finish());
        builder.show();
    }

    @Override
    public void updateAltitudeText() {
        // Three modes: relative altitude with edit and reset icons, plain barometric altitude with
        // temperature and humidity, and GPS altitude refreshed through AltitudeHandler. With
        // temperature and humidity display off, or no binding, the row is hidden.
        if (binding != null && preferences.isShowTempHum()) {
            MainActivity activity = this;
            runOnUiThread(() -> {
                if (activity.binding != null) {
                    double defaultAltitude = 0.0;
                    if (activity.preferences.isRelativeAltitude()) {
                        TextView altitudeText = activity.binding.altitudeText;
                        if (altitudeText == null) {
                            return;
                        }
                        altitudeText.setMovementMethod(LinkMovementMethod.getInstance());
                        if (activity.iconTypeface == null) {
                            activity.iconTypeface = new FontAwesome().getTypeface(activity);
                        }
                        BaroView baroView = activity.binding.baroView;
                        // Layout: label, altitude, six spaces, edit icon, six spaces, undo icon.
                        // With total length L, the edit icon is the character at L-8 and the undo
                        // icon the one at L-1, and the clickable spans are placed on exactly those
                        // two characters.
                        SpannableStringBuilder builder = new SpannableStringBuilder(
                                activity.getString(R.string.altitude)
                                        + ": " + BarometerUtils.formatAltitude(activity, baroView != null ? baroView.getRawAltitude() : defaultAltitude)
                                        + "      " + FontAwesome.Icon.faw_edit.getCharacter()
                                        + "      " + FontAwesome.Icon.faw_undo.getCharacter());
                        int length = builder.length();
                        int iconsLength = 14;  // two icons of seven characters each
                        // Text before the last 14 characters keeps the default font; the last 14
                        // use the icon font so that the two icon characters draw as glyphs.
                        builder.setSpan(new IconicsTypefaceSpan("", Typeface.DEFAULT), 0, length - iconsLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        builder.setSpan(new IconicsTypefaceSpan("", activity.iconTypeface), length - iconsLength, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        // The edit icon asks for the current real altitude and turns it into a
                        // sea-level reference pressure from the raw pressure. Later relative
                        // readings are measured from that reference.
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                alert.setTitle(R.string.relative_altitude_set_current_title);
                                final EditText editText = new EditText(activity);
                                final TextInputLayout textInput = new TextInputLayout(activity);
                                textInput.setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.dp_19),
                                        0,
                                        activity.getResources().getDimensionPixelOffset(R.dimen.dp_19),
                                        0);
                                textInput.setHint(R.string.relative_altitude_set_current_hint);
                                textInput.addView(editText);
                                // Number input with no extra flags accepts only digits, so
                                // negative or decimal altitudes cannot be typed.
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                alert.setView(textInput);

                                alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                                    // Empty or unparsable input is ignored by the catch, and the
                                    // altitude stays 0, so the reference is computed as if the
                                    // current height were zero.
                                    float altitudeOffset = 0;
                                    try {
                                        altitudeOffset = Float.parseFloat(editText.getText().toString());

                                        // Altimeter units "0" means feet, so the entry is
                                        // converted to meters before the pressure math.
                                        if (preferences.getAltimeterUnits().contentEquals("0")) { //feet
                                            altitudeOffset = BarometerUtils.feetToMeters(altitudeOffset);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    //current sea level reference pressure
                                    float updatedPressure = (float) BarometerUtils.toSeaLevelPressure(altitudeOffset,
                                            binding.baroView != null ? binding.baroView.getRawPressure() : 1013.25);
                                    // With no dial view, the standard 1013.25 hPa stands in as the
                                    // measured pressure.
                                    preferences.setRelativeAltitudeRefPressure(updatedPressure);
                                });

                                alert.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.cancel());
                                alert.show();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                //noop
                            }
                        }, length - 8, length - 7, 0);
                        // The reset icon stores the current raw pressure as the reference, so
                        // relative altitude reads zero here.
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                preferences.setRelativeAltitudeRefPressure(binding.baroView != null ? binding.baroView.getRawPressure() : 1013.25f);
                                Toast.makeText(activity, R.string.relative_altitude_set_current_zero, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                //noop
                            }
                        }, length - 1, length, 0);

                        activity.binding.altitudeText.setText(builder);
                    } else if (!activity.preferences.isAltimeterGpsSetting()) {
                        BaroView baroView = activity.binding.baroView;
                        // The "Altitude:" label is left out once temperature or humidity is known.
                        // Temperature appears only above -273, with °C for units "1" and °F
                        // otherwise; humidity appears only above 0, rounded to whole percent.
                        activity.binding.altitudeText.setText(
                                (activity.hasTemperature || activity.hasHumidity ? "" : activity.getString(R.string.altitude) + ": ")
                                        + BarometerUtils.formatAltitude(activity, baroView != null ? baroView.getAltitudeFromAverageBuffer() : defaultAltitude)
                                        + (activity.hasTemperature && activity.displayTemperature > -273.0F ? " | " + new DecimalFormat("#0.0").format(activity.displayTemperature) + " " + activity.getString(activity.preferences.getTemperatureUnits().equals("1") ? R.string.cdeg : R.string.fdeg) : "")
                                        + (activity.hasHumidity && activity.humidity > 0.0F ? " | " + new DecimalFormat("##").format(activity.humidity) + " %RH" : ""));
                        // Leaving GPS mode stops its repeating task so it no longer overwrites
                        // this text.
                        if (activity.refreshTask != null) {
                            activity.refreshTask.cancel();
                            activity.refreshTask = null;
                        }
                    } else {
                        // The task is created once and reused. Each render calls start with 300 on
                        // the main looper and a new AltitudeHandler.
                        if (activity.refreshTask == null) {
                            activity.refreshTask = new RepeatingTask(activity, activity.new AltitudeHandler(), true);
                        }
                        activity.refreshTask.start(300L, Looper.getMainLooper(), activity.new AltitudeHandler());
                    }

                    // The row may have been hidden while the display was off, so it is shown
                    // again.
                    if (activity.binding.altitudeText.getVisibility() == View.INVISIBLE) {
                        activity.binding.altitudeText.setVisibility(View.VISIBLE);
                        activity.binding.altitudeText.invalidate();
                    }
                }
            });
        } else {
            MainActivity activity = this;
            runOnUiThread(() -> {

                if (activity.binding != null) {
                    TextView altitudeText = activity.binding.altitudeText;
                    if (altitudeText != null) {
                        altitudeText.setVisibility(View.INVISIBLE);
                        altitudeText.invalidate();
                    }
                }
            });
        }
    }

    /**
     * Inner class, so it reads the activity's temperature, humidity and binding directly. It
     * handles only messages with what == 1, which carry the GPS elevation, an optional
     * mean-sea-level elevation and a flag saying whether that one is present.
     */
    public class AltitudeHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    final boolean hasMslEle = data.getBoolean("msl_elevation_available");
                    final float altitude = data.getFloat("elevation");
                    final float mslElevation = data.getFloat("msl_elevation");

                    // The binding may already be cleared by onDestroy when a message arrives, so
                    // each view is checked before use.
                    if (binding != null) {
                        if (binding.altitudeText != null) {
                            binding.altitudeText.setText(
                                    (hasTemperature || hasHumidity ? "" : getString(R.string.altitude) + ": ")
                                            + BarometerUtils.formatAltitude(MainActivity.this, altitude)
                                            + (hasMslEle ? " | " + BarometerUtils.formatAltitude(MainActivity.this, mslElevation) + " (MSL)" : "")
                                            + (hasTemperature && displayTemperature > -273.0F ? " | " + new DecimalFormat("#0.0").format(displayTemperature) + " " + getString(preferences.getTemperatureUnits().equals("1") ? R.string.cdeg : R.string.fdeg) : "")
                                            + (hasHumidity && humidity > 0.0F ? " | " + new DecimalFormat("##").format(humidity) + " %RH" : ""));
                        }
                        if (binding.baroView != null) {
                            // The dial gets the mean-sea-level elevation when it is present and
                            // the plain elevation otherwise.
                            binding.baroView.setGpsAltitude(hasMslEle ? mslElevation : altitude);
                        }
                    }
                    break;
            }
        }
    }

    public final void applyKeepScreenOn() {
        boolean isKeepScreenOn = preferences.isKeepScreenOn();
        if (isKeepScreenOn) {
            // Called again from onResume and onDrawerClosed, so a setting changed in another
            // screen takes effect on return.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void savePressureRecord() {
        if (preferences.isPressureTrack()) {
            long lastRecordTime = preferences.getLastSavePressureTime();
            // Readings are saved at most once per half tracking interval. Example: with a
            // 30-minute interval, a pause 15 or more minutes after the last save writes a record,
            // and one at 10 minutes does not.
            if (System.currentTimeMillis() - lastRecordTime >= preferences.getPressureTrackIntervalMillis() * 0.5) {
                float currentPressure = pressure;
                // Readings below 280 are skipped, and so is the initial 0 before any reading.
                if (currentPressure >= 280.0F) {
                    float recordPressure = currentPressure + preferences.getOffsetValuesPressure();
                    PressureReading record = new PressureReading(recordPressure, System.currentTimeMillis(),
                            System.currentTimeMillis());
                    if (preferences.isMyArea()) {
                        Place2 place = placeInfo;
                        // In user-area mode the record is tagged with the station name, or with
                        // null when no station is known. updateForecast later filters readings by
                        // this name.
                        record.setPlaceName(place != null ? place.getName() : null);
                    }
                    historyRepository.insertReading(record);
                    // The record's own timestamp becomes the new throttle base, so the next save
                    // is measured from it.
                    preferences.setLastSavePressureTime(record.getTimestamp());
                    preferences.setLastSavePressure(record.getPressure());
                }
            }
        }
    }

    public final void loadRemoteAdFlags() {
        // Each remote value goes into a field for this session and into preferences for later
        // launches and other screens.
        resultAdsInterval = remoteConfig.getLong("and_number_result_show_ads");
        fullAdsBreakMs = remoteConfig.getLong("and_time_break_full_ads");
        showInterstitial = remoteConfig.getBoolean("and_show_interstitial");
        showInterstitialBefore = remoteConfig.getBoolean("and_show_interstitial_before");
        showInterstitialBack = remoteConfig.getBoolean("and_show_interstitial_back");

        preferences.setOpenAdsEnabled(remoteConfig.getBoolean("and_show_open_ads"));
        preferences.setResultShowAds(resultAdsInterval);
        preferences.setTimeAdsFullBreak(fullAdsBreakMs);
        preferences.setBannerAdsEnabled(remoteConfig.getBoolean("and_show_banner"));
        preferences.setInterstitialAdsEnabled(this.showInterstitial);

        // An interstitial is preloaded only when the app is in front and interstitials are on, so
        // the chart path has one ready.
        if (barometerUtils.isAppRunningForeground() && showInterstitial) {
            loadInterstitialAd(this);
        }
    }

    public final void scheduleBackgroundWork() {
        long firstLaunchMillis = preferences.getFirstLaunch();
        // Twelve hours after the first-launch stamp; onCreate moves that stamp forward once each
        // window has passed.
        boolean firstWindow = (System.currentTimeMillis() >= firstLaunchMillis + 43200000L);

        // The battery-restriction prompt appears only after the intro, once the 12-hour window has
        // passed, and unless the user opted out.
        if (BarometerUtils.isBatteryRestricted(this) && preferences.isShowIntro() && firstWindow && !preferences.isNeverShowUnrestricted()) {
            showBatteryDialog();
        }
        // An interval of -1 means tracking is switched off even when the tracking switch is on.
        boolean shouldTrack = preferences.isPressureTrack() && preferences.getPressureTrackIntervalMillis() != -1L;

        // When tracking is off or its interval is -1, the alarms are cancelled, the history
        // service is stopped and the pending work is cancelled. The method then ends.
        if (!shouldTrack) {
            if (BarometerUtils.hasExactAlarmAccess(this)) {
                new WidgetScheduler(this).cancel();

                new WidgetRefresher(this).cancel();

                new QnhAlarmScheduler(this).cancelAlarm();
            }
            if (BarometerUtils.isServiceRunningInForeground(this, HistoryService.class)) {
                Intent stopService = new Intent(this, HistoryService.class);
                stopService.setAction("com.garteno.barometerplus.get_barometer_data");
                this.stopService(stopService);
            }
            WorkManager.getInstance(this).cancelAllWorkByTag("WORK_MANAGER_AW");
            return;
        }

        // With exact-alarm access, scheduling is done with alarms only, and the method returns
        // before the history service or WorkManager parts.
        if (BarometerUtils.hasExactAlarmAccess(this)) {
            if (preferences.isQnhAuto() && preferences.getQnhAutoIntervalMillis() != -1L) {
                QnhAlarmScheduler.schedule(this);
            }
            if (preferences.isPressureTrack()) {
                WidgetScheduler.schedule(this);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getPackageName(), BaroWidgetProvider.class.getName()));

            boolean hasWidgets = appWidgetIds.length > 0;

            // The widget refresh is scheduled only when at least one widget exists and the widget
            // interval is not -1. Otherwise the refresher's alarm is cancelled.
            if (hasWidgets && preferences.getWidgetIntervalMillis() != -1L) {
                WidgetRefresher.schedule(this);
            } else {
                WidgetRefresher scheduler = new WidgetRefresher(this);
                scheduler.cancel();
            }
            return;
        }

        // Without exact-alarm access, the user is asked for it unless they opted out, and tracking
        // falls back to the history service and WorkManager.
        if (!BarometerUtils.canScheduleAlarms(this) && !preferences.isNeverShowAlarmPermission()) {
            showExactAlarmDialog();
        }
        if (preferences.isPressureTrack() && preferences.getPressureTrackIntervalMillis() != -1L) {

            if (!BarometerUtils.isServiceRunningInForeground(this, HistoryService.class)) {
                Intent startService = new Intent(this, HistoryService.class);
                startService.setAction("com.garteno.barometerplus.get_barometer_data");
                // The foreground service starts only on a supported device without exact-alarm
                // access.
                if (BarometerUtils.isSupported() && !BarometerUtils.hasExactAlarmAccess(this)) {
                    ContextCompat.startForegroundService(this, startService);
                }
            }

            if (preferences.isQnhAuto() && preferences.getQnhAutoIntervalMillis() != -1L) {
                // Work already pending under the tag is left alone so the QNH update is not queued
                // twice.
                if (!BarometerUtils.hasPendingWork(this, "WORK_MANAGER_AW")) {
                    // Milliseconds to whole minutes; example: 3600000 ms gives 60 minutes.
                    int delayMinutes = (int) (preferences.getQnhAutoIntervalMillis() / TimeUnit.MINUTES.toMillis(1L));
                    BarometerUtils.scheduleQnhUpdate(this, delayMinutes);
                }
                return;
            }
            // Auto QNH is off, so any queued QNH work is cancelled.
            WorkManager.getInstance(this).cancelAllWorkByTag("WORK_MANAGER_AW");
            return;
        }

        if (BarometerUtils.isServiceRunningInForeground(this, HistoryService.class)) {
            Intent stopService = new Intent(this, HistoryService.class);
            stopService.setAction("com.garteno.barometerplus.get_barometer_data");
            this.stopService(stopService);
        }
    }

    public final synchronized void fetchPressureForLocation(Location location) {

        // A latitude or longitude of 360 is outside the valid range and is treated as no fix.
        if (location == null || location.getLatitude() == 360.0 || location.getLongitude() == 360.0)
            return;

        final MetarService fetcher = MetarService.getInstance(this.getApplication());

        MainActivity activity = this;

        // The observer removes every observer this activity has on the result after handling the
        // first value, success or error. LiveData delivers a value it already holds to a new
        // observer, so a result held from an earlier fetch can arrive here.
        fetcher.resultLiveData.observe(activity, station -> {
            if (station instanceof Result.Success) {
                final Metar value = (Metar) ((Result.Success) station).getData();
                if (value != null) {
                    float referencePressure = value.getQnh();
                    float temperature = value.getTemperature();
                    // Relative humidity is derived from the station's temperature and dew point.
                    float humidity = BarometerUtils.calculateHumidity(temperature, value.getDewpoint());

                    activity.preferences.setAirportTemp(temperature);
                    activity.preferences.setQnh("" + referencePressure);
                    activity.preferences.setQnhLastUpdateTime(System.currentTimeMillis());
                    // Hemisphere is judged from the device location; latitude exactly 0 counts as
                    // southern.
                    activity.preferences.setNorthernHem(location.getLatitude() > 0.0);
                    activity.windDirection = BarometerUtils.getWindDirectionName(activity, value.getWindDirection());

                    // -273 means the station gave no temperature. Station temperature and humidity
                    // are used only when the device lacks that sensor, so sensor values are never
                    // overwritten.
                    if (temperature != -273.0F) {
                        if (!BarometerUtils.hasTemperatureSensor(activity)) {
                            activity.temperatureCelsius = temperature;
                            activity.displayTemperature = temperature;
                            if (activity.preferences.getTemperatureUnits().equals("0")) {
                                activity.displayTemperature = temperature * 9.0F / 5.0F + 32.0F;
                            }
                            activity.hasTemperature = true;
                            if (!activity.preferences.isTemperatureAvailable())
                                activity.preferences.setTemperatureAvailable(true);
                        }
                        if (!BarometerUtils.hasHumiditySensor(activity)) {
                            activity.hasHumidity = true;
                            activity.humidity = humidity;
                            if (!activity.preferences.isHumidityAvailable())
                                activity.preferences.setHumidityAvailable(true);
                        }
                        activity.updateAltitudeText();
                    }
                }
            }
            if (station instanceof Result.Error) {
                Exception stationException = ((Result.Error) station).getException();
                stationException.toString();
                activity.handleStationError(stationException);
            }
            fetcher.resultLiveData.removeObservers(activity);
        });

        // A new fetch runs on the database executor only when the stored QNH is older than an
        // hour; otherwise the observer waits for whatever the service emits.
        if (BarometerUtils.isOlderThan(TimeConstants.SECONDS_PER_HOUR, preferences.getQnhLastUpdateTime())) {

            AppDatabase.databaseWriteExecutor.execute(() -> fetcher.fetchMetars(location, "", preferences, null));
        }
    }

    public final void handleStationError(Exception e) {
        boolean isConnectionError = e.getCause() instanceof NoConnectionError;
        boolean isTimeout = e.getCause() instanceof TimeoutError;
        boolean isResponseError = e.getCause() instanceof ServerError;
    }

    @Override
    public void onLocationResult(Metar weather, Location location) {
        // A station report is stored as the QNH source: pressure, station code, the location as
        // "lat;lon", the ground altitude and, when known, the temperature.
        if (weather != null) {
            float pressureAt = weather.getQnh();
            float altitudeAt = weather.getElevation();
            String airportCode = weather.getStationId();

            preferences.setNorthernHem(weather.getLatitude() > 0.0);

            if (weather.getTemperature() != -273.0F) {
                preferences.setAirportTemp(weather.getTemperature());
            }
            preferences.setQnh("" + pressureAt);
            preferences.setQnhLastUpdateTime(System.currentTimeMillis());
            preferences.setLastSaveQnhAirportCode(airportCode);
            preferences.setQnhLastLocation(location.getLatitude() + ";" + location.getLongitude());
            preferences.setLastKnowGroundAltitude(altitudeAt);

            float distance = weather.getDistance();
            float airportTemp = weather.getTemperature();
            float dewPoint = weather.getDewpoint();
            BarometerUtils.getCloudCoverDescription(weather.getSkyCondition());
            windDirection = BarometerUtils.getWindDirectionName(this, weather.getWindDirection());
            // Station temperature and humidity are applied when the configured airport code has
            // four characters, or when location is permitted, the temperature is known and the
            // station is within 35000.
            if (preferences.getQnhAirportCode().length() == 4
                    || (BarometerUtils.hasLocationPermission(this) && (airportTemp != -273.0F && distance <= 35000.0F))) {
                if (!BarometerUtils.hasTemperatureSensor(this)) {
                    temperatureCelsius = airportTemp;
                    displayTemperature = airportTemp;
                    if (preferences.getTemperatureUnits().equals("0")) {
                        displayTemperature = 9.0F * airportTemp / 5.0F + 32.0F;
                    }
                    hasTemperature = true;
                    if (!preferences.isTemperatureAvailable())
                        preferences.setTemperatureAvailable(true);
                }
                if (!BarometerUtils.hasHumiditySensor(this)) {
                    // Humidity needs a known dew point, but the availability flag is set even
                    // without one.
                    if (dewPoint > -273.0F) {
                        hasHumidity = true;
                        humidity = BarometerUtils.calculateHumidity(airportTemp, dewPoint);
                    }
                    if (!preferences.isHumidityAvailable()) {
                        preferences.setHumidityAvailable(true);
                    }
                }
                updateAltitudeText();
            }
            // A station farther than 35000 triggers the warning dialog, which has its own
            // never-show setting.
            if (BarometerUtils.hasLocationPermission(this) && weather.getDistance() > 35000.0f) {
                showAirportFarDialog();

            }
        } else {

            // With no report, the direct station fetch for this location is tried instead.
            fetchPressureForLocation(location);
        }
    }

    public final void cancelStationLookup() {
        // The loader comes from the base class; cancelling it stops the station lookup after a
        // location denial.
        RangeSelectionListener loader = this.loader;
        if (loader != null) {
            ((LoaderController) loader).cancel();
        }
    }

    public final synchronized void updateForecast(final float pressure) {

        // Throttled by lastForecastTime. applyLocation clears it to 0 so that a new place is judged
        // against 0 rather than the last update.
        if (BarometerUtils.isOlderThan(30L, this.lastForecastTime)) {

            this.lastForecastTime = System.currentTimeMillis();
            MainActivity activity = this;
            // History is read on the database executor, and the forecast is built in the listener
            // that receives the readings.
            AppDatabase.databaseWriteExecutor.execute(() -> {
                ResultCallback listener = history -> {
                    Thread.currentThread().getName();
                    // Ads are switched on once a forecast sees at least resultAdsInterval
                    // readings. This listener never switches them back off.
                    if (!activity.preferences.isAdsEnabled()) {
                        activity.preferences.setAdsEnabled(history.size() >= activity.resultAdsInterval);
                    }

                    List forecastValues = activity.barometerUtils.buildForecast(activity, activity.preferences, pressure, activity.temperatureCelsius, activity.windDirection, activity.placeInfo, history);

                    activity.forecastList = forecastValues;

                    if (activity.binding != null) {
                        // A four-entry forecast gives its icon number as element 3; any other
                        // result sets the icon to -1.
                        if (forecastValues != null && forecastValues.size() == 4) {
                            BaroView baroView = activity.binding.baroView;
                            if (baroView != null) {
                                baroView.setForecastIcon(Integer.parseInt((String) activity.forecastList.get(3)));
                            }
                        } else {
                            BaroView baroView = activity.binding.baroView;
                            if (baroView != null) {
                                baroView.setForecastIcon(-1);
                            }
                        }
                    }
                };

                // Only readings from the last four hours feed the forecast.
                long timeThreshold = BarometerUtils.hoursAgo(4);
                BarometerUtils.getDateTimeFormat(activity).format(new Date(timeThreshold));
                // When the place has a name, the forecast uses only readings tagged with that
                // place; otherwise it uses all readings since the threshold.
                if (activity.placeInfo != null && PlaceNameUtils.isNotEmpty(activity.placeInfo.getName())) {
                    activity.historyRepository.loadReadingsForPlace(listener, timeThreshold, activity.placeInfo.getName());
                } else {
                    activity.historyRepository.loadReadings(listener, timeThreshold);
                }
            });

        }
    }

    public final void checkLicense() {
        // Any response other than 1 finishes the activity and ends the process.
        new LicenseGuard().check();
    }

    public class LicenseGuard {

        public void check() {
            int response = LicenseVerifier.verifyFromHex(MainActivity.this, StringDecoder.getTextB(), 1);
            if (response != 1) {
                MainActivity.this.finish();
                System.exit(0);
            }
        }
    }

    @Override
    public ChartPresenter createLoaderConfig() {

        // Returns the injected presenter, so the base class's loader uses the same instance as
        // this activity.
        return presenterFactory;
    }

    public final void applyBackgroundTheme() {
        String backType = preferences.getBackgrounds();

        // Codes "0" to "3" pick a background; any other value keeps the current one.
        if (backType.contentEquals("0")) {//grid
            contentContainer.setBackgroundResource(R.drawable.background_metalgrid);
        } else if (backType.contentEquals("1")) {//wood
            contentContainer.setBackgroundResource(R.drawable.background_wooden);
        } else if (backType.contentEquals("2")) {//carbon
            contentContainer.setBackgroundResource(R.drawable.background_carbon);
        } else if (backType.contentEquals("3")) {//leather
            contentContainer.setBackgroundResource(R.drawable.background_leather);
        }
    }

    public final void setupRatePrompt() {
        // The rating prompt needs 10 days since install and 10 launches, reminds after an interval
        // of 2 and offers a "later" button. monitor records this launch before the show check.
        AppRate
                .with(this)
                .setInstallDays(10)
                .setLaunchTimes(10)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(which -> {
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    public final void trackItemViewEvent() {

        // The analytics instance is kept in the base class field for later events.
        analytics = ((App) getApplication()).getAnalytics();

        Bundle itemSelected = new Bundle();
        itemSelected.putString("item_category", "screen");
        itemSelected.putString("item_name", "Main Activity");
        analytics.logEvent("view_item", itemSelected);
    }

    public final void applyPurchases(List<Purchase> purchases) {
        Map<String, Boolean> states = new HashMap<>();

        for (Purchase purchase : purchases) {

            // Only purchases in the purchased state (1) that are acknowledged count. Each is keyed
            // by its first product id, so duplicates collapse into one entry.
            if (purchase.getPurchaseState() == 1 && purchase.isAcknowledged()) {
                states.put((String) purchase.getProducts().get(0), Boolean.TRUE);
            }

        }
        // With no valid purchase all four paid flags are cleared. Otherwise each flag follows its
        // product, and premium or platinum also hides the banner.
        if (states.size() > 0) {
            if (states.containsKey("com.garteno.barometerplus.premium")) {
                preferences.setLicensed(true);
                hideAdView();
            } else {
                preferences.setLicensed(false);
            }
            preferences.setPreInterval(states.containsKey("com.garteno.barometerplus.preinterval"));
            if (states.containsKey("com.garteno.barometerplus.platinum")) {
                preferences.setPlatinumEdition(true);
                hideAdView();
            } else {
                preferences.setPlatinumEdition(false);
            }
            preferences.setCustomRule(states.containsKey("com.garteno.barometerplus.customrule"));
        } else {
            preferences.setLicensed(false);
            preferences.setPreInterval(false);
            preferences.setPlatinumEdition(false);
            preferences.setCustomRule(false);
        }
    }

    @Override
    public void onAltitudeChanged(float pressure, float altitude) {
        if (binding != null) {
            // The location lookup for the user's area is throttled by lastLocationLookupTime. The
            // forecast and display still run on every reading.
            if (BarometerUtils.isOlderThan(300L, lastLocationLookupTime)) {
                if (preferences.isMyArea()) {
                    requestLastLocation();
                }
                lastLocationLookupTime = System.currentTimeMillis();
            }
            // The forecast gets the raw pressure without offset, matching what the history stores
            // before its own offset.
            updateForecast(pressure);
            final float pressureWithOffset = pressure + preferences.getOffsetValuesPressure();

            float slPressure = pressureWithOffset;

            // The same adjustment as in onPressureChanged, so the dial and the text show the same
            // sea-level value.
            if (preferences.isAltimeterSetting()) {
                if (preferences.isMyArea() && placeInfo != null && PlaceNameUtils.isNotEmpty(placeInfo.getCode())) {
                    double referenceAltitude = placeInfo.getAltitude();
                    slPressure = (float) BarometerUtils.adjustPressureForTemperature(referenceAltitude, slPressure, preferences.getAirportTemp());
                } else
                    slPressure = BarometerUtils.getSeaLevelPressure(slPressure, preferences);

            }

            BaroView baroView = binding.baroView;
            if (baroView != null) {
                // The dial gets both the offset station pressure and the adjusted sea-level
                // pressure.
                baroView.setData(pressureWithOffset, slPressure);
            }
        }
    }

    @Override
    public void onHumidityChanged(float humidity) {
        this.hasHumidity = true;
        // The humidity offset is stored as text and parsed on every reading.
        this.humidity = humidity + Float.parseFloat(preferences.getOffsetValuesRelHum());
        updateAltitudeText();
    }

    @Override
    public void setComponent(ActionRequest appComponent) {
        // Builds the injector with the application and data modules and fills the @Inject fields
        // of this activity.
        ActivityInjector.builder()
                .appComponent(appComponent)
                .appModule(new AppModule(getApplication(), new DataModule(), new LocationFetcher(getApplication())))
                .build()
                .inject(this);
    }

    public final void saveWidgetPressure() {
        // The widget gets the offset pressure; nothing is sent before a valid reading of at least
        // 280 or after onDestroy has cleared the binding.
        if (binding != null && pressure >= 280.0F) {
            Intent intentU = new Intent(this, BaroWidgetProvider.class);
            intentU.setAction(getString(R.string.update_widget_intent));
            intentU.putExtra(".widget.BaroWidgetService.pressure", pressure + preferences.getOffsetValuesPressure());
            // Place name and altitude are sent only in "my area" mode with a named place.
            if (preferences.isMyArea() && placeInfo != null && PlaceNameUtils.isNotEmpty(placeInfo.getName())) {
                intentU.putExtra(".widget.BaroWidgetService.place", placeInfo.getName());
                intentU.putExtra(".widget.BaroWidgetService.place_alt", placeInfo.getAltitude());
            }
            sendBroadcast(intentU);
        }
    }

    public final void loadInterstitialIfEnabled() {
        // Called after each dismissal so that the next interstitial is loaded in advance.
        if (barometerUtils.isAppRunningForeground() && showInterstitial) {
            loadInterstitialAd(this);
        }
    }

    public final void openChartOrAd() {

        // Once the break since the last interstitial has passed: the "before" mode shows the ad
        // and opens the graph on dismissal. The "back" mode opens the graph now and shows the ad
        // on result 106. Otherwise the graph opens at once.
        if (interstitialAd != null && barometerUtils.isAppRunningForeground() && showInterstitial) {
            // With the break passed and the back mode on, the graph opens now and result 106 later
            // shows the ad. If neither mode is on, or the activity is finishing in before mode,
            // control falls through to open the graph directly.
            boolean mustShowOpen = BarometerUtils.isOlderThan(fullAdsBreakMs, preferences.getLastShowOpenAds());
            if (mustShowOpen) {
                if (showInterstitialBefore) {
                    if (!isFinishing()) {
                        interstitialAd.show(this);
                        return;
                    }
                } else if (showInterstitialBack) {
                    showGraphFragment();
                    return;
                }
            }
        }
        showGraphFragment();
    }

    public final void showGraphFragment() {
        // Any graph already showing under the tag is removed first, so only one graph exists at a
        // time.
        Fragment frgOld = getSupportFragmentManager().findFragmentByTag("GRAPH_FRAGMENT_TAG");
        if (frgOld != null) {

            FragmentTransaction transOld = getSupportFragmentManager().beginTransaction();

            transOld.remove(frgOld);
            transOld.commit();
            getFragmentManager().executePendingTransactions();
        }
        Bundle data = new Bundle();
        // The graph gets the current offset pressure under the widget pressure key.
        data.putFloat(".widget.BaroWidgetService.pressure", pressure + preferences.getOffsetValuesPressure());

        HistoryGraphFragment graphFragment = new HistoryGraphFragment();
        graphFragment.setArguments(data);
        try {
            // An IllegalStateException from show is swallowed, and the graph is then not shown.
            graphFragment.show(getSupportFragmentManager(), "GRAPH_FRAGMENT_TAG");
        } catch (IllegalStateException e) {
        }
    }

    public final void loadInterstitialAd(Context context) {

        // Cleared before each load; the failure callback sets it from consent and success clears
        // it again.
        adsShown = false;
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, StringDecoder.getLabelText(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                onSuccessTyped(interstitialAd);
            }

            // Keeps the loaded ad and attaches the show callbacks at once, so dismissing it can
            // open the graph and load the next ad.
            public void onSuccessTyped(InterstitialAd ad) {
                MainActivity activity = MainActivity.this;
                activity.adsShown = false;
                activity.interstitialAd = ad;

                activity.setupInterstitial(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adError.getMessage();
                adsShown = consentManager.canRequestAds();
                // A failed load leaves no ad, so every show check falls back to opening the graph
                // directly.
                MainActivity.this.interstitialAd = null;

            }
        });
    }

    public final void initRemoteConfig() {

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetched values are reused for 1800 seconds; the XML defaults apply until a fetch is
        // activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1800L)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        MainActivity activity = this;

        remoteConfig.fetch(1800L)
                .addOnCompleteListener(this, task -> {

                    // Ad flags are loaded whether or not the fetch succeeded, as long as an update
                    // is needed and consent allows ads, so failed fetches fall back to the
                    // defaults or the last activated values.
                    if (task.isSuccessful()) {
                        activity.remoteConfig.activate();
                    }
                    if (!activity.barometerUtils.isUpdateNotNeeded() && activity.consentManager.canRequestAds()) {
                        activity.loadRemoteAdFlags();
                    }
                });
    }

    public void initRemoteConfigIfNeeded() {
        // Remote config is set up only when isUpdateNotNeeded is false.
        if (!barometerUtils.isUpdateNotNeeded()) {
            initRemoteConfig();
        }
    }

    public final void setupToolbar(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbarAndDrawer();
    }

    public final void setupToolbarAndDrawer() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the menu icon as the home button; onOptionsItemSelected answers it by opening
            // the drawer.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The banner is hidden while the drawer slides and shown once it is open or closed.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (MainActivity.this.adView != null) {
                    MainActivity.this.adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (MainActivity.this.adView != null) {
                    MainActivity.this.adView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The banner hidden while sliding comes back, and keep-screen-on stays as the user
                // set it.
                if (MainActivity.this.adView != null) {
                    MainActivity.this.adView.setVisibility(View.VISIBLE);
                }
                MainActivity.this.applyKeepScreenOn();
            }
        });

        MainActivity activity = this;

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Each item closes the drawer and maps to an activity intent. Feedback, rating and chart
        // act directly and leave the intent null, so no activity starts for them.
        navigationView.setNavigationItemSelectedListener(item -> {
            activity.drawerLayout.closeDrawers();
            Intent intent = null;
            if (item.getItemId() == R.id.nav_settings) {
                intent = new Intent(activity, SettingActivity.class);
            } else if (item.getItemId() == R.id.nav_about) {
                intent = new Intent(activity, AboutActivity.class);
            } else if (item.getItemId() == R.id.nav_shop) {

                intent = new Intent(activity, RemoveAdsActivity.class);
            } else if (item.getItemId() == R.id.nav_feedback) {
                BarometerUtils.sendFeedback(activity);
            } else if (item.getItemId() == R.id.nav_more_app) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent = BarometerUtils.withMarketSearch(intent);
            } else if (item.getItemId() == R.id.nav_rate) {
                BarometerUtils.openAppInStore(activity);
            } else if (item.getItemId() == R.id.nav_history_chart) {
                activity.openChartOrAd();
            } else if (item.getItemId() == R.id.nav_privacy) {
                String url = "https://privacy.example/privacy_brp_ad.html";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if (item.getItemId() == R.id.nav_user_guide) {

                intent = new Intent(activity, WebViewActivity.class);
            } else if (item.getItemId() == R.id.nav_history) {
                // History and area screens get the current offset pressure with the widget-update
                // action and pressure key.
                intent = new Intent(activity, HistoryActivity.class);

                float addedCurrentPressure = (activity.pressure + activity.preferences.getOffsetValuesPressure());
                intent.setAction(activity.getString(R.string.update_widget_intent));
                intent.putExtra(".widget.BaroWidgetService.pressure", addedCurrentPressure);
            } else if (item.getItemId() == R.id.nav_notifications) {
                intent = new Intent(activity, AlertActivity.class);
            } else if (item.getItemId() == R.id.nav_my_area) {
                intent = new Intent(activity, AreaActivity.class);
                float addedCurrentPressure = (activity.pressure + activity.preferences.getOffsetValuesPressure());
                intent.setAction(activity.getString(R.string.update_widget_intent));
                intent.putExtra(".widget.BaroWidgetService.pressure", addedCurrentPressure);
            } else if (item.getItemId() == R.id.nav_show_intro) {

                intent = new Intent(activity, DefaultIntroActivity.class);

            }

            if (intent != null) {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
            }
            // Returning false keeps the tapped item from showing as selected in the drawer.
            return false;
        });

        Menu menu = navigationView.getMenu();

        // tintMenuIcons indexes this array by menu position, so the order must match the menu's
        // items and there must be an entry for every top-level position.
        IIcon[] icons = {
                FontAwesome.Icon.faw_cog,
                FontAwesome.Icon.faw_bell,
                FontAwesome.Icon.faw_map_marker,
                FontAwesome.Icon.faw_chart_area,
                FontAwesome.Icon.faw_history,
                FontAwesome.Icon.faw_shopping_cart,
                FontAwesome.Icon.faw_file_video,
                FontAwesome.Icon.faw_question,
                FontAwesome.Icon.faw_info_circle,
                FontAwesome.Icon.faw_bullhorn,
                FontAwesome.Icon.faw_external_link_alt,
                FontAwesome.Icon.faw_lock,
                FontAwesome.Icon.faw_star,
        };
        tintMenuIcons(menu, icons);
    }

    public final void tintMenuIcons(Menu menu, IIcon[] icons) {
        for (int i = 0; i < menu.size(); i++) {
            // Items with submenus get no icon, but the index still advances, so the icon at that
            // position is skipped.
            if (menu.getItem(i).hasSubMenu()) {
                continue;
            }
            IconicsDrawable iconDrawble = new IconicsDrawable(this, icons[i])
                    .color(getResources().getColor(R.color.drawer_dark_primary_icon));
            menu.getItem(i).setIcon(iconDrawble);
        }
    }

    public final void setupInterstitial(InterstitialAd interstitialAd) {

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // In before mode, the graph the user asked for opens when the ad closes. In all
                // modes the next ad is then preloaded.
                if (showInterstitial && showInterstitialBefore) {
                    showGraphFragment();
                }
                loadInterstitialIfEnabled();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // If the ad cannot be shown, the graph still opens in before mode so the user's
                // request is not lost.
                if (showInterstitial && showInterstitialBefore) {
                    showGraphFragment();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The show time starts the next break, and the reference is cleared so the same ad
                // is never shown twice.
                preferences.setLastShowOpenAds(new Date().getTime());
                MainActivity.this.interstitialAd = null;
            }
        });
    }

    public final void showInterstitialIfReady() {
        // Besides a ready ad and the foreground check, the stored interstitial switch must be on.
        // The time is recorded before showing, and the show callback records it again.
        if (interstitialAd != null && preferences.isInterstitialAds() && barometerUtils.isAppRunningForeground() && !isFinishing()) {
            preferences.setLastShowOpenAds(new Date().getTime());
            interstitialAd.show(this);
        }
    }

}
