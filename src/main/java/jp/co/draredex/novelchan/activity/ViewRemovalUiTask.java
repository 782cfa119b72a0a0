/*
 * Removes two views from the listener's layout: the ImageView whose id is viewId parsed as an int,
 * and the FrameLayout with that id plus 10000. For example, viewId "5" removes ids 5 and 10005.
 */
package jp.co.draredex.novelchan.activity;

import android.widget.FrameLayout;
import android.widget.ImageView;

class ViewRemovalUiTask implements Runnable {
    final ViewRemovalTask task;

    ViewRemovalUiTask(ViewRemovalTask task) {
        this.task = task;
    }

    public void run() {
        FrameLayout layout = this.task.listener.layout;
        // viewId must be a decimal integer string; otherwise parseInt throws NumberFormatException
        // and neither view is removed.
        layout.removeView(this.task.listener.activity.<ImageView>findViewById(Integer.parseInt(this.task.listener.viewId)));
        layout = this.task.listener.layout;
        layout.removeView(this.task.listener.activity.<FrameLayout>findViewById(Integer.parseInt(this.task.listener.viewId) + 10000));
    }
}
