/*
 * Handles the comment list's actions on the novel detail screen: closing the list dialog,
 * confirming a deletion, opening an author profile and opening the comment input popup. Deletion
 * and writing are handed to CommentDeleteListener and CommentWriteListener, which reach the
 * activity and the list controller through this object's fields. Open dialogs are found again by
 * their fragment tags.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import app.novel.api.NovelApi;
import app.popup.CommentListView;
import app.popup.EditMenuPopup;

class CommentActionListener implements CommentListView.CommentListListener {
    final NovelDetailActivity activity;
    final CommentListView commentsController;

    CommentActionListener(NovelDetailActivity act, CommentListView controller) {
        this.activity = act;
        this.commentsController = controller;
    }

    @Override
    public void onClose() {
        // コメント一覧を閉じる
        androidx.fragment.app.DialogFragment fragment =
                (FullScreenDialogFragment) this.activity.getSupportFragmentManager().findFragmentByTag("page_comment_list");
        // The fragment is null when no list dialog is showing under this tag, and then nothing is
        // dismissed.
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void onDeleteComment(int position, int index) {
        // コメント削除機能
        final ConfirmDialog dialog = new ConfirmDialog(this.activity, "", true, "このコメントを削除しますか？");
        // index becomes the comment id sent to the server, and position becomes the row removed
        // after the deletion succeeds.
        dialog.setCallback(new CommentDeleteListener(this, index, position));
        dialog.show();
    }

    @Override
    public void onProfileClick(final int userId) {
        // This assignment compiles only because NovelDetailActivity is a NovelHomeActivity, whose
        // presenter fetches the author's novels.
        NovelHomeActivity current = this.activity;
        current.presenter.fetchAuthorNovelsById(current, userId, new NovelApi.ResultCallback() {
            @Override
            public void onResponse(String data) {
                CommentActionListener.this.activity.showUserProfile(data);
            }
        });
    }

    @Override
    public void onWriteComment() {
        // コメント入力画面を表示する
        final EditMenuPopup miniMenu = new EditMenuPopup(activity);
        miniMenu.setListener(new CommentWriteListener(this, miniMenu));

        final FullScreenDialogFragment fragment = new FullScreenDialogFragment();
        fragment.setCanceledOnTouchOutside(false);
        fragment.setContentView(miniMenu);
        fragment.show(this.activity.getSupportFragmentManager(), "page_write_comment");
    }
}
