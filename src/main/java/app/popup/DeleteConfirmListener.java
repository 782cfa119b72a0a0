/*
 * Sends the delete request once the user confirms, passing the click listener's novel id and the
 * comment id as strings. It keeps index so DeleteResponseCallback can remove that row afterwards.
 */
package app.popup;

import app.dialog.ConfirmDialog;

class DeleteConfirmListener extends ConfirmDialog.ConfirmCallback {
    final CommentListHandler commentListener;
    final int index;
    final int commentId;

    DeleteConfirmListener(CommentListHandler commentListener, int commentId, int index) {
        super();
        this.commentListener = commentListener;
        this.commentId = commentId;
        this.index = index;
    }

    @Override
    public void onConfirm() {
        String novelId = String.valueOf(commentListener.clickListener.novel.novelId);
        commentListener.clickListener.menu.activity.presenter.deleteComment(novelId, String.valueOf(commentId), new DeleteResponseCallback(this));
    }
}
