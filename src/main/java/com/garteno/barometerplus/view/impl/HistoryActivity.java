/*
 * Shows a list of stored pressure readings, lets the user delete one with a long press, and shows
 * or hides a banner when a fragment posts a result. setComponent fills the injected fields that
 * onCreate and rebuildAdapter read. onCreate builds the views, reads an optional widget pressure
 * from the launching intent and loads the reference places last. Each list handed to setReadings
 * replaces the current one and triggers rebuildAdapter, which may rewrite display pressures before
 * the adapter is attached.
 */
package com.garteno.barometerplus.view.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.recyclerview.AdapterHistory;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityModule;
import app.core.ActionRequest;
import app.core.AppSettings;
import app.core.BarometerUtils;
import app.core.BaseActivity;
import app.core.ChartPresenter;
import app.core.ChartStatistics;
import app.core.ComponentBuilder;
import app.core.HistoryBinding;
import app.core.HistoryDatabase;
import app.core.HistoryView;
import app.core.PlaceNameUtils;
import app.core.Place2;
import app.core.PressureReading;
import app.core.ReadingDeleter;

import javax.inject.Inject;

public final class HistoryActivity extends BaseActivity
  implements HistoryView, AdapterHistory.OnItemLongClickListener
{

  /**
   * List handed to the adapter; it holds the same reading objects as readings in the same order,
   * so a reading taken from readings by position can be removed from here by value.
   */
  public List displayedReadings;
  
  @Inject
  ChartPresenter controller;
  
  @Inject
  BarometerUtils appState;
  
  @Inject
  HistoryDatabase dataSource;
  
  /**
   * Stays null until onCreate finds it, and the spinner methods dereference it without a check, so
   * they must not run before onCreate.
   */
  public FrameLayout progressSpinner = null;
  
  @Inject
  ChartStatistics statistics;
  
  @Inject AppSettings prefs;
  public LinearLayoutManager layoutManager;
  
  /**
   * Mutates each reading's display pressure in place, so it runs once per loaded list (a delete
   * only drops the row). When the altimeter setting is off, displayedReadings is the same list
   * object as readings, so later removals show up in both.
   */
  private final void rebuildAdapter()
  {
    displayedReadings = readings;
    if (prefs.isAltimeterSetting())
    {
      // A fresh list is built only in altimeter mode; each reading is added in the original order
      // after its display pressure is set.
      displayedReadings = new ArrayList();
      for (int i = 0; i < readings.size(); i++)
      {
        PressureReading reading = (PressureReading)readings.get(i);
        float p = reading.getPressure();
        
        // A station-specific correction is used only when my-area is on, reference data is
        // non-empty and the place name is valid. Otherwise the sea-level conversion is used.
        // referenceData must already be loaded by onCreate when my-area is on.
        if ((prefs.isMyArea()) && referenceData.size() > 0 && PlaceNameUtils.isValidStationId(reading.getPlaceName())) {
          Place2 refPlace = BarometerUtils.findStationById(reading.getPlaceName(), referenceData);
          if (refPlace != null) {
            // The station's altitude and the stored airport temperature drive the correction, and
            // the double result is narrowed to float.
            reading.setDisplayPressure((float) BarometerUtils.adjustPressureForTemperature(refPlace.getAltitude(), p, prefs.getAirportTemp()));
          }
          else
          {
            reading.setDisplayPressure(BarometerUtils.getSeaLevelPressure(reading.getPressure(), prefs));
          }
        }
        else
        {
          reading.setDisplayPressure(BarometerUtils.getSeaLevelPressure(reading.getPressure(), prefs));
        }
        
        displayedReadings.add(reading);
      }
      
    }
    
    
    // The adapter is created on the calling thread but attached inside runOnUiThread, which runs
    // at once on the UI thread and is posted to it otherwise.
    adapter = new AdapterHistory(this, this, displayedReadings);
    
    runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        // Both are re-read when the runnable runs, so a missing view or adapter skips attaching
        // instead of throwing.
        if ((binding.recyclerView != null) && (adapter != null))
        {
          
            binding.recyclerView.setAdapter(adapter);
            binding.recyclerView.invalidate();
          }
        }
      });
  }
  
  
  
  public HistoryBinding binding;
  private void setupToolbar()
  {
    // The toolbar must be the support action bar before getSupportActionBar below can return it.
    setSupportActionBar(binding.toolbar);
    // Any exception while setting the title or display options is printed and swallowed, so
    // onCreate carries on with list setup.
    try
    {
      binding.toolbar.setTitle(R.string.history);
      getSupportActionBar().setDisplayOptions(14);
      
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      
      return;
    }
  }
  

  @Override
  public ChartPresenter createLoaderConfig()
  {
    // Hands the injected presenter to the base class, so it is null if setComponent has not run
    // yet.
    return controller;
  }
  
  
  
  @Override
  public void setComponent(ActionRequest actionRequest)
  {
    // Fills every @Inject field of this activity, so it must run before any of them is read.
    ComponentBuilder.builder()
      .actionRequest(actionRequest)
      .module(new ActivityModule(actionRequest.getContext()))
      .build()
      .inject(this);
  }
  
  
  public List readings;
  
  private void setupRecyclerView() {
    // Row changes never resize the list view itself, which lets RecyclerView skip relayout of its
    // parent.
    binding.recyclerView.setHasFixedSize(true);
    
    this.layoutManager = new LinearLayoutManager(this);
    binding.recyclerView.setLayoutManager(layoutManager);
    
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
    binding.recyclerView.addItemDecoration(dividerItemDecoration);
  }
  

  public AdapterHistory adapter;
  
  @Override
  public void hideProgressSpinner() {
    runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        // Only the children are hidden; the frame keeps its own visibility, which is why
        // showProgressSpinner also sets the frame visible.
        for (int i = 0; i < progressSpinner.getChildCount(); i++) {
          final View v = progressSpinner.getChildAt(i);
          v.setVisibility(View.GONE);
          v.postInvalidate();
        }
      }
    });
  }

  @Override
  public void setReadings(List readings)
  {
    // The stored list is replaced outright, and rebuildAdapter recomputes every display pressure
    // and builds a new adapter from it.
    this.readings = readings;
    rebuildAdapter();
  }
  
  

  @Override
  public void onEmpty() {}
  
  @Override
  public boolean onItemLongClick(final int position)
  {
    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    adb.setTitle(R.string.history_rem_title);
    
    adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // position is the one captured when the dialog opened and is looked up again at click time
        // in readings, not in displayedReadings.
        PressureReading reading = (PressureReading)readings.get(position);
        
        // A reading whose id is 0 is neither deleted nor removed, so its row stays and the dialog
        // simply closes.
        if (reading.getId().longValue() != 0L) {
          // With no loader the row still leaves both lists, but no delete call is made.
          if (loader != null) ((ReadingDeleter) loader).delete(reading.getId());
          readings.remove(position);
          // Removal is by value because displayedReadings may be a different list; when it is the
          // same list, the reading is already gone and this call removes nothing.
          displayedReadings.remove(reading);
          adapter.notifyDataSetChanged();
        }
      }
    });
    adb.setNegativeButton(android.R.string.cancel, null);
    adb.show();
    // Returning false reports the long click as not consumed to the adapter.
    return false;
  }
  
  @Override
  public void showProgressSpinner() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The children hidden by hideProgressSpinner are shown again with the frame.
        progressSpinner.setVisibility(View.VISIBLE);
        for (int i = 0; i < progressSpinner.getChildCount(); i++) {
          progressSpinner.getChildAt(i).setVisibility(View.VISIBLE);
        }
      }
    });
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    getWindow().getDecorView();
    super.onCreate(savedInstanceState);
    binding = HistoryBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    setTitle(R.string.history);
    this.progressSpinner = findViewById(R.id.progress_spinner);
    
    setupToolbar();
    setupRecyclerView();
    
    getSupportFragmentManager().setFragmentResultListener("requestKey", this, new FragmentResultListener()
    {
      
      // 107 shows the banner, 108 hides it
      @Override
      public void onFragmentResult(String requestKey, Bundle result)
      {
        int bundleResult = result.getInt("bundleKey");
        // Both branches need adView present, an update flagged and banner ads enabled; any other
        // result value changes nothing.
        if ((bundleResult == 107) && 
          (adView != null) && (appState.isUpdateNeeded()) && (prefs.isBannerAds())) {
          adView.setVisibility(View.VISIBLE);
        }
        
        if ((bundleResult == 108) && 
          (adView != null) && (appState.isUpdateNeeded()) && (prefs.isBannerAds())) {
          adView.setVisibility(View.GONE);
        }
      }
      
    });
    Intent intent = getIntent();
    if ((intent != null) && (intent.getAction() != null)) {
      String action = intent.getAction();
      if (action.equals(getString(R.string.update_widget_intent))) {
        // A missing extra defaults to 0, which is below 280, so no altitude is computed from it.
        float intentPressure = intent.getFloatExtra(".widget.BaroWidgetService.pressure", 0.0F);
        // For example, 1013.25 passes and yields an altitude, while a missing extra or any value
        // under 280 leaves widgetAltitude at 0.
        if (intentPressure >= 280.0F)
          widgetAltitude = BarometerUtils.getAltitudeMeters(intentPressure, prefs);
      }
    }
    referenceData = dataSource.getPlaces();
  }
  
  public float widgetAltitude = 0.0F;
  
  public ArrayList referenceData;
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    // The toolbar's home button is treated as back navigation and reported as handled.
    if (id == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
}
