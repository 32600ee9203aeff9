/*
 * Inflates the about screen's layout without a parent and looks up its toolbar and two text views
 * once, so the activity reads them as fields; inflate() is the only way to build one.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garteno.barometerplus.R;

/** View binding of R.layout.activity_about, the about screen (AboutActivity). */
public final class AboutBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final TextView versionText;
    public final TextView summaryText;

    private AboutBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        // The field names differ from the layout ids: versionText is softwareVersionInfo and
        // summaryText is hardware_info. findViewById gives null for any id the layout lacks.
        this.versionText = rootView.findViewById(R.id.softwareVersionInfo);
        this.summaryText = rootView.findViewById(R.id.hardware_info);
    }

    public static AboutBinding inflate(LayoutInflater inflater) {
        return new AboutBinding(inflater.inflate(R.layout.activity_about, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
