package app.core;

import android.os.IInterface;

/**
 * Binder interface for service lifecycle callbacks, an error-code callback and a result callback
 * carrying a ResponseInfoParcel.
 */
public interface ServiceCallbacks extends IInterface {
    void onClose();

    void onComplete();

    void onError(int i);

    void onPause();

    void onReady();

    void onResume();

    void onResult(ResponseInfoParcel responseInfoParcel);

    void onStart();

    void onStop();
}
