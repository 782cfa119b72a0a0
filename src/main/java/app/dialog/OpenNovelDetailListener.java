/*
 * On YES in AppDialog's type-4 dialog, casts the host activity to NovelDetailActivity and has a
 * new NovelApi fetch novel comments with a null argument. The host must be a NovelDetailActivity.
 */
package app.dialog;

import android.content.DialogInterface;

import app.novel.api.NovelApi;
import jp.co.draredex.novelchan.activity.NovelDetailActivity;

class OpenNovelDetailListener implements DialogInterface.OnClickListener {

    final AppDialog dialog;

    OpenNovelDetailListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        new NovelApi(((NovelDetailActivity) this.dialog.activity)).fetchNovelComments(null);
    }

}
