/*
 * Posted to the layout when an animation ends. It forwards to runOnUiThread with a
 * ViewRemovalUiTask that does the removal.
 */
package jp.co.draredex.novelchan.activity;

class ViewRemovalTask implements Runnable {
    final ViewRemovalAnimationListener listener;

    ViewRemovalTask(ViewRemovalAnimationListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.runOnUiThread(new ViewRemovalUiTask(this));
    }
}
