/*
 * Draws the home-screen barometer widget. Two kinds of broadcast reach refreshWidget after
 * loadSettings has refreshed the public fields from AppSettings: update-action broadcasts from
 * BaroWidgetService, which carry the pressure and an optional place, and regular widget updates.
 * refreshWidget picks the pressure and loads the last four hours of readings. In that callback it
 * works out the displayed pressure, altitude and trend, then posts one RemoteViews per widget id
 * to the main thread. The lifecycle callbacks start the WidgetRefresher schedule with the first
 * widget and cancel it once none remain.
 */
package com.garteno.barometerplus.data.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.impl.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.ChartStatistics;
import app.core.Place2;
import app.core.PlaceNameUtils;
import app.core.ResultCallback;
import app.core.WidgetRefresher;

public class BaroWidgetProvider extends AppWidgetProvider {
    /**
     * Working state for one broadcast. loadSettings and onReceive set it, and the readings
     * callback in refreshWidget reads it later, so it must be set before refreshWidget runs.
     */
    public Context context;
    public String layoutStyle = "0";
    public float pressure, airportTemp;
    public String unit;
    public AppSettings store;
    public boolean correctionEnabled = false;
    public Place2 place;
    public List pressureHistory;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        this.context = context;
        ComponentName provider =
                new ComponentName(context, BaroWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);

        // Cancels the refresh schedule only once no widget of this provider remains and exact
        // alarms are allowed.
        if (widgetIds.length == 0) {
            if (BarometerUtils.hasExactAlarmAccess(context)) {
                WidgetRefresher scheduler = new WidgetRefresher(context);
                scheduler.cancel();
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        this.context = context;
        ComponentName provider =
                new ComponentName(context, BaroWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);

        // Repeats the onDeleted check, so the schedule is cancelled on either path once the last
        // widget is gone.
        if (widgetIds.length == 0) {
            if (BarometerUtils.hasExactAlarmAccess(context)) {
                WidgetRefresher scheduler = new WidgetRefresher(context);
                scheduler.cancel();
            }
        }
    }

    /**
     * The platform calls this when the first widget of this provider is placed; it starts the
     * periodic refresh when exact alarms are allowed.
     */
    @Override
    public void onEnabled(Context context) {
        this.context = context;

        if (BarometerUtils.hasExactAlarmAccess(context)) {
            WidgetRefresher.schedule(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget actions, such as updates to onUpdate;
        // only the custom update action is handled below.
        super.onReceive(context, intent);
        this.context = context;

        loadSettings(context);

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(context.getString(R.string.update_widget_intent))) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                loadSettings(context);

                String name = intent.getStringExtra(BaroWidgetService.KEY_PLACE);
                double altitude = intent.getDoubleExtra(BaroWidgetService.KEY_PLACE_ALT, 0.0);

                // Without a place name, place is cleared so refreshWidget loads readings for all
                // places; a missing altitude extra defaults to 0.0.
                if (name != null) {
                    place = new Place2();
                    place.setName(name);
                    place.setAltitude(altitude);
                } else {
                    place = null;
                }

                refreshWidget(context, appWidgetManager, intent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;

        loadSettings(context);

        // Wraps the stored pressure in an intent so the regular update follows the same path as
        // the service broadcast; no place extra is set here.
        Intent intent = new Intent();
        intent.putExtra(BaroWidgetService.KEY_PRESSURE, pressure);
        refreshWidget(context, appWidgetManager, intent);
    }

    public final void refreshWidget(Context context, AppWidgetManager manager, Intent intent) {
        createLayout(context);

        ComponentName provider =
                new ComponentName(context, BaroWidgetProvider.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);

        float rawPressure = intent.getFloatExtra(BaroWidgetService.KEY_PRESSURE, 0F);
        // A missing extra reads as 0, and anything below 280 falls back to the last saved
        // pressure; if that is also below 280, nothing is drawn. Example: extra 0 and saved 1012.5
        // shows 1012.5.
        float pressureValue = rawPressure < 280 ? store.getLastSavePressure() : rawPressure;

        if (pressureValue < 280) return;

        final List<Float> correction = BarometerUtils.createPressureEntry(pressureValue, place, new AppSettings(this.context));

        long window = BarometerUtils.hoursAgo(4);
        ResultCallback cb = records -> {
            // When the correction list has exactly two entries, its second is passed to
            // correctReadings with the airport temperature; otherwise 0 is passed.
            pressureHistory = BarometerUtils.correctReadings(records, airportTemp, correction.size() == 2 ? correction.get(1) : 0F);

            // With the altimeter setting on, the sea-level pressure is shown, while the altitude
            // below is derived from the uncorrected value.
            float dispPressure = correctionEnabled
                    ? BarometerUtils.getSeaLevelPressure(pressureValue, store)
                    : pressureValue;

            float heightM = BarometerUtils.getAltitudeMeters(pressureValue, store);

            String desc = BarometerUtils.getPressureTrend(this.context, pressureHistory);
            // The trend text is appended after a space only when it is not empty.
            String displayText = BarometerUtils.formatPressureRounded(this.context, dispPressure) + (desc.isEmpty() ? "" : " " + desc);

            // Widget updates are posted to the main looper, whatever thread delivers the readings.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (int id : widgetIds) {
                    // A fresh RemoteViews is built for each widget; a null result from an unknown
                    // layout style skips that widget.
                    RemoteViews widgetView = buildViews(dispPressure, heightM, displayText);
                    if (widgetView != null) {
                        attachClickIntent(context, widgetIds, widgetView);
                        manager.updateAppWidget(id, widgetView);
                    }
                }
            });
        };

        // Readings are filtered by place only when a valid place name came with the broadcast.
        if (place != null && PlaceNameUtils.isValid(place.getName())) {
            new ChartStatistics(this.context).loadReadingsForPlace(cb, window, place.getName());
        } else {
            new ChartStatistics(this.context).loadReadings(cb, window);
        }
    }

    public final void attachClickIntent(Context context, int[] widgetIds, RemoteViews views) {
        Intent intent = new Intent(context, MainActivity.class);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Putting the intent's own URI in its data makes intents with different widget id sets
        // compare as different, so PendingIntent keeps them apart; request code 0 is shared.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Android 12 and later require a mutability flag; FLAG_UPDATE_CURRENT replaces the extras
        // of a matching existing PendingIntent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : (PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, flags);
        if (views != null) {
            views.setOnClickPendingIntent(R.id.layout_wg, pi);
        }
    }

    public final RemoteViews buildViews(float pressureValue, float heightValue, String trendText) {
        RemoteViews rv = createLayout(context);
        // A pressure below 280 returns the layout unfilled, and an unknown style returns null.
        if (rv != null && pressureValue >= 280) {

            rv.setTextViewText(R.id.tv_wg_title_t, BarometerUtils.getPressureUnitLabel(context));
            rv.setTextViewText(R.id.tv_wg_t, trendText);

            // Unit "1" shows metres and "0" shows feet, both with one decimal (123.46 becomes
            // 123.5 in a dot-decimal locale); any other value leaves the altitude fields as the
            // layout defines them.
            if (unit.contentEquals("1")) {
                rv.setTextViewText(R.id.tv_wg_title_rh, context.getResources().getString(R.string.m));
                rv.setTextViewText(R.id.tv_wg_rh, String.format(Locale.getDefault(), "%.01f", heightValue));
            } else if (unit.contentEquals("0")) {
                rv.setTextViewText(R.id.tv_wg_title_rh, context.getResources().getString(R.string.feet));
                rv.setTextViewText(R.id.tv_wg_rh, String.format(Locale.getDefault(), "%.01f", BarometerUtils.metersToFeet(heightValue)));
            }

            SimpleDateFormat sdf = BarometerUtils.getDateTimeFormat(context);

            String sDt = sdf.format(new Date(store.getQnhLastUpdateTime()));
        }

        return rv;
    }


    /**
     * Styles "0" to "5" pick one of six layouts; any other string returns null.
     */
    public final RemoteViews createLayout(Context context) {
        String pack = context.getPackageName();
        if (layoutStyle.contentEquals("0")) {
            return new RemoteViews(pack, R.layout.wg_layout_sstw);
        } else if (layoutStyle.contentEquals("1")) {
            return new RemoteViews(pack, R.layout.wg_layout_sstw_dark);
        } else if (layoutStyle.contentEquals("2")) {
            return new RemoteViews(pack, R.layout.wg_layout);
        } else if (layoutStyle.contentEquals("3")) {
            return new RemoteViews(pack, R.layout.wg_layout_sstw_trans);
        } else if (layoutStyle.contentEquals("4")) {
            return new RemoteViews(pack, R.layout.wg_layout_sstw_dark_trans);
        } else if (layoutStyle.contentEquals("5")) {
            return new RemoteViews(pack, R.layout.wg_layout_trans);
        }

        return null;
    }

    /**
     * Reads a new AppSettings on each call, so every broadcast sees the latest widget style,
     * units, altimeter setting and airport temperature.
     */
    public final void loadSettings(Context context) {
        store = new AppSettings(context);
        layoutStyle = store.getWidgetStyle();
        pressure = store.getLastSavePressure();
        unit = store.getAltimeterUnits();
        correctionEnabled = store.isAltimeterSetting();
        airportTemp = store.getAirportTemp();
    }
}
