package app.popup;

import app.list.adapter.CommentAdapter;

/**
 * Forwards comment row actions to the owner's view model, and drops them while that view model is
 * null.
 */
class ScrollPickerForwarder implements CommentAdapter.CommentActionListener {

    final CommentListView owner;

    ScrollPickerForwarder(CommentListView listView) {
        owner = listView;
    }

    @Override
    public void onProfileClick(int position) {
        // コメントのクリックイベントをリスナーに通知
        if (owner.binding.getViewModel() != null) {
            owner.binding.getViewModel().onDelete(position);
        }
    }

    @Override
    public void onDeleteComment(int position, int id) {
        // コメントのクリックイベントをリスナーに通知
        if (owner.binding.getViewModel() != null) {
            owner.binding.getViewModel().onLike(position, id);
        }
    }
}
