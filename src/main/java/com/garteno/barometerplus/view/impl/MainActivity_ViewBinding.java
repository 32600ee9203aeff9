/*
 * Binds MainActivity's barometer view, toolbar and two text views from the activity's view tree,
 * and nulls them in unbind. Lookups throw with the field name in the message when an id is missing
 * or the view is of another type, for example if thermoView is not a BaroView.
 */
package com.garteno.barometerplus.view.impl;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.BaroView;

/**
 * Binds the views of MainActivity.
 */
public final class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The ids differ from the field names: baroView reads thermoView, altimeterText reads
    // temp_humi and pressureText reads press_ali. A layout edit must keep these ids, whatever the
    // fields are called.
    target.baroView = Utils.findRequiredViewAsType(source, R.id.thermoView, "field 'baroView'", BaroView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.altimeterText = Utils.findRequiredViewAsType(source, R.id.temp_humi, "field 'altimeterText'", TextView.class);
    target.pressureText = Utils.findRequiredViewAsType(source, R.id.press_ali, "field 'pressureText'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Guards against a second unbind, which would otherwise null fields of a target already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baroView = null;
    target.toolbar = null;
    target.altimeterText = null;
    target.pressureText = null;
  }
}
