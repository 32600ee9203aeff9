/*
 * Closes the export result dialog when its OK button is pressed, using the dialog passed to
 * onClick.
 */
package app.core;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    public final ResultDialog resultDialog;

    public DismissListener(ResultDialog resultDialog) {
        this.resultDialog = resultDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
