/*
 * Button handler for AppDialog's type-2 confirmation; it keeps the AppDialog, and its onClick body
 * is empty.
 */
package app.dialog;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final AppDialog dialog;

    ConfirmDeleteListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


    }

}
