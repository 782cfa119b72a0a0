/*
 * Listener for the comment input popup. Empty input shows an alert. Otherwise the text is posted,
 * and CommentLoadCallback refreshes the list and then calls onSubmit to close the write dialog.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import app.popup.EditMenuPopup;
import app.popup.TextInputPopup;

class CommentWriteListener implements TextInputPopup.TextInputListener {
    final CommentActionListener outer;
    final EditMenuPopup editMenu;

    CommentWriteListener(CommentActionListener outer, EditMenuPopup editMenu) {
        this.outer = outer;
        this.editMenu = editMenu;
    }

    @Override
    public void onSubmit() {
        // The tag must match the one used in CommentActionListener.onWriteComment. If nothing is found,
        // nothing is closed.
        androidx.fragment.app.DialogFragment fragment = (FullScreenDialogFragment) this.outer.activity.getSupportFragmentManager().findFragmentByTag("page_write_comment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Shows the edit menu again when the text input is dismissed.
        editMenu.showEditMenu();
    }

    @Override
    public void onResult(int noCache, String value) {
        // Null and empty text are rejected before any request is made, but whitespace-only text is
        // still posted.
        if (value == null || value.isEmpty()) {
            new ConfirmDialog(this.outer.activity, "", false, "コメントを入力してください").show();
        } else {
            // 入力されたコメントをサーバに保存するWEB APIを呼び出す
            // 保存完了後に直上のページに戻り、表示する
            NovelDetailActivity current = this.outer.activity;
            current.presenter.postComment(value, new CommentLoadCallback(this));
        }
    }
}
