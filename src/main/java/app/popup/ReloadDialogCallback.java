/*
 * Confirm callback that calls the owning popup activity's openOsozaiPage when the dialog is
 * confirmed.
 */
package app.popup;

import app.dialog.ConfirmDialog;

class ReloadDialogCallback extends ConfirmDialog.ConfirmCallback {

    final CommandPickerPopup owner;

    ReloadDialogCallback(CommandPickerPopup popup) {
        owner = popup;
    }

    @Override
    public void onConfirm() {
        // データをリロード
        owner.activity.openOsozaiPage();
    }
}
