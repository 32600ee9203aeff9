/*
 * Inflates the places screen without attaching it and finds its toolbar, the my-area toggle and
 * the places RecyclerView once. The toggle is typed CompoundButton, so either a switch or a
 * checkbox in the layout fits the field.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garteno.barometerplus.R;

/** View binding of R.layout.activity_area (written by hand: the fields AreaActivity reads). */
public final class AreaBinding {

    public final View root;
    public final Toolbar toolbar;
    public final CompoundButton myAreaToggle;
    public final RecyclerView placesList;

    private AreaBinding(View root) {
        this.root = root;
        this.toolbar = root.findViewById(R.id.toolbar);
        this.myAreaToggle = root.findViewById(R.id.my_area_toggle);
        this.placesList = root.findViewById(R.id.places_list);
    }

    public static AreaBinding inflate(LayoutInflater inflater) {
        return new AreaBinding(inflater.inflate(R.layout.activity_area, null, false));
    }

    public View getRoot() {
        return root;
    }
}
