/*
 * Shows a list of pressure readings in a RecyclerView. Each row is a card with the reading's date
 * and time, its formatted pressure, the unit label and a white compass icon. The adapter keeps the
 * list it is given, rather than a copy of its own. It reports long presses to the caller as a row
 * position. Row holders get their views filled by ButterKnife through the matching binding class.
 */
package com.garteno.barometerplus.view.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garteno.barometerplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import app.core.BarometerUtils;
import app.core.PressureReading;

/**
 * AdapterHistory is the adapter for the RecyclerView that lists pressure records.
 */
public class AdapterHistory extends RecyclerView.Adapter<AdapterHistory.HistoryViewHolder> {
    /**
     * The caller's list, used directly. The adapter reads it on every count and bind, so changes
     * to it show only after the adapter is notified.
     */
    public List<PressureReading> items;
    public Context context;
    public SimpleDateFormat dateFormat;
    /**
     * Receives the position of a long-pressed row.
     */
    public OnItemLongClickListener listener;

    /**
     * Constructor
     */
    public AdapterHistory(Context context,
                           AdapterHistory.OnItemLongClickListener listener,
                           List<PressureReading> pressureRecordList) {
        this.context = context;
        this.items = pressureRecordList;
        this.listener = listener;
        // The date format is taken once, when the adapter is built. A later change to the date
        // setting reaches the rows only through a new adapter.
        dateFormat = BarometerUtils.getDateTimeFormat(context);
    }

    @Override
    public AdapterHistory.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the card use the parent's layout
        // parameters, while RecyclerView itself adds the view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pressure_cardview, parent, false);
        return new AdapterHistory.HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterHistory.HistoryViewHolder holder, final int position) {
        PressureReading item = items.get(position);

        // The timestamp goes straight into Date, so it is milliseconds since the epoch.
        holder.dateView.setText(dateFormat.format(new Date(item.getTimestamp())));
        holder.pressureView.setText(BarometerUtils.formatPressureValue(context, item.getPressure()));
        // The unit label is fetched again for every row, so all rows show the unit setting as it
        // is at bind time.
        holder.unitView.setText(BarometerUtils.getPressureUnitLabel(context));
        holder.icon.setImageDrawable(new IconicsDrawable(context)
                .icon(FontAwesome.Icon.faw_compass)
                .color(Color.WHITE)
                .sizeDp(24));
        // A new listener replaces the old one on every bind, so a recycled holder never reports
        // the position of its earlier row.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is the one captured at bind time. If items move without a rebind,
                // the listener reports the old index.
                listener.onItemLongClick(position);
                // Returning false leaves the long press unconsumed, whatever the listener returns.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so onBindViewHolder is never called on a null
        // list.
        if (items == null || items.isEmpty()) return 0;

        return items.size();
    }

    /**
     * HistoryViewHolder show the each item in the list
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.list_image)
        public ImageView icon;
        @BindView(R.id.tvDate)
        public TextView dateView;
        @BindView(R.id.tvPressure)
        public TextView pressureView;
        @BindView(R.id.tvUnit)
        public TextView unitView;
        public View rootView;

        /**
         * Constructor
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);
            // Kept so the adapter can attach the long-press listener to the whole card.
            rootView = itemView;
            // Fills the four annotated fields from itemView through the matching ViewBinding
            // class. It throws if the row layout lacks one of their ids.
            ButterKnife.bind(this, itemView);
            // Makes the whole row clickable, so it can receive presses.
            itemView.setClickable(true);
        }
    }

    /**
     * Callers receive the adapter position of a long-pressed row. The boolean they return is not
     * used by the adapter.
     */
    public interface OnItemLongClickListener {
        /**
         * Invoked when the item is long clicked
         */
        boolean onItemLongClick(int position);
    }
}
