/*
 * Runs after an epilogue layout fades out. It removes the layout from the ending frame and, if
 * enough scroll time remains, shows the next queued scene on a new thread.
 */
package jp.co.draredex.novelchan.activity;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import jp.co.draredex.novelchan.R;

class EndingRemoveListener implements Animation.AnimationListener {
	final NovelEndingActivity activity;
	final FrameLayout layout;

	EndingRemoveListener(NovelEndingActivity act, FrameLayout epilogue) {
		this.activity = act;
		this.layout = epilogue;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Thread.currentThread().getName();
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout epilogueView =
						(FrameLayout) activity.findViewById(R.id.ending_inner_fl);
				epilogueView.removeView(layout);
			}
		});
		// 残り時間が11秒を超える場合のみ次のシーンを表示。
		long diff = System.currentTimeMillis() - activity.startTime;
		// For example, a scrollDelay of 44000 with 30000 ms elapsed since startTime leaves 14000,
		// which is above 11000, so the first sceneQueue entry is shown. With 34000 ms elapsed,
		// nothing follows. The queue must be non-empty here.
		if ((activity.scrollDelay - diff) > 11000) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().getName();
					activity.showScene((Integer) activity.sceneQueue.get(0));
				}
			}).start();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
