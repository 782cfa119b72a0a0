/*
 * Handles a delete tap on a downloaded-novel row: it asks for confirmation, then removes the novel
 * from the adapter and from both local stores.
 */
package app.list.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.dialog.ConfirmDialog;
import app.novel.db.DownloadStore;
import jp.co.draredex.novelchan.room.database.AppDatabase;

class DeleteClickListener implements View.OnClickListener {

    final NovelListAdapter2 adapter;
    final ImageView imageView;
    final Context context;

    DeleteClickListener(NovelListAdapter2 adapter, ImageView imageView, Context context) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        ConfirmDialog dialog = new ConfirmDialog(adapter.activity, "ノベルを削除しますか？", true, null);
        dialog.setMessage("※ノベルを削除するとつづきからのデータも削除されます。");
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The tag holds the row position that NovelListAdapter2 set at bind time.
                Integer position = (Integer)imageView.getTag();

                // selectedNovel is captured before remove, because afterwards getItem(position)
                // would return the following item.
                adapter.selectedNovel = adapter.getItem((Integer)imageView.getTag());
                adapter.remove(adapter.getItem(position));

                // ノベル削除
                DownloadStore dbHelper = new DownloadStore(context);
                // novelId must parse as an int, otherwise parseInt throws NumberFormatException
                // before the Room rows are deleted.
                dbHelper.deleteNovel(Integer.parseInt(adapter.selectedNovel.novelId));

                AppDatabase appDatabase = AppDatabase.getInstance(adapter.getContext());
                appDatabase.dlNovelMaterialDao().deleteByNovelId(Integer.parseInt(adapter.selectedNovel.novelId));
            }
        });
        dialog.show();

    }
}
