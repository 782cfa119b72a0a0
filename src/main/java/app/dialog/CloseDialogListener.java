/*
 * Button handler with an empty onClick; pressing it only lets AlertDialog close the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

    final AppDialog dialog;

    CloseDialogListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
