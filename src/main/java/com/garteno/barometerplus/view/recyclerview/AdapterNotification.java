/*
 * Lists alert rules in AlertActivity. Each row shows an icon, a title, a description and an on/off
 * switch. Rules of type 0 show fixed weather-change texts. Rules of type 1 show their own title
 * and message and can be opened or deleted. Toggling a switch changes the rule in place and passes
 * it back to AlertActivity to be saved. The activity must first be set with setAlertActivity. The
 * enabled flag decides whether rows respond at all. Every holder records the title's default
 * colours in one field shared by the adapter, so rows can switch between red and normal.
 */
package com.garteno.barometerplus.view.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.impl.AlertActivity;

import java.util.ArrayList;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import app.core.AlertRule;

/**
 * AdapterNotification is the adapter class for the RecyclerView in the AlertActivity.
 * Use this class to display the list of alerts.
 */
public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.AlertViewHolder> {
    /**
     * The caller's list, used as is. The row type and every bound value are read from it at bind
     * time.
     */
    public ArrayList<AlertRule> notifications;
    public Context context;
    public AlertActivity alertActivity;
    /**
     * Set by each new holder from its freshly inflated title, before any red is applied. It is
     * used to restore the title colour when a rule is off or the adapter is disabled.
     */
    public ColorStateList defaultTextColors;

    /**
     * enabled toggles whether items of this adapter are interactive.
     */
    public boolean enabled = true;

    /**
     * Constructor
     */
    public AdapterNotification(Context context, ArrayList<AlertRule> notifications) {
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only rule types 0 and 1 get a holder, and both use the same row layout.
        if (viewType == 0 || viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.notification_item_view, viewGroup, false);
            return new AlertViewHolder(v);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the rule's own type, so onCreateViewHolder and onBindViewHolder can
        // choose by rule kind.
        return notifications.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final AlertViewHolder holder, int position) {
        final AlertRule item = notifications.get(position);

        // Reads the type of the holder rather than of the item. For holders created here, the two
        // are the same.
        final int type = holder.getItemViewType();
        if (type == 0 || type == 1) {
            if (context != null) {
                holder.alertIconIv.setImageDrawable(new IconicsDrawable(context)
                        .icon(FontAwesome.Icon.faw_compass)
                        .color(Color.WHITE)
                        .sizeDp(24));
                // Replaces the compass set just above with the rule's own icon, white at 24dp.
                holder.alertIconIv.setImageDrawable(new IconicsDrawable(context, item.getIcon())
                        .sizeDp(24).color(Color.WHITE));
            }
            // Kind 0 is the main weather change notification
            holder.alertTitle.setText(item.getType() == 0 ?
                    context.getString(R.string.title_weather_change) :
                    item.getTitle());
            // Type 0 uses a fixed description string; any other type shows the rule's message.
            holder.alertDesc.setText(item.getType() == 0 ?
                    context.getString(R.string.content_weather_change) :
                    item.getMessage());
            // The old listener is removed before setChecked. Otherwise restoring the state of a
            // recycled holder would fire the previous row's listener, change that rule and save
            // it.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.isEnabled());
            // The title is red only when the rule is on and the adapter is enabled. For example,
            // an enabled rule in a disabled adapter keeps the default colour.
            if (item.isEnabled() && enabled) {
                holder.alertTitle.setTextColor(Color.RED);
            } else {
                holder.alertTitle.setTextColor(defaultTextColors);
            }
            // These states are applied only at bind time. After enabled changes, rows must be
            // rebound for them to update, though the listeners below read enabled live.
            holder.checkBox.setEnabled(enabled);
            holder.rootView.setFocusable(enabled);
            holder.rootView.setEnabled(enabled);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // While disabled, a toggle is ignored: the rule is not changed and not saved.
                    if (!enabled) return;

                    if (isChecked) {
                        // The rule in the list is changed directly. Without an activity set, this
                        // change stays in memory and is not saved.
                        item.setEnabled(true);
                        holder.alertTitle.setTextColor(Color.RED);
                    } else {
                        item.setEnabled(false);
                        holder.alertTitle.setTextColor(defaultTextColors);
                    }
                    if (alertActivity != null) {
                        alertActivity.saveRule(item);
                    }
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!enabled) return false;

                    // Only type-1 rules can be deleted. Type 0, the weather-change rule, is never
                    // passed on.
                    if (alertActivity != null && item.getType() == 1) {
                        // Uses the holder's current adapter position, not the bind-time position,
                        // so the index stays right after rows above it are removed.
                        alertActivity.confirmDelete(holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press, for any rule type while enabled.
                    return true;
                }
            });

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while disabled. Only type-1 rules open for editing.
                    if (!enabled) return;

                    if (alertActivity != null && item.getType() == 1) {
                        alertActivity.openRule(item);
                    }
                }
            });
        }
    }

    /**
     * Set the AlertActivity for callbacks
     */
    public void setAlertActivity(AlertActivity alertActivity) {
        // Needed for saving, deleting and opening rules. Until it is set, those actions are
        // skipped.
        this.alertActivity = alertActivity;
    }

    @Override
    public int getItemCount() {
        // Has no null check, so the adapter needs a non-null list.
        return notifications.size();
    }

    /**
     * AlertViewHolder contains the view for a list item
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.alert_icon_iv)
        public ImageView alertIconIv;
        @BindView(R.id.alert_title)
        public TextView alertTitle;
        @BindView(R.id.alert_desc)
        public TextView alertDesc;
        @BindView(R.id.alert_enable_sw)
        public Switch checkBox;
        /**
         * The whole row view, which the adapter gives click and long-click listeners.
         */
        public View rootView;

        /**
         * Constructor
         */
        public AlertViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Fills the four annotated fields through the matching ViewBinding class. This must
            // happen before the next lines use alertTitle.
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
            // Writes the shared adapter field from this holder's title, so later rows use the
            // colours of the most recently created holder.
            defaultTextColors = alertTitle.getTextColors();
        }
    }
}
