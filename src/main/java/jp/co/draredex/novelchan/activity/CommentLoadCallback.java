/*
 * Parses the comment list returned after a comment is posted and replaces the displayed comments
 * with it. It then closes the input dialog through CommentWriteListener.onSubmit.
 */
package jp.co.draredex.novelchan.activity;

import java.util.ArrayList;

import app.novel.api.NovelApi;
import jp.co.draredex.novelchan.data.ItemInfo;
import org.json.JSONArray;
import org.json.JSONObject;

class CommentLoadCallback extends NovelApi.ResultCallback {
    final CommentWriteListener parent;

    CommentLoadCallback(CommentWriteListener listener) {
        this.parent = listener;
    }

    @Override
    public void onResponse(String data) {
        ArrayList<ItemInfo> newInfo = new ArrayList<ItemInfo>();
        try {
            JSONObject root = new JSONObject(data);
            JSONArray links = root.getJSONArray("comment_list");
            // Every entry needs id, name, comment, date, user_id and nc_status. A missing key or
            // malformed JSON throws.
            for (int index = 0; index < links.length(); ++index) {
                int commentId   = links.getJSONObject(index).getInt("id");
                String userName = links.getJSONObject(index).getString("name");
                String comment  = links.getJSONObject(index).getString("comment");
                String postDate = links.getJSONObject(index).getString("date");
                int userId      = links.getJSONObject(index).getInt("user_id");
                int status      = links.getJSONObject(index).getInt("nc_status");
                newInfo.add(new ItemInfo(commentId, userName, comment, postDate, userId, status));
            }
            // The list is updated before onSubmit, so any parse failure leaves the old list shown
            // and the input dialog open. The exception is then dropped silently.
            this.parent.outer.commentsController.setComments(newInfo);
            this.parent.onSubmit();
        } catch (Exception ignored) {}
    }
}
