package app.popup;

import android.content.DialogInterface;

/**
 * Dialog button handler that takes no action of its own on click.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

    CancelDialogListener(CommandPickerPopup popup) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
