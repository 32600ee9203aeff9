/*
 * Shows and edits the user's list of saved places. The loader hands a list to onPlacesLoaded,
 * which stores it in places and rebuilds placesAdapter on the UI thread. Adding a place goes from
 * the FAB (with a two-place limit for unlicensed users) to the place picker and then
 * onPlaceSelected, which builds a unique four-character code, looks up the elevation, and calls
 * savePlace. savePlace writes to HistoryDatabase and reloads the loader, which delivers the list
 * again. The activity also asks for background location when the my-area setting is on and that
 * permission is missing.
 */
package com.garteno.barometerplus.view.impl;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garteno.barometerplus.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import app.core.ActionRequest;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import app.core.AppSettings;
import app.core.AreaBinding;
import app.core.AreaInjector;
import app.core.BarometerUtils;
import app.core.BaseActivity;
import app.core.ChartPresenter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.core.content.ContextCompat;
import app.core.ElevationResponse;
import app.core.ElevationResult;
import app.core.HistoryDatabase;
import app.core.IMainView;
import javax.inject.Inject;
import com.google.gson.Gson;
import com.android.volley.toolbox.JsonObjectRequest;
import app.core.NetworkQueue;
import androidx.core.app.ActivityCompat;
import app.core.Place2;
import app.core.PlaceFragment;
import app.core.PlaceNameUtils;
import app.core.PlacePicker;
import app.core.PlacesAdapter;
import app.core.PlacesLoader;
import app.core.PlacesDataModule;
import com.android.volley.DefaultRetryPolicy;
import com.google.android.gms.ads.AdView;
import app.core.StringDecoder;
import org.apache.commons.text.WordUtils;
import androidx.core.text.HtmlCompat;

import org.json.JSONException;
import org.json.JSONObject;

public final class AreaActivity extends BaseActivity implements IMainView, PlacePicker.Callback {

    // ** Variables and objects
    public FrameLayout progressSpinner = null;
    /**
     * Raw list of Place2 items set by onPlacesLoaded; the delete dialog and the FAB limit check
     * both read it, so it must be loaded before either is used.
     */
    public ArrayList places;
    public PlacesAdapter placesAdapter;
    public FloatingActionButton fab;
    public AdView bannerAdView;
    /**
     * Altitude in meters taken from the widget's pressure extra in onCreate; it stays 0 unless
     * that extra is at least 280, and fetchElevation uses it as a lower bound for a place's
     * altitude.
     */
    public float widgetAltitude = 0;

    public AreaBinding binding;

    /**
     * Filled by the injector that setComponent builds; createLoaderConfig returns it.
     */
    @Inject
    ChartPresenter presenter;
    @Inject
    AppSettings appSettings;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with code 10001, whatever the request code, reloads the places, which ends in
        // onPlacesLoaded and a new adapter.
        if (resultCode == 10001) {
            if (loader != null) ((PlacesLoader) loader).reload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getWindow().getDecorView();
        super.onCreate(savedInstanceState);
        binding = AreaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.area_menu);

        // Setup progress spinner
        progressSpinner = findViewById(R.id.progress_spinner);
        setupToolbar();
        setupRecyclerView();
        binding.myAreaToggle.setChecked(appSettings.isMyArea());

        // My area toggle
        binding.myAreaToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The adapter is refreshed because the list depends on the my-area setting. The
                // rationale appears only when turning the toggle on and background location (which
                // exists from Android 10 on) is not granted. Turning it off never prompts.
                appSettings.setMyArea(isChecked);
                placesAdapter.notifyDataSetChanged();

                // Check if "Allow all the time" is set
                if (isChecked && Build.VERSION.SDK_INT >= 29 && ContextCompat.checkSelfPermission(AreaActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showBackgroundLocationRationale();
                }
            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Check places limit
                if (places.size() >= 2 && (!appSettings.isPlatinumEdition() && !appSettings.isLicensed())) {
                    showPurchaseDialog();
                } else {
                    launchPlacePicker();
                }
            }
        });
        setupScrollListener();
        // The OK action has an empty handler; it only gives the snackbar a button that closes it.
        Snackbar.make(findViewById(android.R.id.content), this.getText(R.string.hint_long_press_to_delete), Snackbar.LENGTH_LONG).setAction(getText(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).setActionTextColor(getResources().getColor(android.R.color.white)).show();

        // Show background permission rationale if needed
        if (appSettings.isMyArea() && Build.VERSION.SDK_INT >= 29 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showBackgroundLocationRationale();
        }

        // Check if received a call from switch to MyArea widget
        Intent i = getIntent();

        // Only an intent whose action equals the widget update string reads the pressure extra; a
        // normal launch leaves widgetAltitude at 0.
        if (i != null && i.getAction() != null && i.getAction().equals(getString(R.string.update_widget_intent))) {
            // A missing extra defaults to 0, below 280, and is not converted. The converted value
            // is kept in widgetAltitude and later acts as a floor for the fetched elevation.
            float p = i.getFloatExtra(".widget.BaroWidgetService.pressure", 0);
            if (p >= 280) {
                widgetAltitude = BarometerUtils.getAltitudeMeters(p, appSettings);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAdView != null) bannerAdView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdView != null) bannerAdView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Responding on background permission
        if (requestCode == 10002) {
            // permissions and grantResults are read in pairs by index, and only the background
            // location entry is acted on.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];

                if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // A denied background location opens this app's system details screen, where
                    // the user can change the location access by hand.
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // Redirect user to app settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) bannerAdView.resume();
    }

    @Override
    public ChartPresenter createLoaderConfig() {
        return presenter;
    }

    // Place picker callback
    @Override
    public void onPlaceSelected(Place place, LatLng coords) {

        // Make a request for place elevation
        if (place != null && place.getLatLng() != null) {
            // The last constructor argument depends on the altimeter units: for "0" it is the
            // value parsed from "3 mi", otherwise 5000. The id starts at 0 here.
            Place2 detailPlace = new Place2(0, place.getName(), place.getLatLng().latitude, place.getLatLng().longitude, appSettings.getAltimeterUnits().equals("0") ? BarometerUtils.parseDistanceToMeters("3 mi") : 5000);
            // The code is checked against the adapter's current places, so it must be built before
            // the new place is saved and the list reloaded.
            detailPlace.setCode(buildPlaceCode(place, placesAdapter.getPlaces()));
            fetchElevation(detailPlace);
            showProgress();
        }
    }

    @Override
    public void setComponent(ActionRequest pRequest) {
        // Builds the injector from the given request and a places module backed by the history
        // database, then fills the @Inject fields presenter and appSettings.
        AreaInjector.builder().actionRequest(pRequest).placesModule(new PlacesDataModule(HistoryDatabase.getInstance(this))).build().inject(this);
    }

    /**
     * Replaces the adapter instead of changing the old one. It runs on the UI thread because
     * onPlacesLoaded and the delete dialog may call it from different threads, and it reads the
     * current places list when the runnable runs.
     */
    private void initPlacesList() {

        // Init adapter
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placesAdapter = new PlacesAdapter(AreaActivity.this, places);
                placesAdapter.setActivity(AreaActivity.this);
                placesAdapter.setUnits(appSettings.getAltimeterUnits());
                binding.placesList.setAdapter(placesAdapter);
                binding.placesList.invalidate();
            }
        });
    }

    @Override
    public void hideProgress() {

        // Hides the spinner frame and each of its child views. It is posted to the UI thread so
        // that savePlace can call it from a network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressSpinner.setVisibility(View.GONE);
                for(int c = 0; c < progressSpinner.getChildCount(); c++){
                    View v = progressSpinner.getChildAt(c);
                    v.setVisibility(View.GONE);
                    v.postInvalidate();
                }
            }
        });
    }

    // Long press on place item
    public boolean showDeletePlaceDialog(final int position) {

        // Always returns true after showing the dialog. The place is read by position only when OK
        // is pressed, so the list must not change while the dialog is open.
        AlertDialog.Builder builder = new AlertDialog.Builder(AreaActivity.this);
        builder.setTitle(R.string.place_delete_tile);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                Place2 place = (Place2) places.get(position);

                // Delete place by Id
                if (place.getId() >= 0) {
                    // Only places with an id of 0 or more are deleted. For a negative id, OK does
                    // nothing, and the list and database stay the same.
                    if (loader != null) ((PlacesLoader) loader).deletePlace(place.getId());

                    // Remove item from the collection to refresh recycler view
                    places.remove(position);
                    // The row is removed from places in memory and the adapter is rebuilt right
                    // away, without waiting for a reload.
                    initPlacesList();
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
        return true;
    }

    @Override
    public void hideAds() {
        LinearLayout adView = findViewById(R.id.admobView);
        if (adView != null) adView.setVisibility(View.GONE);
    }

    @Override
    public void onPlacesLoaded(ArrayList places) {
        // The passed list becomes the shared places field that the FAB limit check and the delete
        // dialog use.
        this.places = places;
        initPlacesList();
    }

    /**
     * Shows an explanation with HTML formatting. Accept asks for coarse, fine and background
     * location together under request code 10002, which onRequestPermissionsResult checks. Deny
     * only closes the dialog.
     */
    public final void showBackgroundLocationRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AreaActivity.this);
        builder.setTitle(R.string.area_bg_location_title);
        builder.setMessage(HtmlCompat.fromHtml(getString(R.string.area_bg_location_desc), Html.FROM_HTML_MODE_COMPACT));
        builder.setPositiveButton(R.string.accept, (dialog, which) -> {

            // Check Android version (Android 10+ only, where background location exists)
            if (Build.VERSION.SDK_INT >= 29) {
                // The check is repeated inside the listener, so the request is only made on API 29
                // or higher even if the dialog is shown elsewhere.
                ActivityCompat.requestPermissions(AreaActivity.this, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        },
                        10002);
            }
        });
        builder.setNegativeButton(R.string.deny, null);
        builder.show();
    }

    // ** Fetch place elevation from the web service
    public void fetchElevation(final Place2 place) {

        if (place == null) return;

        // The latitude and longitude are joined by "%2C", the URL-encoded comma, between two
        // strings from StringDecoder.
        String restUrl = StringDecoder.getTextF() + place.getLatitude() + "%2C" + place.getLongitude() + "&key=" + StringDecoder.getTextH();

        Request jsObjRequest = new JsonObjectRequest(Request.Method.GET, restUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);
            }

            public void parseResponse(JSONObject obj) {

                // Parse JSON response
                if (obj.length() > 0) {
                    try {
                        // Every outcome of a non-empty response saves the place: a non-"OK"
                        // status, missing or empty results, and a JSON error all call savePlace
                        // without setting an altitude. An empty response object saves nothing.
                        if (obj.getString("status").equalsIgnoreCase("OK")) {
                            ElevationResponse locationData = new Gson().fromJson(obj.toString(), ElevationResponse.class);

                            if (locationData != null && locationData.getResults() != null && !locationData.getResults().isEmpty()) {
                                // Only the first result is used. For example, with widgetAltitude
                                // 120 and an elevation of 95.4, the stored altitude is 120. With
                                // widgetAltitude 0 it is 95.4.
                                ElevationResult result = locationData.getResults().get(0);

                                // Use elevation or widget altitude, whichever is bigger
                                place.setAltitude(Math.max(widgetAltitude, result.getElevation()));
                                savePlace(place);
                            } else {
                                savePlace(place);
                            }
                        } else {
                            savePlace(place);
                        }
                    } catch (JSONException e) {
                        // Parsing failed, save place without elevation
                        savePlace(place);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failed, save place without elevation
                savePlace(place);
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                1.0f));
        // The request goes through the shared NetworkQueue, and both the success and error
        // listeners end in savePlace, which hides the spinner that onPlaceSelected showed.
        NetworkQueue.getInstance(this).add(jsObjRequest);
    }

    /**
     * Makes a four-character code from the cleaned, diacritic-free, upper-case name. For example,
     * "Paris" becomes "PARIS" and then "PARI". If "PARI" is already used, the code falls back to
     * the initial "P" padded to "P000", "P001" and so on.
     */
    public String buildPlaceCode(Place place, List places) {

        String originalName = PlaceNameUtils.clean(place.getName());
        String code = BarometerUtils.removeVietnameseDiacritics(originalName).toUpperCase();

        if (PlaceNameUtils.isNotBlank(code)) {
            // A name with four or more space-separated words uses the first four of its initials.
            // For example, "New York City Hall" gives "NYCH", which is then made unique.
            if (code.split(" ").length >= 4) {
                return ensureUniqueCode(WordUtils.initials(code).substring(0,4), places, 4);
            }

            // Shorter names lose their spaces first, so "San Jose" becomes "SANJOSE" and then
            // "SANJ".
            code = code.replace(" ", "");

            if (code.length() >= 4) {
                code = code.substring(0,4);
            } else {
                // A name under four letters takes the first four characters of the place's id when
                // the id is long enough. Otherwise it keeps the short name, which then goes to the
                // padding branch below. For example, "NY" gives "N" and then "N000".
                if (place.getId() != null && place.getId().length() >= 4) {
                    code = place.getId().substring(0,4);
                }
            }

            // Checking code uniqueness
            if (code.length() == 4) {
                // A four-character code found among the existing places is replaced by the
                // initials of that code. The initials are usually shorter than four, so
                // ensureUniqueCode pads them with zeros.
                for (int i = 0; i < places.size(); i++) {

                    if (code.equals(((Place2) places.get(i)).getCode())) {
                        return ensureUniqueCode(WordUtils.initials(code), places, 4);
                    }
                }
                return code;
            } else {
                // A blank cleaned name takes the else branch below and starts from "B", which
                // ensureUniqueCode pads to "B000", "B001" and so on.
                return ensureUniqueCode(WordUtils.initials(code), places, 4);
            }
        } else {
            // Return mandatory code "B"
            return ensureUniqueCode("B", places, 4);
        }
    }

    /**
     * Returns code unchanged if it has at least codeLength characters and is unused. Otherwise it
     * tries suffixes 0, 1, 2 and so on until isCodeUnique accepts one.
     */
    public String ensureUniqueCode(String code, List places, int codeLength) {

        // Check if the code already reaches the codeLength
        if (code.length() >= codeLength) {
            if (isCodeUnique(code, places)) {
                return code;
            } else {
                // If it's not unique, add a one-digit numeric suffix
                int suffix = 0;
                while (true) {
                    // Codes that are already long enough get an unpadded suffix: "NYCH" becomes
                    // "NYCH0", then "NYCH1", then "NYCH10" after "NYCH9".
                    String candidateCode = code + String.format("%0" + 1 + "d", suffix);
                    if (isCodeUnique(candidateCode, places)) {
                        return candidateCode;
                    }
                    suffix++;
                }
            }
        } else {
            // If the code is shorter than the codeLength, add numeric suffix immediately
            int suffixLength = codeLength - code.length();
            int suffix = 0;
            while (true) {
                // Short codes are zero-padded up to codeLength. For example, "B" with codeLength 4
                // gives a width of 3 and tries "B000", then "B001".
                String candidateCode = code + String.format("%0" + suffixLength + "d", suffix);
                if (isCodeUnique(candidateCode, places)) {
                    return candidateCode;
                }
                suffix++;
            }
        }
    }

    /**
     * Compares by exact string equality against each place's code and returns false on the first
     * match.
     */
    public final boolean isCodeUnique(String code, List places) {
        for (Object place : places) {
            if (((Place2) place).getCode().equals(code)) {
                return false; // Code is not unique
            }
        }
        return true; // Code is unique
    }

    // ** Open Place fragment for the given place
    public void openPlaceFragment(Place2 place) {
        showPlaceFragment(place);
    }

    @Override
    public void showProgress() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressSpinner.setVisibility(View.VISIBLE);
                for(int c = 0; c < progressSpinner.getChildCount(); c++){
                    View v = progressSpinner.getChildAt(c);
                    v.setVisibility(View.VISIBLE);
                    v.postInvalidate();
                }
            }
        });
    }

    // Store new place and refresh list
    public final void savePlace(final Place2 place) {

        // Try to store place details in local DB
        HistoryDatabase.getInstance(this).insertPlace(place);
        // The insert happens before the reload, so the reloaded list and adapter include the new
        // place.
        if (loader != null)  ((PlacesLoader) loader).reload();
        hideProgress();
    }

    public final void launchPlacePicker() {
        PlacePicker.Builder builder = new PlacePicker.Builder();
        builder.setClientId(StringDecoder.getTextD()).setApiKey(StringDecoder.getTextH()).setCallback(this);

        try {
            // The picker returns through the PlacePicker callback onPlaceSelected. If starting it
            // throws, the failure is ignored and no place is added.
            startActivityForResult(builder.buildIntent(this), 109);
        } catch (Exception e) {
            // Place picker cannot be started
        }
    }

    // Over the free limit of places: offer the purchase instead of the picker
    public void showPurchaseDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(AreaActivity.this);
        dialog.setTitle(R.string.purchase_unlimited_places_name);
        dialog.setMessage(R.string.purchase_unlimited_places_des);
        dialog.setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss());
        dialog.setNeutralButton(R.string.purchase, (d, which) -> {
            startActivity(new Intent(AreaActivity.this, RemoveAdsActivity.class));
            d.dismiss();
        });
        dialog.show();
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        try {
            binding.toolbar.setTitle(R.string.area_menu);
            getSupportActionBar().setDisplayOptions(14);
        } catch (Exception e) {
            // Display error
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        // The layout manager is kept in a field and its orientation is passed to the divider, so
        // the dividers follow the list direction.
        binding.placesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        binding.placesList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                layoutManager.getOrientation());
        binding.placesList.addItemDecoration(dividerItemDecoration);
    }

    public LinearLayoutManager layoutManager;

    public final void showPlaceFragment(Place2 place) {

        // Any open place dialog is removed, and the pending transaction is run right away, so the
        // tag is free before the new dialog is shown under the same tag.
        Fragment prev = getSupportFragmentManager().
                findFragmentByTag("PLACE_FRAGMENT");
        if (prev != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(prev);
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
        PlaceFragment fragment = new PlaceFragment();
        Bundle b = new Bundle();

        if (place != null) {
            b.putSerializable("PLACE_DATA", place);
            // The selected place is taken out of the list returned by the adapter's getPlaces, and
            // the rest are passed as PLACE_OTHERS. With a null place the fragment gets no
            // arguments.
            ArrayList ps = placesAdapter.getPlaces();
            int idx = ps.indexOf(place);

            if (idx != -1 && idx < ps.size()) {
                ps.remove(idx);
            }
            b.putParcelableArrayList("PLACE_OTHERS", ps);
            fragment.setArguments(b);
        }

        // show commits a fragment transaction, which throws IllegalStateException once the
        // activity state is saved. In that case the dialog is just not shown.
        try {
            fragment.show(getSupportFragmentManager(),
                    "PLACE_FRAGMENT");
        } catch (IllegalStateException e) {
            // Place fragment cannot be opened
        }
    }

    // Create scroll listener to show/hide FAB
    private void setupScrollListener() {
        binding.placesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy above 0) hides the FAB, and any other scroll, including dy of
                // 0, shows it.
                if (dy > 0) {
                    fab.hide();
                } else {
                    fab.show();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


}
