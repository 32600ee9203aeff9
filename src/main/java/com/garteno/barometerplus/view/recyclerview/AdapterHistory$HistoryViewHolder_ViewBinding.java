/*
 * Fills a history row holder's icon, date, pressure and unit views from the row's view by resource
 * id, and nulls them in unbind. A lookup throws with the field name when an id is missing or has
 * another type. unbind throws if it has already run.
 */
package com.garteno.barometerplus.view.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;

import butterknife.internal.Utils;

/**
 * ButterKnife.bind in HistoryViewHolder finds this class by appending _ViewBinding to the holder's
 * binary class name, which is why the name contains the $ separator.
 */
public class AdapterHistory$HistoryViewHolder_ViewBinding implements Unbinder {
  public AdapterHistory.HistoryViewHolder target;

  public AdapterHistory$HistoryViewHolder_ViewBinding(AdapterHistory.HistoryViewHolder target,
      View source) {
    this.target = target;

    // These four ids must exist in the row layout that AdapterHistory inflates, or creating a
    // holder throws.
    target.icon = Utils.findRequiredViewAsType(source, R.id.list_image, "field 'icon'", ImageView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'dateView'", TextView.class);
    target.pressureView = Utils.findRequiredViewAsType(source, R.id.tvPressure, "field 'pressureView'", TextView.class);
    target.unitView = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'unitView'", TextView.class);
  }

  @Override
  public void unbind() {
    AdapterHistory.HistoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.dateView = null;
    target.pressureView = null;
    target.unitView = null;
  }
}
