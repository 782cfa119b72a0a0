/*
 * Runs when the fade-in of an epilogue layout ends. It waits five seconds on a background thread,
 * then back on the callback's thread fades the layout from 0.6 to fully transparent over three
 * seconds, and EndingRemoveListener handles removal.
 */
package jp.co.draredex.novelchan.activity;

import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

class EndingFadeListener implements Animation.AnimationListener {
	final NovelEndingActivity activity;
	final FrameLayout layout;

	EndingFadeListener(NovelEndingActivity act, FrameLayout epilogue) {
		this.activity = act;
		this.layout = epilogue;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Thread.currentThread().getName();
		// The Handler is created here, so the delayed fade is posted back to this callback's
		// thread rather than run on the sleeping worker.
		final Handler handler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().getName();
				try {
					Thread.sleep(5000);
				} catch (Exception ignored) {}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the fade once the scroll position has reached the content height.
						if (activity.scrollY >= activity.contentHeight) {
							return;
						}
						Thread.currentThread().getName();
						// 3秒かけてフェードアウトし、終了後にビューを取り除く
						AlphaAnimation fadeOut = new AlphaAnimation(0.6f, 0.0f);
						fadeOut.setDuration(3000);
						fadeOut.setFillEnabled(true);
						fadeOut.setFillAfter(true);
						layout.startAnimation(fadeOut);
						fadeOut.setAnimationListener(new EndingRemoveListener(activity, layout));
					}
				});
			}
		}).start();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
