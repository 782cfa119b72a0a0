/*
 * Checks the editing novel before publishing. Only when hasNoEmptyScene is true and getNovelType
 * returns 1 does it save the adapter's scenes and hand the result to PublishDialogListener. Each
 * failed check shows its own message dialog and nothing is saved.
 */
package app.popup;

import android.os.Handler;
import android.view.View;

import app.dialog.ConfirmDialog;
import app.novel.db.NovelDao;
import app.novel.db.SceneDbWriter;

class PublishClickListener implements View.OnClickListener {
    final ScenePopupMenu menu;
    final int publishType;

    PublishClickListener(ScenePopupMenu menu, int publishType) {
        this.menu = menu;
        this.publishType = publishType;
    }

    @Override
    public void onClick(View view) {
        NovelDao novelDao = new NovelDao(menu.activity);
        if(novelDao.hasNoEmptyScene(menu.activity.editingNovel.userNovelId)) {
            if (novelDao.getNovelType(menu.activity.editingNovel.userNovelId) == 1) {
                SceneDbWriter writer = new SceneDbWriter(menu.activity);
                writer.setListener(new PublishDialogListener(this, novelDao));
                // The save comes first, so the publish dialogs appear only after SceneDbWriter
                // reports back. The same NovelDao is passed on for reading the tag list.
                writer.saveScenesAsync(menu.activity.editingNovel.userNovelId, menu.activity.sceneAdapter.scenes, new Handler());
            } else {
                new ConfirmDialog(menu.activity, "サンプルは公開できません。", true, null).show();
            }
        }
        else{
            new ConfirmDialog(menu.activity, "スクリプトが空のシーンがあるため、公開できません。", true, null).show();
        }
    }
}
