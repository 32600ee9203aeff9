package com.garteno.barometerplus.view.impl;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garteno.barometerplus.App;

import java.util.concurrent.atomic.AtomicBoolean;

import o.AppComponent;
import o.Presenter;
import o.PresenterFactory;
import o.PresenterLoader;
import o.u1d44;
import o.u2b5;

/**
 * Fragment counterpart of BaseActivity's presenter handling. The presenter can arrive before or
 * after the start callback, and presenterPending makes sure it is attached exactly once.
 */
public abstract class BaseAlertFragment<P extends Presenter<V>, V> extends DialogFragment implements u2b5.iF {
    private final AtomicBoolean presenterPending = new AtomicBoolean(false);
    private P presenter;
    private boolean needsAttach;
    /**
     * A new presenter has been created by the loader, and should be attached when the
     * fragment is started.
     * @param presenter the new presenter
     */
    @Override public final void setPresenter(Object presenter) {
        this.presenter = (P) presenter;
        if (presenterPending.compareAndSet(true, false)) {
            attachPresenter();
        }
    }
    @Override public void ˊ(Bundle savedInstanceState) {
        super.ˊ(savedInstanceState);
        needsAttach = true;
        // The view is bound during creation, before the loader is started.
        bindView(((App) ι().getApplication()).appComponent);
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
        // Attach a presenter when this fragment starts
        if (presenter == null) {
            // Deferred until setPresenter delivers it.
            presenterPending.set(true);
        } else {
            attachPresenter();
        }
    }
    private void attachPresenter() {
        assert (presenter != null);
        presenter.onViewAttached(this);
        // true only on the first attach after creation.
        presenter.onStart(needsAttach);
        needsAttach = false;
    }
    @Override public void ʻ() {
        // The presenter is stopped and detached before super.
        if (presenter != null) {
            presenter.onStop();
            presenter.onViewDetached();
        }
        super.ʻ();
    }
    @Override public final PresenterLoader createLoader() {
        return new PresenterLoader<>(ι(), createPresenter());
    }
    @Override public final void releasePresenter() {
        presenter = null;
    }
    protected abstract PresenterFactory<P> createPresenter();
    protected abstract void bindView(AppComponent view);
}
