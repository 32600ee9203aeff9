/*
 * Binds HistoryActivity's toolbar and record list from its view tree by resource id, and unbind
 * sets both back to null. A missing id or a wrong view type makes construction throw, and calling
 * unbind twice throws.
 */
package com.garteno.barometerplus.view.impl;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;

import butterknife.internal.Utils;

/**
 * Binds the views of HistoryActivity.
 */
public final class HistoryActivity_ViewBinding implements Unbinder {
  public HistoryActivity target;

  public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Read into a local first, so that the fields can still be cleared after the shared field has
    // been nulled.
    HistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
  }
}
