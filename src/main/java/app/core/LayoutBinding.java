/*
 * Inflates the settings screen layout without a parent and looks up its toolbar once. getRoot
 * returns the inflated view for the caller to attach.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.garteno.barometerplus.R;

/** View binding of R.layout.activity_setting, the settings screen (SettingActivity). */
public final class LayoutBinding {
    private final View rootView;
    public final Toolbar toolbar;

    private LayoutBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
    }

    public static LayoutBinding inflate(LayoutInflater inflater) {
        return new LayoutBinding(inflater.inflate(R.layout.activity_setting, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
