/*
 * Counterpart of the dismiss task: shows the given TopActivity's loadingDialog when run.
 */
package jp.co.draredex.novelchan.activity;

class TopActivityShowDialogTask implements Runnable {
    final TopActivity activity;

    TopActivityShowDialogTask(TopActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.loadingDialog.show();
    }
}
