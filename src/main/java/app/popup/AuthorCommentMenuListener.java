/*
 * Handles the two-entry menu opened from the author-comment popup. Entry 0 checks the comment
 * length, re-exports the novel being edited, adds its tag ids and special thanks, and passes
 * everything with the comment to the upload API. Any other entry only closes the popup. Both paths
 * end by hiding the soft keyboard tied to the popup's edit_text view.
 */
package app.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.draredex.novelchan.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.ConfirmDialog;
import app.novel.api.NovelApi;
import app.novel.db.NovelDao;
import app.novel.db.NovelExporter;

class AuthorCommentMenuListener implements DialogInterface.OnClickListener {
    /**
     * Popup whose activity, commentEdit, tagIds and view fields are read here; its novelData field
     * is replaced on save.
     */
    final AuthorCommentPopup page;
    final int startIndex;
    /**
     * Passed unchanged as the last argument of uploadNovel.
     */
    final int saveMode;

    AuthorCommentMenuListener(AuthorCommentPopup page, int startIndex, int saveMode) {
        this.page = page;
        this.startIndex = startIndex;
        this.saveMode = saveMode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Index 0 is the first menu entry; every other index, including the cancel entry at 1,
        // just closes.
        if (i == 0) {
            String authorComment = page.commentEdit.getText().toString();

            // A comment of exactly 260,000 characters passes; one of 260,001 shows the dialog and
            // leaves the popup open so the text can be shortened.
            if (authorComment.length() > 260000) {
                ConfirmDialog confirmDialog = new ConfirmDialog(page.activity, "", false , "作品コメントは26万文字以内にしてください。1632143BC");
                confirmDialog.show();
            } else {
                NovelExporter exporter = new NovelExporter(page.activity);

                try {
                    // Replaces the popup's novelData with a fresh export keyed by the edited
                    // novel's userNovelId.
                    page.novelData = exporter.exportNovel(page.activity.editingNovel.userNovelId);
                }
                catch (Exception e) {
                }

                // Tags go into the map as a JSON array, while tagString below sends the List's
                // toString form as a separate argument.
                page.novelData.put("tag", new JSONArray(page.tagIds) );

                NovelDao novelDao = new NovelDao(page.activity);
                page.novelData.put("special_thanks", novelDao.getSpecialThanks(page.activity.editingNovel.userNovelId));

                NovelApi novelApi = new NovelApi(page.activity);
                JSONObject novelJson = new JSONObject( page.novelData );
                String novelString = novelJson.toString();
                String tagString = page.tagIds.toString();

                novelApi.uploadNovel(novelString, tagString, authorComment, "", saveMode);
                page.close();
            }
        }
        else
        {
            page.close();
        }

        InputMethodManager inputMethodManager = (InputMethodManager)page.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(((EditText)page.view.findViewById(R.id.edit_text)).getWindowToken(), 0);
    }
}
