/*
 * After the delete prompt is confirmed, clears the picked thumbnail and URI of the item at the
 * listener's position but leaves usesThumbnail true, so getView keeps reading the now-empty
 * thumbnail instead of the stored image; it then redraws the grid.
 */
package app.popup;

import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.data.ImageContent;

class DeleteConfirmCallback extends ConfirmDialog.ConfirmCallback {
    final DeleteClickListener listener;

    DeleteConfirmCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        final ImageContent item = this.listener.adapter.getItem(this.listener.position);
        if (item == null) {
            return;
        }
        item.thumbnail = null;
        item.uri = null;
        item.usesThumbnail = true;
        this.listener.adapter.notifyDataSetChanged();
    }
}
