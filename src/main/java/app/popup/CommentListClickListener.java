/*
 * Opens the menu activity's comments in a full-screen dialog, built from activity.comments and
 * handled by a new CommentListHandler.
 */
package app.popup;

import android.view.View;

import jp.co.draredex.novelchan.data.UserNovel;

import app.dialog.FullScreenDialogFragment;

class CommentListClickListener implements View.OnClickListener {
    final ScenePopupMenu menu;
    final UserNovel novel;

    CommentListClickListener(ScenePopupMenu menu, UserNovel novel) {
        this.menu = menu;
        this.novel = novel;
    }

    @Override
    public void onClick(View view) {
        CommentListView listView = new CommentListView(menu.activity, menu.activity.comments);

        listView.setListener(new CommentListHandler(this, listView));

        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        dialog.setContentView(listView);
        // The page_comment_list tag is how CommentListHandler and CommentLoadCallback find this
        // dialog again.
        dialog.show(menu.activity.getSupportFragmentManager(), "page_comment_list");
    }
}
