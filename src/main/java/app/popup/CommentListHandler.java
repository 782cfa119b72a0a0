/*
 * Handles what the user does in the comment list dialog: closing it, deleting a comment after a
 * confirm, opening a commenter's profile, and opening the write-comment dialog. Dialogs are shown
 * and found again by tag through the activity's fragment manager. Later steps run in
 * DeleteConfirmListener, CommentDeleteCallback and WriteCommentListener, which reach the activity
 * back through this handler.
 */
package app.popup;

import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;

class CommentListHandler implements CommentListView.CommentListListener {
    final CommentListClickListener clickListener;
    final CommentListView commentList;

    CommentListHandler(CommentListClickListener clickListener, CommentListView commentList) {
        this.clickListener = clickListener;
        this.commentList = commentList;
    }

    @Override
    public void onClose() {
        // The tag is the one CommentListClickListener shows the list under. A null result means
        // the list is already gone, so nothing happens.
        FullScreenDialogFragment prev = (FullScreenDialogFragment) clickListener.menu.activity.getSupportFragmentManager().findFragmentByTag("page_comment_list");
        if(prev != null)
            prev.dismiss();
    }

    @Override
    public void onDeleteComment(int index, final int commentId) {
        ConfirmDialog dialog = new ConfirmDialog(clickListener.menu.activity, "", true,
                "コメントを削除しますか？");
        dialog.setCallback(new DeleteConfirmListener(this, commentId, index));
        dialog.show();
    }

    @Override
    public void onProfileClick(int userId) {
        clickListener.menu.activity.presenter.fetchAuthorNovelsById(clickListener.menu.activity, userId, new CommentDeleteCallback(this));
    }

    @Override
    public void onWriteComment() {
        EditMenuPopup writePopup = new EditMenuPopup(clickListener.menu.activity);

        WriteCommentListener writeListener = new WriteCommentListener(this, writePopup);

        writePopup.binding.setViewModel(writeListener);
        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        // Touching outside does not close the write dialog. WriteCommentListener.onSubmit closes
        // it by its tag instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(writePopup);
        dialog.show(clickListener.menu.activity.getSupportFragmentManager(), "page_write_comment");
    }
}
