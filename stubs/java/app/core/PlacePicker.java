// Stand-in for the place picker library as the app carries it (a picker in the manner of PING Place
// Picker, with keys set on a builder and the chosen place handed back through a callback; its other
// pieces sit in app.core too: PlacesModule.kt, PlacePhotoViewModel.kt, PlaceConfirmBinding.java).
// The picker screen lists the places that the Places SDK stand-in finds near the device's last known
// location; tapping one hands it to the callback and closes the screen. Only what AreaActivity calls.
// Its screen must be registered in the manifest as app.core.PlacePicker$PickerActivity.
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlacePicker {

    static final String EXTRA_CLIENT_ID = "app.core.PlacePicker.client_id";
    static final String EXTRA_API_KEY = "app.core.PlacePicker.api_key";
    static final double SEARCH_RADIUS_METERS = 100_000;
    static final int MAX_PLACES = 20;

    /** The callback of the last built picker, dropped when its screen closes. */
    private static Callback pending;

    private PlacePicker() {
    }

    public interface Callback {
        void onPlaceSelected(Place place, LatLng coords);
    }

    public static final class Builder {
        private String clientId;
        private String apiKey;
        private Callback callback;

        /** The Places SDK key. */
        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /** The Maps key. */
        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /** The intent that opens the picker screen; the choice goes to the callback. */
        public Intent buildIntent(Activity activity) {
            pending = callback;
            return new Intent(activity, PickerActivity.class)
                    .putExtra(EXTRA_CLIENT_ID, clientId)
                    .putExtra(EXTRA_API_KEY, apiKey);
        }
    }

    /** The picker screen: nearby places in a list, tap one to choose it. */
    public static class PickerActivity extends Activity {

        private final List<Place> places = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Places.initialize(getApplicationContext(), getIntent().getStringExtra(EXTRA_CLIENT_ID));
            PlacesClient client = Places.createClient(this);

            TextView header = new TextView(this);
            int pad = Math.round(16 * getResources().getDisplayMetrics().density);
            header.setPadding(pad, pad, pad, pad);
            List<String> rows = new ArrayList<>();
            Location here = lastKnownLocation();
            if (here == null) {
                header.setText("Location unknown: no places to offer");
            } else {
                LatLng center = new LatLng(here.getLatitude(), here.getLongitude());
                places.addAll(client.findNearby(center, SEARCH_RADIUS_METERS, MAX_PLACES));
                header.setText(places.isEmpty()
                        ? String.format(Locale.ROOT, "No places near %.4f, %.4f", center.latitude, center.longitude)
                        : String.format(Locale.ROOT, "Places near %.4f, %.4f", center.latitude, center.longitude));
                for (Place p : places) {
                    rows.add(p.getName() + "\n" + p.getAddress() + String.format(Locale.ROOT, " (%.1f km)",
                            PlacesClient.distance(center, p.getLatLng()) / 1000));
                }
            }

            ListView list = new ListView(this);
            list.setId(android.R.id.list);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener((parent, view, position, id) -> choose(places.get(position)));

            Button cancel = new Button(this);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(v -> {
                setResult(RESULT_CANCELED);
                finish();
            });

            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(header);
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            root.addView(cancel);
            setContentView(root);
        }

        private void choose(Place place) {
            Callback callback = pending;
            if (callback != null) callback.onPlaceSelected(place, place.getLatLng());
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            if (isFinishing()) pending = null;
        }

        /** The newest fix any provider holds; null without one or without location permission. */
        private Location lastKnownLocation() {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (manager == null) return null;
            for (String provider : manager.getAllProviders()) {
                try {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for this provider, or it is gone
                }
            }
            return best;
        }
    }
}
