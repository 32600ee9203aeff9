/*
 * Builds a saved place's detail dialog. It reads the place and the other places from the
 * arguments, and converts altitude and radius to feet and miles, or metres and kilometres,
 * according to the altimeter setting. It then appends the other place with the shortest distance.
 */
package app.core;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garteno.barometerplus.App;
import com.garteno.barometerplus.R;

import java.util.ArrayList;

/**
 * A saved place's detail dialog: its code, position, altitude and radius in the chosen unit, and
 * the nearest of the other saved places. Arguments: "PLACE_DATA" (the Place2) and "PLACE_OTHERS"
 * (the other places); without arguments it shows an empty dialog.
 */
public class PlaceFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setPositiveButton(android.R.string.ok, null);
        Bundle args = getArguments();
        Place2 place = args != null ? (Place2) args.getSerializable("PLACE_DATA") : null;
        if (place == null) {
            return builder.create();
        }
        // Altimeter unit "0" means feet, which also switches distances to miles.
        boolean feet = "0".equals(((App) requireActivity().getApplication()).getAppSettings().getAltimeterUnits());
        String altitudeUnit = getString(feet ? R.string.feet : R.string.m);
        String distanceUnit = getString(feet ? R.string.place_unit_mi : R.string.place_unit_km);
        // Metres per displayed distance unit. For example, a 5000 m radius shows as 5000 /
        // 1609.344 ≈ 3.11 mi, or 5000 / 1000 = 5 km.
        double perUnit = feet ? 1609.344 : 1000;

        StringBuilder text = new StringBuilder()
                .append(getString(R.string.place_detail_code, place.getCode())).append('\n')
                .append(getString(R.string.place_detail_position, place.getLatitude(), place.getLongitude())).append('\n')
                .append(getString(R.string.place_detail_altitude,
                        feet ? BarometerUtils.metersToFeet(place.getAltitude()) : place.getAltitude(), altitudeUnit)).append('\n')
                .append(getString(R.string.place_detail_range, place.getRange() / perUnit, distanceUnit));

        ArrayList others = args.getParcelableArrayList("PLACE_OTHERS");
        Place2 nearest = null;
        // Starting at the largest float makes the first place compared always become the nearest.
        // The one-element array is reused for every distanceBetween call.
        float nearestMeters = Float.MAX_VALUE;
        float[] result = new float[1];
        if (others != null) {
            for (Object o : others) {
                Place2 other = (Place2) o;
                Location.distanceBetween(place.getLatitude(), place.getLongitude(),
                        other.getLatitude(), other.getLongitude(), result);
                // The comparison is strictly smaller, so of two places at the same distance the
                // earlier one in the list is kept.
                if (result[0] < nearestMeters) {
                    nearestMeters = result[0];
                    nearest = other;
                }
            }
        }
        // A null or empty list of other places leaves out the nearest-place line.
        if (nearest != null) {
            text.append('\n').append(getString(R.string.place_detail_nearest, nearest.getName(),
                    nearestMeters / perUnit, distanceUnit));
        }
        return builder.setTitle(place.getName()).setMessage(text).create();
    }
}
