/*
 * Shares the exported file when the result dialog's share button is pressed, by passing the
 * ResultDialog's URI to BarometerUtils.shareExport, then closes the dialog.
 */
package app.core;

import android.content.DialogInterface;

public class ShareClickListener implements DialogInterface.OnClickListener {
    public final ResultDialog resultDialog;

    public ShareClickListener(ResultDialog resultDialog) {
        this.resultDialog = resultDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        resultDialog.barometerUtils.shareExport(resultDialog.uri);
        dialog.dismiss();
    }
}
