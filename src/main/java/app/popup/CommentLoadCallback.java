/*
 * Turns the comment_list array of a postComment response into ItemInfo objects and puts them into
 * the open comment list dialog. It then closes the write dialog through writeListener.onSubmit.
 * The list dialog is found by its page_comment_list tag, so no view is updated if that dialog has
 * been dismissed.
 */
package app.popup;

import java.util.ArrayList;

import jp.co.draredex.novelchan.data.ItemInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.FullScreenDialogFragment;
import app.novel.api.NovelApi;

class CommentLoadCallback extends NovelApi.ResultCallback {
    final WriteCommentListener writeListener;

    CommentLoadCallback(WriteCommentListener writeListener) {
        super();
        this.writeListener = writeListener;
    }

    @Override
    public void onResponse(String json) {
        ArrayList<ItemInfo> comments = new ArrayList<>();
        // Every entry needs id, name, comment, date, user_id and nc_status. A missing key or a
        // response that is not JSON ends the whole handler: the list is not refreshed and the
        // write dialog stays open.
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray commentArray = jsonObject.getJSONArray("comment_list");
            for(int i = 0;i < commentArray.length();i++){
                int id = commentArray.getJSONObject(i).getInt("id");
                String name = commentArray.getJSONObject(i).getString("name");
                String comment = commentArray.getJSONObject(i).getString("comment");
                String date = commentArray.getJSONObject(i).getString("date");
                int user_id = commentArray.getJSONObject(i).getInt("user_id");
                int nc_status = commentArray.getJSONObject(i).getInt("nc_status");
                comments.add(new ItemInfo(id, name, comment, date, user_id, nc_status));
            }
            // Errors while putting the comments into the view are caught here, so onSubmit still
            // runs and the write dialog still closes.
            try {
                FullScreenDialogFragment prev = (FullScreenDialogFragment) writeListener.commentListener.clickListener.menu.activity.getSupportFragmentManager().findFragmentByTag("page_comment_list");
                if(prev != null){
                    CommentListView listView = (CommentListView) prev.getContentView();
                    if(listView != null)
                        listView.setComments(comments);
                }
            }
            catch(Exception e) {}
            writeListener.onSubmit();
        }
        catch(Exception e) {}
    }
}
