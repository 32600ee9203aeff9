/*
 * Fills AlertActivity's toolbar, alert list and notification check box from the activity's view
 * tree, and clears them again in unbind. A lookup throws with the field's name in its message when
 * an id is missing or the view has another type. unbind throws if it has already run.
 */
package com.garteno.barometerplus.view.impl;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;

import butterknife.internal.Utils;

/**
 * Binds the views of AlertActivity.
 */
public final class AlertActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; it serves as the marker that the bindings are gone.
   */
  public AlertActivity target;

  public AlertActivity_ViewBinding(AlertActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.enableNotiCk = Utils.findRequiredViewAsType(source, R.id.enableNotiCk, "field 'enableNotiCk'", CheckBox.class);
  }

  @Override
  public void unbind() {
    AlertActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.enableNotiCk = null;
  }
}
