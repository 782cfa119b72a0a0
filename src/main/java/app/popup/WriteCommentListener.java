/*
 * Serves as the view model of the write-comment popup. It posts non-empty text through the
 * presenter and closes the write dialog when CommentLoadCallback calls onSubmit after the comment
 * list is reloaded.
 */
package app.popup;

import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;

class WriteCommentListener implements TextInputPopup.TextInputListener {
    final CommentListHandler commentListener;
    final EditMenuPopup writePopup;

    WriteCommentListener(CommentListHandler commentListener, EditMenuPopup writePopup) {
        this.commentListener = commentListener;
        this.writePopup = writePopup;
    }

    @Override
    public void onSubmit() {
        // The tag matches the one CommentListHandler.onWriteComment uses to show the write dialog.
        FullScreenDialogFragment prev = (FullScreenDialogFragment) commentListener.clickListener.menu.activity.getSupportFragmentManager().findFragmentByTag("page_write_comment");
        if(prev != null)
            prev.dismiss();
    }

    @Override
    public void onDismiss() {
        // Dismissing the text input brings the popup back to its edit menu.
        writePopup.showEditMenu();
    }

    @Override
    public void onResult(int _unusedTypeId, String commentText) {
        // Only null or empty text is rejected, with a message. Text of only spaces is posted. The
        // write dialog stays open until the response is handled.
        if (commentText != null && !commentText.isEmpty()) {
            commentListener.clickListener.menu.activity.presenter.postComment(commentText, new CommentLoadCallback(this));
        } else {
            new ConfirmDialog(commentListener.clickListener.menu.activity, "", false, "コメントを入力してください").show();
        }
    }
}
