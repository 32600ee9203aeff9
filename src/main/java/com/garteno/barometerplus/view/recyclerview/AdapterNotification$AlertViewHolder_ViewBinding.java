/*
 * Fills an alert row holder's icon, title, description and on/off switch from the row's view by
 * resource id, and nulls them in unbind. A lookup throws with the field name if an id is missing
 * or the view has another type. A second unbind throws.
 */
package com.garteno.barometerplus.view.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;

import butterknife.internal.Utils;

/**
 * ButterKnife.bind inside AlertViewHolder finds this class by its binary name: the holder's name
 * plus _ViewBinding.
 */
public class AdapterNotification$AlertViewHolder_ViewBinding implements Unbinder {
  public AdapterNotification.AlertViewHolder target;

  public AdapterNotification$AlertViewHolder_ViewBinding(AdapterNotification.AlertViewHolder target,
                                                          View source) {
    this.target = target;

    target.alertIconIv = Utils.findRequiredViewAsType(source, R.id.alert_icon_iv, "field 'alertIconIv'", ImageView.class);
    target.alertTitle = Utils.findRequiredViewAsType(source, R.id.alert_title, "field 'alertTitle'", TextView.class);
    target.alertDesc = Utils.findRequiredViewAsType(source, R.id.alert_desc, "field 'alertDesc'", TextView.class);
    // The field is named checkBox but is bound as a Switch from alert_enable_sw.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.alert_enable_sw, "field 'checkBox'", Switch.class);
  }

  @Override
  public void unbind() {
    AdapterNotification.AlertViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertIconIv = null;
    target.alertTitle = null;
    target.alertDesc = null;
    target.checkBox = null;
  }
}
