/*
 * Inflates the main layout with no parent and looks up the gauge view and the pressure and
 * altitude texts once. The caller must put getRoot() on screen itself, since inflate does not
 * attach it.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.BaroView;

/** View binding of R.layout.activity_main (written by hand: the fields MainActivity reads). */
public final class ActivityMainBinding {

    public final View root;
    public final BaroView baroView;
    public final TextView pressureText;
    public final TextView altitudeText;

    private ActivityMainBinding(View root) {
        this.root = root;
        // findViewById gives null for an id the layout lacks, so each of these fields is null if
        // its view is missing.
        this.baroView = root.findViewById(R.id.baro_view);
        this.pressureText = root.findViewById(R.id.pressure_text);
        this.altitudeText = root.findViewById(R.id.altitude_text);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return root;
    }
}
