/*
 * Inflates the alert-rule list screen and finds its toolbar, the rule RecyclerView and the
 * pressure-notification checkbox once. The checkbox field is named pressureNotiSwitch but is a
 * CheckBox at enableNotiCk. getRoot() gives the view to show.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garteno.barometerplus.R;

/** View binding of R.layout.activity_alert, the alert-rule list screen. */
public final class AlertBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final RecyclerView ruleList;
    public final CheckBox pressureNotiSwitch;

    private AlertBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.ruleList = rootView.findViewById(R.id.recycler_view);
        this.pressureNotiSwitch = rootView.findViewById(R.id.enableNotiCk);
    }

    public static AlertBinding inflate(LayoutInflater inflater) {
        return new AlertBinding(inflater.inflate(R.layout.activity_alert, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
