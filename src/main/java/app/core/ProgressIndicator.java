/*
 * Shows at most one indeterminate progress dialog for the whole app, through a static field. Both
 * show and hide post to the main looper, so they take effect in the order they were called, and
 * show first dismisses any dialog still open.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The spinner a screen shows while LocationFetcher looks up the nearest airport. show and hide may
 * be called from any thread; the dialog is handled on the main thread.
 */
public class ProgressIndicator {
    public static ProgressDialog dialog;

    public static void show(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            dismiss();
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.show();
        });
    }

    public static void hide() {
        new Handler(Looper.getMainLooper()).post(ProgressIndicator::dismiss);
    }

    static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
