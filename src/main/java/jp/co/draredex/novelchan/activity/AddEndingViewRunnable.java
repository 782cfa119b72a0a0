/*
 * Runnable that inserts a prepared epilogue layout into the ending screen's inner frame and then
 * fades it in.
 */
package jp.co.draredex.novelchan.activity;

import android.widget.FrameLayout;

import jp.co.draredex.novelchan.R;

class AddEndingViewRunnable implements Runnable {
	final NovelEndingActivity activity;
	final FrameLayout layout;

	AddEndingViewRunnable(NovelEndingActivity act, FrameLayout epilogue) {
		this.activity = act;
		this.layout = epilogue;
	}

	@Override
	public void run() {
		Thread.currentThread().getName();
		final FrameLayout main =
				(FrameLayout) this.activity.findViewById(R.id.ending_inner_fl);
		// Index 0 places the layout behind the existing children, because earlier children are
		// drawn first.
		main.addView(this.layout, 0);
		NovelEndingActivity.fadeInOverlay(this.activity, this.layout);
	}
}
