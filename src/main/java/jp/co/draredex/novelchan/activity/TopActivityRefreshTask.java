/*
 * Runnable that calls TopActivity.refreshProgress for its activity and then openOsozaiPage, in
 * that order.
 */
package jp.co.draredex.novelchan.activity;

class TopActivityRefreshTask implements Runnable {
    final TopActivity activity;

    TopActivityRefreshTask(TopActivity activity) {
        this.activity = activity;
    }

    public void run() {
        TopActivity.refreshProgress(this.activity);
        this.activity.openOsozaiPage();
    }
}
