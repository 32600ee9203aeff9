/*
 * Shows the stored pressure history as a scrollable line chart and lets the user pick the time
 * range and export the data. onCreate configures the chart and fills the range spinner. The
 * restored spinner selection reaches onItemSelected, which saves the hours and passes them to the
 * loader through setSelectedRange. The presenter returned by createLoaderConfig delivers readings
 * to onPressuresLoaded, which builds the chart data and renders it on the UI thread, while
 * renderChart computes the max/min text on a background executor. onPause saves the zoom that the
 * next load restores, and the export and permission callbacks share the keep-screen-on flag and
 * the rationale state held in appSettings.
 */
package com.garteno.barometerplus.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentResultListener;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.data.AppDatabase;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import app.core.ActionRequest;
import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.BaseActivity;
import com.github.mikephil.charting.components.MarkerView;
import app.core.ChartPresenter;
import app.core.ChartRangeHandler;
import app.core.ChartScreen;
import app.core.ChartStatistics;
import app.core.HistoryChartBinding;
import app.core.HistoryModule;
import app.core.Injector;
import app.core.PermissionConfig;
import app.core.PermissionConfigBuilder;
import app.core.PermissionHelper;
import app.core.PressureReading;

/**
 * <h1>Graph Activity</h1>
 */
public final class HistoryChartActivity extends BaseActivity
		implements ChartScreen, AdapterView.OnItemSelectedListener, PermissionHelper.PermissionListener {

	/**
	 * Inflated in onCreate before any other setup; every chart, spinner and text access in this
	 * class goes through it.
	 */
	public HistoryChartBinding binding;
	/**
	 * Set to Typeface.DEFAULT by configureChart and later read by styleDataSet, so configureChart
	 * must run before data arrives.
	 */
	public Typeface typeface;
	/**
	 * Built in onCreate and used by onPressuresLoaded for both the x-axis labels and the entry
	 * data strings.
	 */
	public SimpleDateFormat dateFormat;

	/**
	 * Looked up in onCreate; showProgressSpinner and hideProgressSpinner dereference it without a
	 * null check.
	 */
	public FrameLayout progressSpinner = null;
	/**
	 * Holds the most recently built data; the runnable posted by onPressuresLoaded reads this
	 * field rather than a local copy.
	 */
	public LineData chartData = null;
	/**
	 * Hours chosen in the spinner; renderChart passes it to statistics for the max/min query.
	 */
	public int selectedHours;
	public PermissionHelper permissionHelper;
	public boolean chartInitialized = false;

	/**
	 * Filled by setComponent together with the other injected fields, which stay null until that
	 * call.
	 */
	@Inject
	ChartPresenter presenter;

	@Inject
	BarometerUtils barometerUtils;

	@Inject
	AppSettings appSettings;

	/**
	 * Supplies the max/min pressures in renderChart and is handed to the export picker.
	 */
	@Inject
	ChartStatistics statistics;

	/* --- Lifecycle and Setup Methods ---*/

	@Override public void onCreate(Bundle savedInstanceState) {
		getWindow().getDecorView();
		super.onCreate(savedInstanceState);
		// The binding must exist before setContentView and before configureChart and
		// populateRangeSpinner touch its views.
		binding = HistoryChartBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setTitle(R.string.history_graph);
		progressSpinner = findViewById(R.id.progress_spinner);

		setupActionBar();

		binding.minMaxText.setText("");

		configureChart(binding.chart);
		populateRangeSpinner();
		dateFormat = BarometerUtils.getDateTimeFormat(this);

		PermissionConfig permissionConfig = new PermissionConfigBuilder(this)
				.build(2);
		permissionHelper = new PermissionHelper(permissionConfig, this);

		// The listener is tied to this activity's lifecycle. Results other than 107 and 108 are
		// ignored, and both branches also require an ad view, a needed update and ads enabled.
		getSupportFragmentManager().setFragmentResultListener("requestKey", this, new FragmentResultListener() {
			@Override
			public void onFragmentResult(String requestKey, Bundle result) {
				// 107 shows the ad view, 108 hides it
				int bundleResult = result.getInt("bundleKey");
				if (bundleResult == 107 && adView != null && barometerUtils.isUpdateNeeded() && appSettings.isAdsEnabled()) {
					adView.setVisibility(View.VISIBLE);
				}
				if (bundleResult == 108 && adView != null && barometerUtils.isUpdateNeeded() && appSettings.isAdsEnabled()) {
					adView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.graph_menu, menu);
		MenuItem share = menu.findItem(R.id.export_menu);
		// Icons are drawn at runtime as white FontAwesome glyphs sized 20dp.
		share.setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_share).color(Color.WHITE).sizeDp(20));
		MenuItem history = menu.findItem(R.id.history_menu);
		history.setIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_history).color(Color.WHITE).sizeDp(20));
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.export_menu:
				exportChart();
				return true;
			case R.id.history_menu:
				// Opens the history list with a right-in/left-out slide, the reverse of the
				// transition used in onBackPressed.
				Intent history = new Intent(HistoryChartActivity.this, HistoryActivity.class);
				startActivity(history);
				overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}

	@Override public void onResume() {
		super.onResume();
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	private void setupActionBar() {
		setSupportActionBar(binding.toolbar);
		// getSupportActionBar() can return null; the catch prints the error so onCreate continues
		// without the display options.
		try {
			binding.toolbar.setTitle(R.string.history);
			// show home, home-as-up and title
			getSupportActionBar().setDisplayOptions(14);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override public void onPause() {
		super.onPause();
		// Stores the current zoom so that the next onPressuresLoaded restores it instead of using
		// the default.
		if (binding.chart != null) {
			ViewPortHandler viewPortHandler = binding.chart.getViewPortHandler();
			float currentScaleX = viewPortHandler.getScaleX();
			float currentScaleY = viewPortHandler.getScaleY();
			appSettings.setLastGraphZoomLevelX(currentScaleX);
			appSettings.setLastGraphZoomLevelY(currentScaleY);
		}
	}

	/* --- Data and Chart Methods ---*/

	@Override public void onPressuresLoaded(List readings) {
		// An empty list leaves the chart exactly as it was.
		if (readings.size() == 0) {
			return;
		}

		ArrayList<String> xVals = new ArrayList<>();
		ArrayList<Entry> yVals = new ArrayList<>();

		// Each reading becomes one x label and one Entry whose x index is its list position; the
		// pressure is converted to the display unit, and the formatted date is attached as entry
		// data.
		for (int i = 0; i < readings.size(); i++) {
			Date date = new Date(((PressureReading) readings.get(i)).getTimestamp());
			xVals.add(dateFormat.format(date));
			yVals.add(new Entry(BarometerUtils.convertPressure(this,
					((PressureReading) readings.get(i)).getPressure()), i, dateFormat.format(date)));
		}

		// create a data set and give it a type
		String detailsText = String.format(getString(R.string.pressure_graph_details), BarometerUtils.getPressureUnitLabel(this));
		// Values and circles are hidden, so only the line and its faded fill are drawn; the circle
		// colour and radius matter only if circles are switched on.
		LineDataSet set1 = new LineDataSet(yVals, detailsText);
		set1.setLabel(detailsText);
		set1.setColor(Color.parseColor("#02A8F3"));
		set1.setLineWidth(1.8f);
		set1.setDrawValues(false);
		set1.setDrawCircles(false);
		set1.setCircleColor(Color.parseColor("#02A8F3"));
		set1.setCircleRadius(3.6f);
		set1.setDrawCircleHole(false);
		set1.setDrawFilled(true);
		set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_blue));
		set1.setHighlightEnabled(true);

		ArrayList<LineDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1);

		// Labels and entries share indices, so label i belongs to entry i.
		LineData data = new LineData(xVals, dataSets);
		chartData = data;

		styleDataSet(data);

		final float finalZoomY, finalZoomX;

		// A stored X zoom of -1 means onPause has saved nothing yet. In that case the default
		// shows about seven points per screen width. For example, 30 readings give 30 / 7 = 4.29.
		if (appSettings.getLastGraphZoomLevelX() == -1) {
			finalZoomX = xVals.size() / 7f;
			finalZoomY = 1F;
		} else {
			finalZoomX = appSettings.getLastGraphZoomLevelX();
			finalZoomY = appSettings.getLastGraphZoomLevelY();
		}

		// The chart update is posted to the UI thread so it works whichever thread calls
		// onPressuresLoaded.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chartData != null) {
					renderChart(chartData);
				}

				// The chart's zoom multiplies the current scale, so resetting first makes the
				// stored or default factors absolute rather than compounding on the previous zoom.
				binding.chart.resetZoom();
				binding.chart.zoom(finalZoomX, finalZoomY, 0, 0);
				// Scrolls to the last seven points; for example, 30 readings start the view at
				// index 23.
				binding.chart.moveViewToX(xVals.size() - 7);
				binding.chart.animateX(1400, Easing.EasingOption.EaseInOutQuart);
			}
		});
	}

	/* --- Button Handlers and Injected Methods ---*/

	public void onAcceptRationaleClick(View view) {
		// Only a dismissed storage rationale leads on to the permission request.
		int permission = dismissRationale();
		if (permission != PermissionHelper.STORAGE) return;

		permissionHelper.requestStoragePermission();
	}

	public void onNeverShowRationaleClick(View view) {
		dismissRationale();
		// The stored flag makes showRationale skip the storage rationale from now on.
		appSettings.setNeverShowRationalSaveSd(true);
	}

	@Override public void setComponent(ActionRequest request) {
		// Builds the injector for this request's context and fills the @Inject fields.
		Injector.builder().actionRequest(request)
				.module(new HistoryModule(request.getContext())).build().inject(this);
	}

	@Override public ChartPresenter createLoaderConfig() {
		return presenter;
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only storage and coarse-location codes are forwarded to the helper; other codes end
		// here.
		switch (requestCode) {
			case PermissionHelper.STORAGE:
			case PermissionHelper.COARSE_LOCATION:
				permissionHelper.handleResult(grantResults, requestCode);
				break;
		}
	}

	public void onStoragePermissionResult(int requestCode) {
		switch (requestCode) {
			case PermissionHelper.STORAGE:
				// A storage grant resumes the export that needed it.
				saveChartImage();
				break;
		}
	}

	@Override public void onPermissionDenied(int requestCode) {
		int permission = dismissRationale();
		// The snackbar appears only when dismissRationale returns 0.
		if (permission == 0) showSnackbar(requestCode);
	}

	@Override public void onPermissionPermanentlyDenied(int requestCode) {
	}

	@Override public void showRationale(int rationaleType) {
		switch (rationaleType) {
			case PermissionHelper.STORAGE:
				// Respects the choice made in onNeverShowRationaleClick; other rationale types
				// show nothing.
				if (!appSettings.isNeverShowRationalSaveSd()) {
					showRationale(rationaleType, R.string.rationale_save_image_title,
							R.string.rationale_save_image_subtitle);
				}
				break;
		}
	}

	@Override public void showSnackbar(int rationaleType) {
		switch (rationaleType) {
			case PermissionHelper.STORAGE:
				super.showSnackbar(R.string.snackbar_save_image);
				break;
			case PermissionHelper.COARSE_LOCATION:
				super.showSnackbar(R.string.snackbar_access_location);
				break;
		}
	}

	@Override public void onLocationGranted() {
		// The ad view is shown only when consent allows ad requests.
		if (consentManager.canRequestAds()) {
            super.showAdView();
		}
	}

	public void setSelectedRange(int selectedHours) {
		this.selectedHours = selectedHours;

		// Without a loader, only the field changes and no reload is requested.
		if (loader != null) {
			((ChartRangeHandler)loader).setRange(selectedHours, null);
		}
	}

	/* --- Helper Methods ---*/

	public final void styleDataSet(ChartData data) {
		// Styles the value labels, which onPressuresLoaded hides per data set with
		// setDrawValues(false).
		data.setValueTypeface(typeface);
		data.setValueTextSize(8f);
		data.setValueTextColor(Color.WHITE);
	}

	public final void renderChart(LineData chartData) {
		// The marker is bound to the chart so its popup stays inside the chart bounds.
		MarkerView mv = new MarkerView(this, R.layout.custom_marker_view);
		mv.setChartView(binding.chart); // For bounds control
		binding.chart.setMarkerView(mv);

		binding.chart.setData(chartData);

		// The statistics queries run on the database executor, and only the resulting text is
		// posted back to the UI thread.
		AppDatabase.databaseWriteExecutor.execute(() -> {
			Thread.currentThread().getName();

			// Math.round yields a whole number, so 1013.6 shows as 1014. The format receives the
			// maximum first and then the minimum.
			float maxPressure = Math.round((double) statistics.getMaxPressure(selectedHours));
			float minPressure = Math.round((double) statistics.getMinPressure(selectedHours));

			runOnUiThread(() -> {
				if (binding.minMaxText != null) {
					binding.minMaxText.setText(String.format(getString(R.string.max_min_pressure),
							"" + maxPressure, "" + minPressure));
				}
			});

		});
	}

	/**
	 * Spinner positions 0–8 map to 3, 6, 12, 24, 48, 96, 168, 336 and 720 hours, and must follow
	 * the order of R.array.chart_ranges. Any other position leaves hours at 0. Position 4, for
	 * example, gives 48 hours.
	 */
	@Override public void onItemSelected(AdapterView<?> adapterView, View view,
										 int i, long l) {
		adapterView.getItemAtPosition(i).toString();
		int hours = 0;

		switch (i) {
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

		// Persisted so that populateRangeSpinner restores the same position next time.
		appSettings.setLastGraphDays(hours);

		setSelectedRange(hours);

	}

	@Override public void onNothingSelected(AdapterView<?> adapterView) {
	}

	public void saveChartImage() {
		// Keeps the screen on during export; onActivityResult clears the flag when the picker is
		// cancelled.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		barometerUtils.startExportPicker(this, statistics);
	}

	public final void exportChart() {
		// The export menu goes straight to the picker without asking for storage permission here.
		saveChartImage();
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Only an OK result carrying data and a usable URI with the picker's request code starts
		// the CSV export.
		if (resultCode == Activity.RESULT_OK && resultData != null) {
			Uri uri = resultData.getData();
			// 100 is the request code of the export picker
			if (uri != null && uri.toString().length() > 1 && requestCode == 100) {
				// the export clears keep-screen-on when it ends
				barometerUtils.exportCsvToUri(this, uri);
				return;
			}
		}
		// No export runs (the picker was cancelled): the screen may sleep again.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public final void configureChart(LineChart chart) {
		chart.setExtraBottomOffset(5f);
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(false);
		// Scaling works only along the time axis, because vertical scaling and pinch zoom are off.
		chart.setPinchZoom(false);
		chart.setScaleXEnabled(true);
		chart.setScaleYEnabled(false);

		// Assigned here so that styleDataSet and both axes use the same face.
		typeface = Typeface.DEFAULT;

		chart.setDescription("");    // Hide the description
		chart.setNoDataTextDescription(getString(R.string.chart_empty_desc)); // If no data is suplied

		chart.setTouchEnabled(true);
		chart.setDrawGridBackground(false);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setPinchZoom(false);

		//retrieve legend instance
		Legend legend = chart.getLegend();

		// modify the legend
		legend.setTextColor(Color.WHITE);

		YAxis leftAxis = chart.getAxisLeft();
		// Resets the left axis before styling it, so only the settings below apply.
		leftAxis.reset();
		leftAxis.setTypeface(typeface);
		leftAxis.setTextSize(8f);
		leftAxis.setTextColor(Color.WHITE);

		XAxis xAxis = chart.getXAxis();
		xAxis.setTypeface(typeface);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextSize(8f);
		xAxis.setTextColor(Color.WHITE);

		YAxis rightAxis = chart.getAxisRight();
		// Only the left axis shows pressure values.
		rightAxis.setEnabled(false);

	}

	public final void populateRangeSpinner() {

		// The listener is attached before setSelection so that the restored position reaches
		// onItemSelected.
		binding.rangeSpinner.setOnItemSelectedListener(this);

		String[] ranges = getResources().getStringArray(R.array.chart_ranges);
		List<String> categories = new ArrayList<>();

		for (int i = 0; i < ranges.length; i++) {
			categories.add(ranges[i]);
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, categories);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		binding.rangeSpinner.setAdapter(dataAdapter);

		// The inverse of the table in onItemSelected: stored hours map back to a position, for
		// example 168 gives 6. A stored value of 3, or one not in the table, falls back to
		// position 0.
		int graphDaysPosition = 0;
		int storedDays = appSettings.getLastGraphDays();

		switch (storedDays) {
			case 6:
				graphDaysPosition = 1;
				break;
			case 12:
				graphDaysPosition = 2;
				break;
			case 24:
				graphDaysPosition = 3;
				break;
			case 48:
				graphDaysPosition = 4;
				break;
			case 96:
				graphDaysPosition = 5;
				break;
			case 168:
				graphDaysPosition = 6;
				break;
			case 336:
				graphDaysPosition = 7;
				break;
			case 720:
				graphDaysPosition = 8;
				break;
		}
		binding.rangeSpinner.setSelection(graphDaysPosition);
	}

	/**
	 * The frame and the children hidden by hideProgressSpinner become visible again.
	 */
	@Override public void showProgressSpinner() {
		this.runOnUiThread(new Runnable() {
			@Override public void run() {
				// Makes the frame visible first, then each child that hideProgressSpinner made
				// GONE.
				progressSpinner.setVisibility(View.VISIBLE);
				for (int i = 0; i < progressSpinner.getChildCount(); i++) {
					progressSpinner.getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override public void hideProgressSpinner() {
		this.runOnUiThread(new Runnable() {
			@Override public void run() {
				// Only the children are hidden; the frame itself keeps its visibility, and each
				// child is redrawn through postInvalidate.
				for (int i = 0; i < progressSpinner.getChildCount(); i++) {
					View child = progressSpinner.getChildAt(i);
					child.setVisibility(View.GONE);
					child.postInvalidate();
				}
			}
		});
	}

}
