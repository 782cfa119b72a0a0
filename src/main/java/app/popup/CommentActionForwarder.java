/*
 * Relays the comment adapter's profile and delete callbacks to the view model bound on its
 * CommentListView. The binding is read again at each call, so a view model set or cleared later is
 * the one used.
 */
package app.popup;

import app.list.adapter.CommentAdapter;

/**
 * Forwards comment row actions to the owner's view model, and drops them while that view model is
 * null.
 */
class CommentActionForwarder implements CommentAdapter.CommentActionListener {

    final CommentListView owner;

    CommentActionForwarder(CommentListView listView) {
        owner = listView;
    }

    @Override
    public void onProfileClick(int userId) {
        // コメントのクリックイベントをリスナーに通知
        if (owner.binding.getViewModel() != null) {
            owner.binding.getViewModel().onProfileClick(userId);
        }
    }

    @Override
    public void onDeleteComment(int position, int id) {
        // コメントのクリックイベントをリスナーに通知
        if (owner.binding.getViewModel() != null) {
            // position and id pass through unchanged.
            owner.binding.getViewModel().onDeleteComment(position, id);
        }
    }
}
