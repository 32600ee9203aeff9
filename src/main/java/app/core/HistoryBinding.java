/*
 * Looks up the history screen's toolbar and list once after inflating its layout, so the activity
 * reaches them through fields.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garteno.barometerplus.R;

/** View binding of R.layout.history, the history list screen (HistoryActivity). */
public final class HistoryBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;

    private HistoryBinding(View rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    public static HistoryBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the root gets no parent layout params until the caller
        // attaches it.
        return new HistoryBinding(inflater.inflate(R.layout.history, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
