/*
 * Marks the next presenter attach as the first, then starts a u1d44 presenter loader for this
 * fragment with three fixed field values before calling its ˎ method; another callback records the
 * start in startedFlag.
 */
package com.garteno.barometerplus.view.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.concurrent.atomic.AtomicBoolean;

import o.Presenter;
import o.u1d44;
import o.u2b5;

public abstract class BaseFragment<P extends Presenter<V>, V> extends Fragment implements u2b5.iF<P> {
    private final AtomicBoolean startedFlag = new AtomicBoolean(false);
    private boolean needsAttach;
    @Override public void ˊ(Bundle savedInstanceState) {
        super.ˊ(savedInstanceState);
        needsAttach = true;
        ι().getApplication();
    }
    @Override public void ˋ(Bundle savedInstanceState) {
        super.ˋ(savedInstanceState);
        // Start the presenter loader right away
        u1d44 loader = ˈ().ˊ(this);
        loader.ˋ = true;
        loader.ˊ = false;
        loader.ˎ = false;
        loader.ˎ();
    }
    @Override public void ˊॱ() {
        super.ˊॱ();
        startedFlag.set(true);
    }
    @Override public void ʻ() {
        super.ʻ();
    }
}
