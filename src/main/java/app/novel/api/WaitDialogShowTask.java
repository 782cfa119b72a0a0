/*
 * Main-thread step that shows NovelApi's shared progress dialog unless it is missing or already
 * visible, so repeated posts show it once.
 */
package app.novel.api;

import android.app.Dialog;

class WaitDialogShowTask implements Runnable {
    final NovelApi host;

    WaitDialogShowTask(NovelApi novelApi) {
        this.host = novelApi;
    }

    @Override
    public void run() {
        Dialog dialog = this.host.helper;
        if (dialog != null && !dialog.isShowing()) {
            System.out.println("waitdialog:showshow");
            this.host.helper.show();
        }
    }
}
