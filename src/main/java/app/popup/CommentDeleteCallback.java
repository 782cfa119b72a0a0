package app.popup;

import app.novel.api.NovelApi;

/**
 * Gives the raw response of the fetch started by CommentListHandler.onDelete to showUserProfile.
 */
class CommentDeleteCallback extends NovelApi.ResultCallback {
    final CommentListHandler commentListener;

    CommentDeleteCallback(CommentListHandler commentListener) {
        super();
        this.commentListener = commentListener;
    }

    @Override
    public void onResponse(String json) {
        commentListener.clickListener.menu.activity.showUserProfile(json);
    }
}
