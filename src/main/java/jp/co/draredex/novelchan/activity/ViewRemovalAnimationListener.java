/*
 * Animation listener used by PlayActivity. The script advances as soon as the animation starts:
 * scriptIndex is incremented, then runNextCommand is called, so playback does not wait. When the
 * animation ends, a ViewRemovalTask is posted to the layout, which reaches ViewRemovalUiTask on
 * the UI thread to remove the animated views.
 */
package jp.co.draredex.novelchan.activity;

import android.view.animation.Animation;
import android.widget.FrameLayout;

class ViewRemovalAnimationListener implements Animation.AnimationListener {
    final PlayActivity activity;
    final FrameLayout layout;
    final String viewId;

    ViewRemovalAnimationListener(PlayActivity activity, FrameLayout layout, String viewId) {
        this.activity = activity;
        this.layout = layout;
        this.viewId = viewId;
    }

    public void onAnimationStart(Animation animation) {
        this.activity.scriptIndex++;
        this.activity.runNextCommand();
    }

    public void onAnimationEnd(Animation animation) {
        this.layout.post(new ViewRemovalTask(this));
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
