/*
 * Binds SettingActivity's toolbar from its view tree by id, and nulls it in unbind. A missing id
 * or a wrong type throws during construction, and a second unbind throws.
 */
package com.garteno.barometerplus.view.impl;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;

import butterknife.internal.Utils;

/**
 * Binds the views of SettingActivity.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  public SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
