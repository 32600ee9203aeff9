/*
 * Shows barometric pressure history as a line chart in a full-screen dialog, for a chosen time
 * range and, optionally, a chosen nearby station. The range spinner and the station radio buttons
 * both lead to refreshChart, which passes the range and station name to the presenter. Readings
 * come back through onPressuresLoaded, which builds the chart entries, the min/max caption and the
 * zoom, then applies them on the UI thread. When the "my area" setting is on, station buttons are
 * filled from places and the device location picks the matching one, falling back to the default
 * button. Results go to the parent under "requestKey", and ad visibility follows results arriving
 * on "requestKey_h".
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.AppDatabase;
import com.garteno.barometerplus.view.impl.HistoryActivity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * As ChartScreen this fragment receives loaded readings and spinner show/hide calls, and it
 * listens to both the range spinner and the station radio group itself.
 */
public final class HistoryGraphFragment extends BaseMvpFragment<ChartRangeHandler, ChartScreen>
        implements ChartScreen, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Injected by inject and handed out by getPresenterFactory, so it is null until inject has
     * run.
     */
    @Inject ChartPresenter dataSource;
    public FrameLayout progressSpinner = null;
    public LineData chartData = null;
    /**
     * Gives the min and max pressure for the axis limits in updateChart, and is passed to the
     * export picker.
     */
    @Inject ChartStatistics rangeProvider;
    public HistoryChartBinding binding;
    public Typeface chartTypeface;
    public CancellationTokenSource locationCancellation;
    public SimpleDateFormat dateFormat;
    /**
     * Current range in hours; refreshChart turns a 0 into the last range saved in settings.
     */
    public int rangeHours;
    public View rootView;
    @Inject AppSettings settings;
    /**
     * Loaded in onCreateView; places.get(i) belongs to the radio button placeButtonIds.get(i).
     */
    public ArrayList<Place2> places;
    public Place2 selectedPlace;
    public AdView adView;
    /**
     * The what code that messageHandler reacts to by sending result 106 to the parent.
     */
    public final int updateMessageId = 9991;
    /**
     * Set by result 108 and cleared by 107 on "requestKey_h"; loadAd does nothing while it is
     * true.
     */
    public boolean adsHidden = false;
    /**
     * Stays 0 unless the arguments carry a non-zero pressure.
     */
    public float initialAltitude = 0;


    /**
     * Decides whether banner changes apply at all (isUpdateNeeded) and opens the export picker.
     */
    @Inject BarometerUtils adGate;

    /**
     * Asks for a fresh fix at balanced power accuracy, cancellable through locationCancellation. A
     * missing permission, a failed task or a null location all end in selectDefaultPlace, so the
     * chart is loaded in every outcome.
     */
    private void fetchLastLocation() {
        if (BarometerUtils.hasLocationPermission(requireContext())) {
            LocationServices.getFusedLocationProviderClient(requireActivity())
                    .getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, locationCancellation.getToken())
                    .addOnCompleteListener(result -> {
                        // The result can arrive after the dialog has gone; then nothing is touched.
                        if (!BarometerUtils.isFragmentActive(this)) {
                            return;
                        }
                        if (result.isSuccessful()) {
                            if (result.getResult() == null) {
                                selectDefaultPlace();
                                return;
                            }
                            applyLocation(result.getResult());
                        } else {
                            selectDefaultPlace();
                        }
                    });
        } else {
            selectDefaultPlace();
        }
    }

    /**
     * Matches the location to a station in places and selects it. The chart is refreshed only when
     * a radio button whose label equals the station name is found; with no match at all the
     * default button is chosen instead.
     */
    private void applyLocation(Location location) {

        if (BarometerUtils.isFragmentActive(this)) {
            Place2 matchedPlace = BarometerUtils.findStationForLocation(requireContext(), location, places);
            if (matchedPlace != null) {

                selectedPlace = matchedPlace;
                selectedPlaceName = matchedPlace.getName();

                // Buttons are found by label because updatePlaceButtons set each label from a
                // place name.
                for (int i = 0; i < placeButtonIds.size(); i++) {
                    int placeButtonId = placeButtonIds.get(i);
                    final RadioButton radioButton = rootView.findViewById(placeButtonId);
                    if (radioButton != null && radioButton.getText().toString().equals(selectedPlaceName)) {
                        radioButton.setChecked(true);

                        refreshChart(rangeHours);
                        return;
                    }
                }
            } else {
                selectedPlace = null;
                selectDefaultPlace();
            }
        }
    }

    /**
     * The parent listening on "requestKey" reads the int under "bundleKey"; here 106 is sent on
     * close, on back and when the saved range changes.
     */
    private void sendResultCode(final int resultCode) {
        Bundle result = new Bundle();
        result.putInt("bundleKey", resultCode);
        getParentFragmentManager().setFragmentResult("requestKey", result);
    }

    /**
     * Filled in onPressuresLoaded from the sorted readings and read later by its UI runnable; they
     * stay null until a non-empty load finds minMaxText present.
     */
    public String maxPressureText = null;
    public String minPressureText = null;

    /**
     * Installs a fresh marker view and the data on every call. Axis limits are only forced when
     * isDisabledFeature is true; otherwise the chart chooses them.
     */
    private void updateChart(final LineData chartData) {
        if (settings.isDisabledFeature()) {
            // The axis limits are computed on the database executor and applied later on the UI
            // thread. They can therefore land after setData below. The range always covers at
            // least 960 to 1050 before unit conversion: a maximum of 1032 gives 1050, while a
            // maximum of 1063 stays 1063. The activity is taken here, as the fragment may be
            // detached by the time the executor has the limits.
            final Activity activity = requireActivity();
            AppDatabase.databaseWriteExecutor.execute(() -> {
                Thread.currentThread().getName();
                // Math.round of a double yields a long, so the limits are whole numbers: a minimum
                // of 958.6 becomes 959.
                final float minPressure = Math.round((double) rangeProvider.getMinPressure(rangeHours));
                final float maxPressure = Math.round((double) rangeProvider.getMaxPressure(rangeHours));
                activity.runOnUiThread(() -> {
                    if (binding != null) {
                        binding.chart.getAxisLeft().setAxisMaximum(BarometerUtils.convertPressure(requireContext(), Math.max(maxPressure, 1050)));
                        binding.chart.getAxisLeft().setAxisMinimum(BarometerUtils.convertPressure(requireContext(), Math.min(minPressure, 960)));
                    }
                });
            });

        }

        // binding is null after onDestroyView, so a late call changes nothing.
        if (binding != null) {
            MarkerView markerView = new MarkerView(requireContext(), R.layout.custom_marker_view);
            markerView.setChartView(binding.chart);
            binding.chart.setMarkerView(markerView);
            binding.chart.setData(chartData);
        }
    }

    /**
     * Called once from onCreateView before any data exists: no grid, white text, horizontal
     * scaling only, right axis off. It also sets chartTypeface, which styleChartData reads later,
     * so it must run first. leftAxis.reset() clears any earlier axis limits.
     */
    private void styleChart(final LineChart chart) {
        chart.setExtraBottomOffset(5f);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.setPinchZoom(false);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(false);
        chartTypeface = Typeface.DEFAULT;
        chart.setDescription("");
        chart.setNoDataTextDescription(getString(R.string.chart_empty_desc));
        chart.setTouchEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        Legend l = chart.getLegend();
        l.setTextColor(Color.WHITE);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.reset();
        leftAxis.setTypeface(chartTypeface);
        leftAxis.setTextSize(8f);
        leftAxis.setTextColor(Color.WHITE);
        XAxis xAxis = chart.getXAxis();
        xAxis.setTypeface(chartTypeface);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8f);
        xAxis.setTextColor(Color.WHITE);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * The nine entries of R.array.chart_ranges must stay in the order of the position switches in
     * onItemSelected and selectRangeFromSettings, positions 0 to 8.
     */
    private void setupRangeSpinner() {
        String[] spinnerArray = getResources().getStringArray(R.array.chart_ranges);
        ArrayList<String> spinnerArrayList = new ArrayList<>(Arrays.asList(spinnerArray));
        ArrayAdapter<String> rangeAdapter = new ArrayAdapter<>(
                requireContext(), android.R.layout.simple_spinner_item,
                spinnerArrayList);

        rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.rangeSpinner.setAdapter(rangeAdapter);
    }

    /**
     * Uses chartTypeface, so styleChart must already have run.
     */
    private void styleChartData(final ChartData data) {
        data.setValueTypeface(chartTypeface);
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
    }

    /**
     * Tries the cached last location first and asks for a fresh fix only when that is too old.
     * Example: a fix taken 45 minutes ago gives a diff above 30 minutes, so fetchLastLocation runs
     * instead of applyLocation.
     */
    private void refreshLocation() {
        if (BarometerUtils.hasLocationPermission(requireContext())) {
            LocationServices.getFusedLocationProviderClient(requireActivity())
                    .getLastLocation()
                    .addOnCompleteListener(result -> {
                        // The result can arrive after the dialog has gone; then nothing is touched.
                        if (!BarometerUtils.isFragmentActive(this)) {
                            return;
                        }
                        if (result.isSuccessful()) {
                            if (result.getResult() == null) {
                                selectDefaultPlace();
                                return;
                            }
                            // a last known location older than 30 minutes is replaced by a fresh one
                            long diff = System.currentTimeMillis() - result.getResult().getTime();
                            if (diff > 30 * DateUtils.MINUTE_IN_MILLIS) {
                                fetchLastLocation();
                                return;
                            }
                            applyLocation(result.getResult());
                        } else {
                            selectDefaultPlace();
                        }
                    });
        } else {
            selectDefaultPlace();
        }
    }


    /**
     * Export goes through beginExport, which keeps the screen on while the picker works.
     */
    private void startExport() {
        beginExport();
    }

    /**
     * Reset to -1 in onCreateView, so the first checked button always counts as a change.
     */
    public int checkedPlaceId;
    public String selectedPlaceName;
    /**
     * Order matters: the first place is shown on place_code_id_5, the second on place_code_id_4
     * and so on. place_code_id_0 is the separate default button and is not in this list.
     */
    public final List<Integer> placeButtonIds = Arrays.asList(R.id.place_code_id_5, R.id.place_code_id_4, R.id.place_code_id_3, R.id.place_code_id_2, R.id.place_code_id_1);

    /**
     * A repeat event for the same id is ignored. Otherwise the selection is cleared and rebuilt
     * from the index of the checked id. With no places loaded, the chart is still refreshed with
     * no station.
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {

    if (checkedPlaceId != checkedId) {
        checkedPlaceId = checkedId;
        selectedPlaceName = null;
        selectedPlace = null;
        if (places.size() > 0) {
            for (int i = 0; i < placeButtonIds.size(); i++) {
                if (checkedPlaceId == placeButtonIds.get(i)) {
                    selectedPlace = places.get(i);
                    selectedPlaceName = selectedPlace.getName();
                    refreshChart(rangeHours);
                    break;
                }
            }
            // The default button leaves selectedPlace null, so refreshChart passes a null name to
            // the presenter.
            if (selectedPlace == null && checkedPlaceId == R.id.place_code_id_0) {
                refreshChart(rangeHours);
            }
        } else {
            refreshChart(rangeHours);
        }
    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the custom theme, so the dialog fills the screen without the platform
        // dialog frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomTheme);

        // Created here so both location requests have a token; onStop cancels it.
        locationCancellation = new CancellationTokenSource();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A zero pressure, including the default when the key is absent, leaves initialAltitude at
        // 0.
        if (getArguments() != null) {
            float initialPressureVal = getArguments().getFloat(".widget.BaroWidgetService.pressure", 0);
            if (initialPressureVal != 0) {
                initialAltitude = BarometerUtils.getAltitudeMeters(initialPressureVal, settings);
            }
        }

        // Without this reset, a value kept from an earlier view could make onCheckedChanged ignore
        // the first check.
        checkedPlaceId = -1;
        binding = HistoryChartBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        binding.toolbar.inflateMenu(R.menu.graph_menu);

        binding.toolbar.getMenu().findItem(R.id.export_menu).setIcon(new IconicsDrawable(requireContext()).icon(FontAwesome.Icon.faw_share).color(Color.WHITE).sizeDp(20));
        binding.toolbar.getMenu().findItem(R.id.history_menu).setIcon(new IconicsDrawable(requireContext()).icon(FontAwesome.Icon.faw_history).color(Color.WHITE).sizeDp(20));
        binding.toolbar.setOnMenuItemClickListener(menuItem -> {
            final int id = menuItem.getItemId();
            if (id == R.id.export_menu) {
                startExport();
            } else if (id == R.id.history_menu) {
                startActivity(new Intent(requireActivity(), HistoryActivity.class));
            }
            return true;
        });
        binding.toolbar.setTitle(getString(R.string.history_graph));
        binding.toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        // The toolbar back arrow and the back key both send 106 before dismissing, so the parent
        // hears about either.
        binding.toolbar.setNavigationOnClickListener(view -> {
            sendResultCode(106);
            dismiss();
        });

        if (getDialog() != null) {
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // Returning false lets the dialog also handle the key its usual way.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    sendResultCode(106);
                    dismiss();
                }
                return false;
            });
        }

        progressSpinner = rootView.findViewById(R.id.progress_spinner);

        binding.minMaxText.setText("");

        // places must be set before the spinner listener can reach updatePlaceButtons or
        // onCheckedChanged, as both index into it.
        places = HistoryDatabase.getInstance(requireContext()).getPlaces();
        styleChart(binding.chart);

        setupRangeSpinner();
        // Needs the adapter from setupRangeSpinner. It attaches the listener only after
        // setSelection.
        selectRangeFromSettings();

        // Used to label each chart point and x value in onPressuresLoaded.
        dateFormat = BarometerUtils.getDateTimeFormat(requireContext());

        // 107 shows and 108 hides the banner, but only when adGate.isUpdateNeeded() and banner ads
        // are enabled. adsHidden is recorded either way, so a later loadAd respects it.
        getParentFragmentManager().setFragmentResultListener("requestKey_h", this, (requestKey, bundle) -> {
            final int result = bundle.getInt("bundleKey");
            if (result == 107) {
                adsHidden = false;
                if (adView != null) {
                    if (adGate.isUpdateNeeded()) {
                        if (settings.isBannerAds()) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            if (result == 108) {
                adsHidden = true;
                if (adView != null) {
                    if (adGate.isUpdateNeeded()) {
                        if (settings.isBannerAds()) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // With rootView null, loadAd and updatePlaceButtons find no views.
        rootView = null;
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Callbacks that arrive after this point check binding for null and skip their work.
        binding = null;
    }

    /**
     * Maps spinner position to hours, for example position 4 to 48. A position outside 0 to 8
     * leaves hours at 0, which refreshChart treats as the saved range. Under "my area" the range
     * is stored and the place buttons are rebuilt, which refreshes the chart through location or
     * the default button; otherwise the chart is refreshed directly.
     */
    @Override
    public void onItemSelected(final AdapterView parent, final View view, final int pos, final long id) {
        int hours = 0;

        // spinner position to range in hours
        switch (pos) {
            case 0:
                hours = 3;
                break;
            case 1:
                hours = 6;
                break;
            case 2:
                hours = 12;
                break;
            case 3:
                hours = 24;
                break;
            case 4:
                hours = 48;
                break;
            case 5:
                hours = 96;
                break;
            case 6:
                hours = 168;
                break;
            case 7:
                hours = 336;
                break;
            case 8:
                hours = 720;
                break;
        }

        // Selecting the range already saved sends nothing. A saved value outside the list gives
        // index 0 (3 hours) in selectRangeFromSettings, which differs from the saved value, so 106
        // is sent.
        if (settings.getLastGraphDays() != hours) {
            Message messageOnReset = Message.obtain();
            messageOnReset.what = updateMessageId;
            // Even with no delay, the message goes through messageHandler's queue, so the result
            // reaches the parent after this method has saved the new range.
            messageHandler.sendMessageDelayed(messageOnReset, 0);
            settings.setLastGraphDays(hours);
        }

        if (settings.isMyArea()) {
            rangeHours = hours;
            updatePlaceButtons();
        } else {
            refreshChart(hours);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView parent) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The zoom is saved so the next load in onPressuresLoaded restores it instead of using the
        // default.
        if (binding != null && binding.chart != null) {
            final ViewPortHandler viewHandler = binding.chart.getViewPortHandler();
            final float xScale = viewHandler.getScaleX();
            final float yScale = viewHandler.getScaleY();

            settings.setLastGraphZoomLevelX(xScale);
            settings.setLastGraphZoomLevelY(yScale);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The token source that is created in onCreate is cancelled whenever the fragment stops.
        if (locationCancellation != null) {
            locationCancellation.cancel();
        }
    }


    /**
     * A station name is passed only when PlaceNameUtils accepts it; otherwise the presenter gets
     * null.
     */
    public void refreshChart(final int hours) {
        rangeHours = hours;
        if (hours == 0) {
            rangeHours = settings.getLastGraphDays();
        }

        if (presenter != null) {
            if (selectedPlace != null && PlaceNameUtils.isValidName(selectedPlace.getName())) {
                presenter.setRange(rangeHours, selectedPlace.getName());
            } else {
                presenter.setRange(rangeHours, null);
            }
        }
    }

    /**
     * UI work is posted with runOnUiThread, so this can be called from a worker thread.
     */
    @Override
    public void onPressuresLoaded(List<PressureReading> data) {


        Thread.currentThread().getName();

        // An empty load clears both the chart and the min/max caption and builds nothing.
        if (data.size() == 0) {
            requireActivity().runOnUiThread(() -> {
                if (binding != null) {
                    if (binding.chart != null)
                        binding.chart.clear();
                    binding.minMaxText.setText("");
                }
            });
            return;
        }

        List<PressureReading> list = new ArrayList<>();
        // With the altimeter setting, each reading gets a display pressure; the same objects from
        // data are changed and collected in list. Otherwise list is data itself.
        if (settings.isAltimeterSetting()) {
            for (int i = 0; i < data.size(); i++) {
                PressureReading item = data.get(i);
                float pressure = item.getPressure();

                // A reading tied to a known nearby station is adjusted using that station's
                // elevation and the airport temperature setting. Any other reading, including one
                // whose place name is not in places, gets the generic sea-level conversion.
                if (settings.isMyArea() && places.size() > 0 && PlaceNameUtils.isValidName(item.getPlaceName())) {
                    Place2 updatedPlace = BarometerUtils.findStationById(item.getPlaceName(), places);
                    if (updatedPlace != null) {
                        item.setDisplayPressure((float) BarometerUtils.adjustPressureForTemperature(updatedPlace.getAltitude(), pressure, settings.getAirportTemp()));
                    } else {
                        item.setDisplayPressure(BarometerUtils.getSeaLevelPressure(item.getPressure(), settings));
                    }
                } else {
                    item.setDisplayPressure(BarometerUtils.getSeaLevelPressure(item.getPressure(), settings));
                }
                list.add(item);
            }
        } else {
            list = data;
        }

        final List<Entry> graphData = new ArrayList<>();
        final List<String> datesList = new ArrayList<>();

        Date chartDate;
        String date;

        // x is the position i and the y value is getPressure converted to the display unit. The
        // same formatted date is both the x label and the entry's data.
        for (int i = 0; i < list.size(); i++) {
            chartDate = new Date(list.get(i).getTimestamp());
            date = dateFormat.format(chartDate);
            datesList.add(date);

            graphData.add(new Entry(BarometerUtils.convertPressure(requireContext(), list.get(i).getPressure()), i, dateFormat.format(chartDate)));
        }

        // The caption starts with the station name only when one is selected.
        String graphCaption = (selectedPlace != null ? selectedPlace.getName() + " " : "") + (String.format(getString(R.string.pressure_graph_details), BarometerUtils.getPressureUnitLabel(requireContext())));

        final LineDataSet dataSet = new LineDataSet(graphData, graphCaption);
        dataSet.setLabel(graphCaption);
        dataSet.setColor(Color.parseColor("#02A8F3"));
        //set line width
        dataSet.setLineWidth(1.8f);
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        dataSet.setCircleColor(Color.parseColor("#02A8F3"));
        dataSet.setCircleRadius(3.6f);
        dataSet.setDrawCircleHole(false);

        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.fade_blue));
        // highlight a data point with a line
        dataSet.setHighlightEnabled(true);

        final List<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        chartData = new LineData(datesList, dataSets);
        styleChartData(chartData);

        final int totalItems = datesList.size();
        float xScale;
        float yScale;
        // -1 means no zoom has been saved. The default fits about seven points on screen: 70
        // readings give xScale 10.
        if (settings.getLastGraphZoomLevelX() == -1) {
            xScale = totalItems / 7f;
            yScale = 1;
        } else {
            xScale = settings.getLastGraphZoomLevelX();
            yScale = settings.getLastGraphZoomLevelY();
        }

        if (binding != null && binding.minMaxText != null) {
            // The sort runs after the entries are built, so the chart keeps time order. Readings
            // that are not above 0 sort first, and positive ones follow in ascending order. When
            // data was not copied, the caller's list is reordered too.
            Collections.sort(list, (reading, t1) -> {
                if ((reading.getPressure() > 0) || (t1.getPressure() > 0)) {
                    if (!(reading.getPressure() > 0)) {
                        return -1;
                    } else if (!(t1.getPressure() > 0)) {
                        return 1;
                    } else {
                        return reading.getPressure().compareTo(t1.getPressure());
                    }
                } else {
                    return 0;
                }
            });

            // After the sort, the last element holds the highest pressure and the first the
            // lowest.
            maxPressureText = "" + BarometerUtils.formatPressureRounded(requireContext(), list.get(list.size() - 1).pressureValue);
            minPressureText = "" + BarometerUtils.formatPressureRounded(requireContext(), list.get(0).pressureValue);
        }

        // Only the final view updates run on the UI thread, and they check that the fragment is
        // still active and the binding still exists.
        requireActivity().runOnUiThread(() -> {
            Thread.currentThread().getName();
            if (BarometerUtils.isFragmentActive(this)) {
                if (binding != null) {

                    if (binding.minMaxText != null) {
                        if (maxPressureText != null && minPressureText != null) {
                            binding.minMaxText.setText(String.format(getString(R.string.max_min_pressure), maxPressureText, minPressureText));
                        } else {
                            binding.minMaxText.setText("");
                        }
                    }

                    if (chartData != null) {
                        updateChart(chartData);
                    }
                    // The zoom is reset before applying the saved or default scale, so it does not
                    // compound over loads. The view then scrolls to the last seven positions: 70
                    // labels give moveViewToX(63).
                    binding.chart.resetZoom();
                    binding.chart.zoom(xScale, yScale, 0, 0);
                    binding.chart.moveViewToX(datesList.size() - 7);
                    binding.chart.animateX(1400, Easing.EasingOption.EaseInOutQuart);

                }
            }
        });
    }

    /**
     * Keeps the screen on while the export picker works with rangeProvider.
     */
    public void beginExport() {
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        adGate.startExportPicker(requireActivity(), rangeProvider);
    }

    /**
     * Inverse of the onItemSelected mapping; an unknown saved value selects index 0. The listener
     * is attached after setSelection, and the resulting selection event brings the first load.
     */
    public final void selectRangeFromSettings() {
        int rangeIndex;
        switch (settings.getLastGraphDays()) {
            case 3:
                rangeIndex = 0;
                break;
            case 6:
                rangeIndex = 1;
                break;
            case 12:
                rangeIndex = 2;
                break;
            case 24:
                rangeIndex = 3;
                break;
            case 48:
                rangeIndex = 4;
                break;
            case 96:
                rangeIndex = 5;
                break;
            case 168:
                rangeIndex = 6;
                break;
            case 336:
                rangeIndex = 7;
                break;
            case 720:
                rangeIndex = 8;
                break;
            default:
                rangeIndex = 0;
                break;
        }
        binding.rangeSpinner.setSelection(rangeIndex);
        binding.rangeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Checking the default button fires onCheckedChanged when the listener is attached and the id
     * changed; the chart is then refreshed again here for the current rangeHours. rootView must
     * still be set.
     */
    public final void selectDefaultPlace() {
        RadioButton rb = rootView.findViewById(R.id.place_code_id_0);
        if (rb != null) {
            rb.setChecked(true);
        }
        refreshChart(rangeHours);
    }

    /**
     * Hides the spinner's children after 500 ms on the main looper, but not the container;
     * showProgressSpinner makes both visible again.
     */
    @Override
    public void hideProgressSpinner() {


        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(() -> {
            if (progressSpinner != null) {
                for (int i = 0; i < progressSpinner.getChildCount(); ++i) {
                    View nextChild = progressSpinner.getChildAt(i);
                    if (nextChild != null) {
                        nextChild.setVisibility(View.GONE);
                        nextChild.postInvalidate();
                    }
                }
            }

        }, 500);

    }

    /**
     * Bound to the looper of the thread that creates the fragment; every message is reported as
     * handled.
     */
    public Handler messageHandler = new Handler(message -> {
        if (message.what == updateMessageId) {
            sendResultCode(106);
        }
        return true;
    });

    /**
     * Runs only when ads are not hidden, adGate allows updates, banner ads are on and the view
     * exists. Any earlier banner is removed from its parent and destroyed first, so the container
     * holds at most one. A licensed or platinum user gets the container hidden.
     */
    @Override
    public void loadAd() {
        if (!adsHidden) {
            if (adGate.isUpdateNeeded()) {
                if (settings.isBannerAds() && rootView != null) {
                    LinearLayout adContainerView = rootView.findViewById(R.id.admobView);
                    if (adContainerView != null) {
                        if (!settings.isLicensed() && !settings.isPlatinumEdition()) {
                            if (adView != null) {
                                ViewManager parent = (ViewManager) adView.getParent();
                                if (parent != null) {
                                    parent.removeView(adView);
                                }
                                adView.destroy();
                            }

                            adView = new AdView(requireContext());
                            adView.setAdUnitId(StringDecoder.getAltText());
                            adView.setAdSize(AdSize.BANNER);
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {

                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    loadAdError.getMessage();
                                }
                            });

                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);

                            adContainerView.addView(adView);
                        } else {
                            adContainerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested here, before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dialog.getWindow().getAttributes().windowAnimations = R.style.popupAnim;
        return dialog;
    }

    @Override
    public ChartPresenter getPresenterFactory() {
        // Returns the injected presenter, so inject must already have run.
        return dataSource;
    }

    @Override
    public void showProgressSpinner() {
        requireActivity().runOnUiThread(() -> {
            if (progressSpinner != null) {
                progressSpinner.setVisibility(View.VISIBLE);
                for (int i = 0; i < progressSpinner.getChildCount(); ++i) {
                    View nextChild = progressSpinner.getChildAt(i);
                    if (nextChild != null) {
                        nextChild.setVisibility(View.VISIBLE);
                        nextChild.postInvalidate();
                    }
                }
            }
        });
    }

    @Override
    public void inject(ActionRequest request) {
        // Builds the component from the request's context and fills the @Inject fields of this
        // fragment.
        Injector.builder()
                .actionRequest(request)
                .module(new HistoryModule(request.getContext()))
                .build()
                .inject(this);
    }


    /**
     * Shows the radio group, hides all five buttons, then labels and shows one button per place up
     * to five, checking the first. Example: three places show place_code_id_5, place_code_id_4 and
     * place_code_id_3. On later calls, with the listener attached, these checks also fire
     * onCheckedChanged.
     */
    public final void updatePlaceButtons() {
        if (binding != null && places != null && places.size() > 0) {
            binding.placeRadioGroup.setVisibility(View.VISIBLE);

            for (int i = 0; i < placeButtonIds.size(); i++) {
                RadioButton rb = rootView.findViewById(placeButtonIds.get(i));
                if (rb != null) {
                    rb.setVisibility(View.GONE);
                }
            }

            // Caps the count at the number of buttons: eight places still show only five.
            int count = Math.min(placeButtonIds.size(), places.size());

            for (int i = 0; i < count; i++) {
                Place2 place = places.get(i);
                RadioButton rb = rootView.findViewById(placeButtonIds.get(i));
                if (rb != null && place != null) {
                    if (i == 0) {
                        rb.setChecked(true);
                        checkedPlaceId = placeButtonIds.get(i);
                        selectedPlaceName = place.getName();
                    } else {
                        rb.setChecked(false);
                    }

                    rb.setText(place.getName());
                    rb.setVisibility(View.VISIBLE);
                }
            }

            // With no name picked up, the default button is used. Otherwise the device location
            // may move the selection to a nearer station.
            if (selectedPlaceName == null) {
                selectDefaultPlace();
            } else {
                refreshLocation();
            }

            // Attached after the buttons are set, so the first programmatic checks do not trigger
            // onCheckedChanged.
            binding.placeRadioGroup.setOnCheckedChangeListener(this);
        } else {
            selectDefaultPlace();
        }
    }


}
