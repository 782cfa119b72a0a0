/*
 * Confirmation callback for deleting one comment. On confirm it sends the delete request for the
 * current novel, and the row is removed only when the response arrives.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.ConfirmDialog;

class CommentDeleteListener extends ConfirmDialog.ConfirmCallback {
    final CommentActionListener outer;
    final int commentId;
    final int position;

    CommentDeleteListener(CommentActionListener outer, int commentId, int position) {
        this.outer = outer;
        this.commentId = commentId;
        this.position = position;
    }

    @Override
    public void onConfirm() {
        // コメントを削除するWEB APIを呼び出す
        // 削除完了後に一覧から取り除く
        NovelDetailActivity current = this.outer.activity;
        // The id is sent as its decimal string, so 42 becomes "42".
        current.presenter.deleteComment(current.novelId, String.valueOf(commentId), new CommentDeleteCallback(this));
    }
}
