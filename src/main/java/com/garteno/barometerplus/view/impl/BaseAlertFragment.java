package com.garteno.barometerplus.view.impl;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garteno.barometerplus.App;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.ActionRequest;
import app.core.ChartPresenter;
import app.core.PresenterLoader;
import app.core.RangeSelectionListener;

/**
 * Fragment counterpart of BaseActivity's presenter handling. The presenter can arrive before or
 * after the start callback, and presenterPending makes sure it is attached exactly once.
 */
public abstract class BaseAlertFragment<P extends RangeSelectionListener, V> extends DialogFragment implements LoaderManager.LoaderCallbacks {
    private final AtomicBoolean presenterPending = new AtomicBoolean(false);
    private P presenter;
    private boolean needsAttach;
    /**
     * A new presenter has been created by the loader, and should be attached when the
     * fragment is started.
     * @param presenter the new presenter
     */
    @Override public final void onLoadFinished(Loader loader, Object presenter) {
        this.presenter = (P) presenter;
        if (presenterPending.compareAndSet(true, false)) {
            attachPresenter();
        }
    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsAttach = true;
        // The view is bound during creation, before the loader is started.
        bindView(((App) getActivity().getApplication()).getComponent());
    }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start the presenter loader right away
        Loader loader = getLoaderManager().initLoader(0, null, this);
        loader.startLoading();
    }
    @Override public void onStart() {
        super.onStart();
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
        presenter.attachView(this);
        // true only on the first attach after creation.
        presenter.onViewStart(needsAttach);
        needsAttach = false;
    }
    @Override public void onStop() {
        // The presenter is stopped and detached before super; one still awaited is no longer
        // attached on arrival, but at the next start.
        presenterPending.set(false);
        if (presenter != null) {
            presenter.onViewStop();
            presenter.detachView();
        }
        super.onStop();
    }
    @Override public final PresenterLoader onCreateLoader(int id, Bundle args) {
        return new PresenterLoader(getActivity(), createPresenter());
    }
    @Override public final void onLoaderReset(Loader loader) {
        presenter = null;
    }
    protected abstract ChartPresenter createPresenter();
    protected abstract void bindView(ActionRequest view);
}
