/*
 * Carries a message id and the purchase lists from showRestoreMessage until the main thread runs
 * it, then shows a dialog whose 購入再確認 button restores with those same lists.
 */
package jp.co.draredex.novelchan.activity;

import java.util.List;

import app.dialog.ConfirmDialog;

// ShowMessageRunnable：Runnable - 显示带「購入再確認」按钮的对话框
class ShowMessageRunnable implements Runnable {

    final NovelHomeActivity activity;
    final int messageId;
    /**
     * Both lists are held by reference, so restorePurchases sees them as they are when the user
     * confirms.
     */
    final List purchases;
    final List records;

    ShowMessageRunnable(
            NovelHomeActivity activity,
            int messageId,
            List purchases,
            List records) {
        this.activity = activity;
        this.messageId = messageId;
        this.purchases = purchases;
        this.records = records;
    }

    @Override
    public void run() {
        // 弹出确认对话框
        ConfirmDialog dialog = new ConfirmDialog(
                activity,
                "", false,
                activity.getString(messageId));
        dialog.setButtonTexts("購入再確認", null);
        dialog.setCallback(new RestoreCallback(this));
        dialog.show();
    }
}
