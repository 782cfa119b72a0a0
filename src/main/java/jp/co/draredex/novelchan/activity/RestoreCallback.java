/*
 * Runs when the user confirms the restore dialog that ShowMessageRunnable shows, passing its
 * activity, purchases and records to restorePurchases unchanged.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.ConfirmDialog;

// RestoreCallback：ConfirmCallback.onConfirm→restorePurchases()
class RestoreCallback extends ConfirmDialog.ConfirmCallback {

    final ShowMessageRunnable owner;

    RestoreCallback(ShowMessageRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        NovelHomeActivity.restorePurchases(
                owner.activity,
                owner.purchases,
                owner.records);
    }
}
