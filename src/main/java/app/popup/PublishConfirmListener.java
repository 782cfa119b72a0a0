/*
 * Runs when the update confirm is accepted. It sends the click listener's publishType and the tag
 * ids gathered by PublishDialogListener to fetchSearchTags, with no result callback.
 */
package app.popup;

import java.util.List;

import app.dialog.ConfirmDialog;
import app.novel.api.NovelApi;

class PublishConfirmListener extends ConfirmDialog.ConfirmCallback {
    final PublishDialogListener dialogListener;
    final NovelApi api;
    final List ids;

    PublishConfirmListener(PublishDialogListener dialogListener, NovelApi api, List ids) {
        super();
        this.dialogListener = dialogListener;
        this.api = api;
        this.ids = ids;
    }

    @Override
    public void onConfirm() {
        api.fetchSearchTags(dialogListener.clickListener.publishType, ids, null);
    }
}
