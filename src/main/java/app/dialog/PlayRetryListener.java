/*
 * On OK, switches the PlayActivity that hosts the AppDialog into autoMode 1.
 */
package app.dialog;

import android.content.DialogInterface;

import jp.co.draredex.novelchan.activity.PlayActivity;

/**
 * OK of "テキストをスキップしますか？" in the view-based player: the text runs on by itself, page by
 * page, until the next tap. The host must be a PlayActivity.
 */
class PlayRetryListener implements DialogInterface.OnClickListener {

    final AppDialog dialog;

    PlayRetryListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * which is not checked. Only the autoMode field is set, and what it does is left to
     * PlayActivity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((PlayActivity) this.dialog.activity).autoMode = 1;
    }

}
