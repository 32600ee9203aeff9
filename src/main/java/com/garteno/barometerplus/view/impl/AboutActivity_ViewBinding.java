package com.garteno.barometerplus.view.impl;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;

import butterknife.internal.Utils;

public final class AboutActivity_ViewBinding implements Unbinder {
    public AboutActivity target;

    /**
     * Each lookup is required. A missing id or a wrong view type makes findRequiredViewAsType
     * throw, and the field name appears in the message.
     */
    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mVersionCode = Utils.findRequiredViewAsType(source, R.id.softwareVersionInfo, "field 'mVersionCode'", TextView.class);
        target.mSensorInfor = Utils.findRequiredViewAsType(source, R.id.hardware_info, "field 'mSensorInfor'", TextView.class);
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind throws, because target is cleared below before the fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mVersionCode = null;
        target.mSensorInfor = null;
    }
}
