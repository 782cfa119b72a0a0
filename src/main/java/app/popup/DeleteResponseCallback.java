/*
 * On any response it removes the row at the index saved when the delete was requested. The
 * response body is not read.
 */
package app.popup;

import app.novel.api.NovelApi;

class DeleteResponseCallback extends NovelApi.ResultCallback {
    final DeleteConfirmListener confirmListener;

    DeleteResponseCallback(DeleteConfirmListener confirmListener) {
        super();
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResponse(String json) {
        confirmListener.commentListener.commentList.removeItem(confirmListener.index);
    }
}
