/*
 * Connects AddAlertFragment's view fields to the views of an inflated layout, and later lets go of
 * them. The constructor finds each view by its resource id inside the source view, casts it to the
 * field's type and stores it on the fragment. unbind sets those same fields back to null. The
 * constructor must run before the fragment reads any bound field, and each binding can be unbound
 * only once.
 */
package com.garteno.barometerplus.view.impl;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;

import butterknife.internal.Utils;

/**
 * Binds the views of AddAlertFragment.
 */
public final class AddAlertFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  public AddAlertFragment target;

  public AddAlertFragment_ViewBinding(AddAlertFragment target, View source) {
    this.target = target;

    // Each lookup searches the source view's hierarchy by id. If the id is absent or the view has
    // another type, ButterKnife throws with the quoted field description in its message, so a
    // layout lacking any of these ids cannot be bound.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.conditionSpinner1 = Utils.findRequiredViewAsType(source, R.id.condition_1_spinner, "field 'conditionSpinner1'", Spinner.class);
    target.condition2Spinner1 = Utils.findRequiredViewAsType(source, R.id.condition_2_spinner1, "field 'condition2Spinner1'", Spinner.class);
    target.condition2Spinner2 = Utils.findRequiredViewAsType(source, R.id.condition_2_spinner2, "field 'condition2Spinner2'", Spinner.class);
    target.ringtoneSpinner = Utils.findRequiredViewAsType(source, R.id.ringtone_spinner, "field 'ringtoneSpinner'", Spinner.class);
    target.pressureUnit1 = Utils.findRequiredViewAsType(source, R.id.pressure_unit_1, "field 'pressureUnit1'", TextView.class);
    target.pressureUnit2 = Utils.findRequiredViewAsType(source, R.id.pressure_unit_2, "field 'pressureUnit2'", TextView.class);
    target.pressureUnit3 = Utils.findRequiredViewAsType(source, R.id.pressure_unit_3, "field 'pressureUnit3'", TextView.class);
    target.inLast = Utils.findRequiredViewAsType(source, R.id.in_last, "field 'inLast'", TextView.class);
    target.timeUnit = Utils.findRequiredViewAsType(source, R.id.timeUnit, "field 'timeUnit'", TextView.class);
    target.alertValue = Utils.findRequiredViewAsType(source, R.id.alert_value, "field 'alertValue'", EditText.class);
    target.alertPeriod = Utils.findRequiredViewAsType(source, R.id.alert_period, "field 'alertPeriod'", EditText.class);
    target.pressureValue1 = Utils.findRequiredViewAsType(source, R.id.pressure_value_1, "field 'pressureValue1'", EditText.class);
    target.pressureValue2 = Utils.findRequiredViewAsType(source, R.id.pressure_value_2, "field 'pressureValue2'", EditText.class);
    target.titleEditText = Utils.findRequiredViewAsType(source, R.id.title_edit_text, "field 'titleEditText'", EditText.class);
    target.contentEditText = Utils.findRequiredViewAsType(source, R.id.content_edit_text, "field 'contentEditText'", EditText.class);
    target.vibrateCb = Utils.findRequiredViewAsType(source, R.id.vibrate_cb, "field 'vibrateCb'", CheckBox.class);
    target.alertValueLayout = Utils.findRequiredViewAsType(source, R.id.alert_value_layout, "field 'alertValueLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddAlertFragment target = this.target;
    // A second call finds target already null and throws, so each constructor call pairs with at
    // most one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be released while the fragment object itself stays alive.
    // Any fragment code that reads these fields after this point sees null.
    target.toolbar = null;
    target.conditionSpinner1 = null;
    target.condition2Spinner1 = null;
    target.condition2Spinner2 = null;
    target.ringtoneSpinner = null;
    target.pressureUnit1 = null;
    target.pressureUnit2 = null;
    target.pressureUnit3 = null;
    target.inLast = null;
    target.timeUnit = null;
    target.alertValue = null;
    target.alertPeriod = null;
    target.pressureValue1 = null;
    target.pressureValue2 = null;
    target.titleEditText = null;
    target.contentEditText = null;
    target.vibrateCb = null;
    target.alertValueLayout = null;
  }
}
