/*
 * Chains the epilogue text stages: the end of each stage's animation starts the next stage through
 * showEpilogueText with that stage's delays. After the last stage it sets how long the ending
 * scrolls and removes the layout after one second to start the ending. It also queues random
 * scenes to fill that time.
 */
package jp.co.draredex.novelchan.activity;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.draredex.novelchan.R;

class EndingStageListener implements Animation.AnimationListener {
	final NovelEndingActivity activity;
	final int stage;
	final List list;
	final FrameLayout layout;
	final TextView textView;

	EndingStageListener(NovelEndingActivity act, int stage, List list,
			FrameLayout layout, TextView textView) {
		this.activity = act;
		this.stage = stage;
		this.list = list;
		this.layout = layout;
		this.textView = textView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A negative stage leads to stage 0, stage 0 to stage 1, stage 1 drops the layout's second
		// child before stage 2, stage 2 leads to stage 3, and any higher stage runs the final
		// branch.
		if (stage < 0) {
			activity.showEpilogueText(list, layout, textView, 0, 0, 7000);
		} else if (stage == 0) {
			activity.showEpilogueText(list, layout, textView, 1, 0, 7000);
		} else if (stage == 1) {
			layout.removeViewAt(1);
			activity.showEpilogueText(list, layout, textView, 2, 700, 3500);
		} else if (stage == 2) {
			activity.showEpilogueText(list, layout, textView, 3, 1500, 3500);
		} else {
			if (GameActivity.sessionHolder.mediaController.getPlayer().isPlaying()) {
				// BGM再生中
				int dur = GameActivity.sessionHolder.mediaController.getPlayer().getDuration();
				int cur = GameActivity.sessionHolder.mediaController.getPlayer().getCurrentPosition();
				// This is the BGM time remaining. If a minute or less is left, one more full track
				// length is added. For example, duration 180000 at position 150000 gives 30000 +
				// 180000 = 210000.
				int bgm = dur - cur;
				if (bgm <= 60 * 1000) {
					bgm = bgm + GameActivity.sessionHolder.mediaController.getPlayer().getDuration();
				}
				activity.scrollDelay = bgm;
			} else {
				// BGM停止中は45秒に設定
				activity.scrollDelay = 45000;
			}
			// For example, 210000 becomes 209000, or 45000 becomes 44000 when no BGM is playing.
			activity.scrollDelay = activity.scrollDelay - 1000;
			System.out.println(activity.scrollDelay);
			
			int duration = 1000;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FrameLayout epilogueAddView = (FrameLayout) activity.findViewById(R.id.ending_inner_fl);
					epilogueAddView.removeView(layout);
					activity.startEnding();
				}
			}, duration);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().getName();
					// Runs on a worker thread and reads scrollDelay only after it has been set
					// above.
					activity.queueRandomScenes(activity.scrollDelay,
							activity.playedScenes, activity.sceneScripts);
				}
			}).start();

			animation.setFillAfter(true);
			animation.setFillEnabled(true);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
