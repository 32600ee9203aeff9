/*
 * A start either attaches the presenter directly or leaves attachPending set for onLoadFinished. A
 * stop undoes both paths, so a presenter arriving after onStop is stored but not attached until
 * the next onStart. P must implement RangeSelectionListener, since every lifecycle call casts to
 * it.
 */
package app.core;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garteno.barometerplus.App;

/**
 * Dialog fragment counterpart of BaseActivity's presenter handling: injects itself from the app
 * component in onCreate, gets its presenter P from loader 0 (a PresenterLoader over
 * getPresenterFactory()) and binds it from onStart to onStop. The presenter can arrive before or after
 * onStart; it is attached once either way. The banner, if any, is loaded once the view exists.
 */
public abstract class BaseMvpFragment<P, V> extends DialogFragment
        implements LoaderManager.LoaderCallbacks<RangeSelectionListener> {

    public P presenter;

    /** True from onCreate until the first attach, which is passed to onViewStart. */
    public boolean firstStart;

    /** Set by onStart while the presenter has not arrived; the arrival then attaches it. onStop clears it. */
    public boolean attachPending;

    public abstract ChartPresenter getPresenterFactory();

    public abstract void inject(ActionRequest request);

    /** Loads the fragment's banner; none by default. */
    public void loadAd() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstStart = true;
        // inject runs before initLoader, so whatever it sets is in place when the loader manager
        // calls onCreateLoader and, through it, getPresenterFactory.
        inject(((App) requireActivity().getApplication()).getComponent());
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter == null) {
            attachPending = true;
        } else {
            attachPresenter();
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            ((RangeSelectionListener) presenter).onViewStop();
            ((RangeSelectionListener) presenter).detachView();
        }
        // Clearing the flag keeps a presenter delivered while stopped from being attached to a
        // stopped fragment.
        attachPending = false;
        super.onStop();
    }

    public final void attachPresenter() {
        RangeSelectionListener listener = (RangeSelectionListener) presenter;
        listener.attachView(this);
        listener.onViewStart(firstStart);
        // Only the first attach after onCreate reports true; later starts report false, which
        // ChartRangeHandler uses to load only once.
        firstStart = false;
    }

    @NonNull
    @Override
    public Loader<RangeSelectionListener> onCreateLoader(int id, Bundle args) {
        return new PresenterLoader(requireContext(), getPresenterFactory());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader<RangeSelectionListener> loader, RangeSelectionListener data) {
        // The cast to P is unchecked, so a presenter of the wrong type passes here and fails only
        // where it is used as P.
        presenter = (P) data;
        if (attachPending) {
            attachPending = false;
            attachPresenter();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<RangeSelectionListener> loader) {
        // After a reset, the next onStart finds no presenter and waits for a new delivery.
        presenter = null;
    }
}
