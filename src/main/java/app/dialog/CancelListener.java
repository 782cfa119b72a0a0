/*
 * Button handler whose onClick is empty, so a press only lets AlertDialog close the dialog.
 */
package app.dialog;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

    final AppDialog dialog;

    CancelListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
