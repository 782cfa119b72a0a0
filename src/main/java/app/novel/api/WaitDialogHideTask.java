/*
 * Main-thread step that dismisses NovelApi's shared progress dialog; the null and isShowing checks
 * make a repeated hide do nothing.
 */
package app.novel.api;

import android.app.Dialog;

class WaitDialogHideTask implements Runnable {
    final NovelApi host;

    WaitDialogHideTask(NovelApi novelApi) {
        this.host = novelApi;
    }

    @Override
    public void run() {
        Dialog dialog = this.host.helper;
        if (dialog != null && dialog.isShowing()) {
            System.out.println("waitdialog:hidehide");
            this.host.helper.dismiss();
        }
    }
}
