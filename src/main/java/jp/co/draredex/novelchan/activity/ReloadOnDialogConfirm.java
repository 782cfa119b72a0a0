/*
 * Confirm callback for the not-enough-points dialog that opens the activity's billing session,
 * reaching the activity through PackPriceCallback.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.ConfirmDialog;

class ReloadOnDialogConfirm extends ConfirmDialog.ConfirmCallback {
    final PackPriceCallback callback;

    ReloadOnDialogConfirm(PackPriceCallback c) {
        callback = c;
    }

    @Override
    public void onConfirm() {
        callback.listener.handler.activity.showBillingSession();
    }
}
