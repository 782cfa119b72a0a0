/*
 * No-op dialog click listener; the CommandPickerPopup passed in is not stored.
 */
package app.popup;

import android.content.DialogInterface;

class NeutralDialogListener implements DialogInterface.OnClickListener {

    NeutralDialogListener(CommandPickerPopup popup){

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
