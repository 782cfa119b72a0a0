/*
 * Runs after the delete request responds and removes the row at the position saved by
 * CommentDeleteListener from the comment list.
 */
package jp.co.draredex.novelchan.activity;

import app.novel.api.NovelApi;

class CommentDeleteCallback extends NovelApi.ResultCallback {
    final CommentDeleteListener parent;

    CommentDeleteCallback(CommentDeleteListener listener) {
        this.parent = listener;
    }

    @Override
    public void onResponse(String data) {
        this.parent.outer.commentsController.removeItem(this.parent.position);
    }
}
