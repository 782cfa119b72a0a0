/*
 * Continues publishing once SceneDbWriter reports the save result: a failure shows an error, and a
 * success asks the user how to proceed. For publishType 1 it reads the novel's stored tag list
 * into ids and shows a confirm whose PublishConfirmListener sends them. For any other publishType
 * it shows a three-item chooser, titled by ScenePopupMenu.buildPublishChooser and handled by
 * PublishOptionListener. The NovelApi created in onSuccess is shared with whichever listener gets
 * attached.
 */
package app.popup;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.dialog.ConfirmDialog;
import app.novel.api.NovelApi;
import app.novel.db.NovelDao;
import app.novel.db.SceneDbWriter;

class PublishDialogListener extends SceneDbWriter.SaveListener {
    final PublishClickListener clickListener;
    final NovelDao novelDao;

    PublishDialogListener(PublishClickListener clickListener, NovelDao novelDao) {
        super();
        this.clickListener = clickListener;
        this.novelDao = novelDao;
    }

    @Override
    public void onFailure() {
        new ConfirmDialog(clickListener.menu.activity, "エラーが発生しました。").show();
    }

    @Override
    public void onSuccess() {
        final NovelApi api = new NovelApi(clickListener.menu.activity);
        if(clickListener.publishType == 1){
            ConfirmDialog d = new ConfirmDialog(clickListener.menu.activity, clickListener.menu.dialogTitle, true,
                    "※過去バージョンのセーブデータは正常に動作しない場合があります。");
            final List ids = new ArrayList();
            try {
                if (novelDao.getTagList(clickListener.menu.activity.editingNovel.userNovelId) != null) {
                    // The stored tag list is a JSON array of ints, e.g. "[3,7]" gives ids [3, 7].
                    // A null list leaves ids empty. A parse error keeps the ids added before it
                    // and the dialog still shows.
                    JSONArray json = new JSONArray(novelDao.getTagList(clickListener.menu.activity.editingNovel.userNovelId));
                    for (int i = 0; i < json.length(); i++)
                        ids.add(json.getInt(i));
                }
            } catch (JSONException e) {
            }
            d.setCallback(new PublishConfirmListener(this, api, ids));
            d.show();

        }
        else{
            LinearLayout sub_title_layout = ScenePopupMenu.buildPublishChooser(clickListener.menu);

            String[] subitems = {"全体に公開", "プライベート公開", "キャンセル"};
            new AlertDialog.Builder(clickListener.menu.activity).
                    setTitle(clickListener.menu.dialogTitle).
                    setCustomTitle(sub_title_layout).
                    setItems(subitems, new PublishOptionListener(this, api)).show();
        }
    }
}
