/*
 * Runnable that dismisses the given TopActivity's loadingDialog when run, so the call can be
 * posted.
 */
package jp.co.draredex.novelchan.activity;

class TopActivityDismissDialogTask implements Runnable {
    final TopActivity activity;

    TopActivityDismissDialogTask(TopActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.loadingDialog.dismiss();
    }
}
