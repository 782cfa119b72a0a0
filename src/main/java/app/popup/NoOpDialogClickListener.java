package app.popup;

import android.content.DialogInterface;

/**
 * Dialog button listener that ignores the click; the AlertDialog button still dismisses the dialog
 * by default.
 */
class NoOpDialogClickListener implements android.content.DialogInterface.OnClickListener {
    NoOpDialogClickListener(CommandPickerPopup owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
    }
}
