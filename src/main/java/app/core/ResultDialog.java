/*
 * A Runnable that shows an export result as an alert on the UI thread. showDialogOnUi posts it
 * with a message, a share flag and the exported URI, and run builds the dialog on the
 * BarometerUtils activity.
 */
package app.core;

import android.app.AlertDialog;
import android.net.Uri;

import com.garteno.barometerplus.R;

public class ResultDialog implements Runnable {

    public final BarometerUtils barometerUtils;
    public final String message;
    public final boolean showShare;
    public final Uri uri;

    public ResultDialog(BarometerUtils barometerUtils, String message, boolean showShare, Uri uri) {
        this.barometerUtils = barometerUtils;
        this.message = message;
        this.showShare = showShare;
        this.uri = uri;
    }

    @Override
    public void run() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BarometerUtils.getActivity(barometerUtils));
        dialogBuilder.setTitle(R.string.export_history);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DismissListener(this));

        // The share button appears only after a successful export, and it hands the stored URI to
        // shareExport through ShareClickListener.
        if (showShare) dialogBuilder.setNeutralButton(R.string.export_share, new ShareClickListener(this));

        dialogBuilder.show();
    }
}
