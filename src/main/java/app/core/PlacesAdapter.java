/*
 * Binds saved places to RecyclerView rows and routes row taps to the owning AreaActivity. Each
 * bind fills in the code, the name and the rounded altitude in feet or metres from units, and dims
 * the row when the activity's my-area toggle is off. The click and long-click handlers it attaches
 * do nothing until setActivity has been called.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.impl.AreaActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The saved places as list rows: code, name and altitude in the chosen unit ("0" feet, else
 * metres). A tap opens the place's detail, a long press asks to delete it. The rows are dimmed
 * while "my area" is off, since the places are then not used.
 */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceHolder> {

    public final Context context;
    public final ArrayList places;
    public AreaActivity activity;
    /**
     * Defaults to "0", so rows show feet until setUnits says otherwise.
     */
    public String units = "0";

    public PlacesAdapter(Context context, ArrayList places) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount and getPlaces never see null.
        this.places = places != null ? places : new ArrayList();
    }

    public void setActivity(AreaActivity activity) {
        this.activity = activity;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /** A copy of the shown places: callers may change it without touching the list. */
    public ArrayList getPlaces() {
        return new ArrayList(places);
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceHolder(LayoutInflater.from(context).inflate(R.layout.item_place, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceHolder holder, int position) {
        Place2 place = (Place2) places.get(position);
        boolean feet = "0".equals(units);
        double altitude = feet ? BarometerUtils.metersToFeet(place.getAltitude()) : place.getAltitude();
        holder.code.setText(place.getCode());
        holder.name.setText(place.getName());
        // %.0f rounds to whole units; for example, 412.6 shows as "413 m".
        holder.altitude.setText(String.format(Locale.getDefault(), "%.0f %s", altitude,
                context.getString(feet ? R.string.feet : R.string.m)));
        // The alpha is set only here, so rows must be rebound after the toggle changes to pick up
        // the new dimming.
        holder.itemView.setAlpha(activity != null && !activity.binding.myAreaToggle.isChecked() ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> {
            if (activity != null) activity.openPlaceFragment(place);
        });
        // Reads the position at press time rather than at bind time, so it stays correct after
        // items move. With no activity set it returns false, and the press is not consumed.
        holder.itemView.setOnLongClickListener(v -> activity != null
                && activity.showDeletePlaceDialog(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public static class PlaceHolder extends RecyclerView.ViewHolder {
        final TextView code;
        final TextView name;
        final TextView altitude;

        PlaceHolder(View view) {
            super(view);
            code = view.findViewById(R.id.place_code);
            name = view.findViewById(R.id.place_name);
            altitude = view.findViewById(R.id.place_altitude);
        }
    }
}
