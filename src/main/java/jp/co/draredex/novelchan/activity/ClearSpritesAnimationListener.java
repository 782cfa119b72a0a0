/*
 * Animation listener that blanks the text window when the animation ends, removes every character
 * sprite listed in the map and resumes the script. When the animation starts, it disables the
 * background layout only if autoMode is 0.
 */
package jp.co.draredex.novelchan.activity;

import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Map;

import jp.co.draredex.novelchan.R;

class ClearSpritesAnimationListener implements Animation.AnimationListener {
	final PlayActivity activity;
	final Map map;
	final FrameLayout layout;

	ClearSpritesAnimationListener(PlayActivity act, Map charas, FrameLayout baseView) {
		this.activity = act;
		this.map = charas;
		this.layout = baseView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		TextView textView = (TextView) activity.findViewById(R.id.text_window_tv);
		textView.setText("");
		
		Collection<?> values = map.values();
		for (Object obj : values) {
			String[] info = (String[]) obj;
			// The first element of each map value holds a view id prefixed "img_". For example,
			// "img_12" gives 12, which removes view 12 and frame view 10012.
			int id = Integer.parseInt(info[0].replaceAll("img_", ""));
			this.layout.removeView((ImageView) this.activity.findViewById(id));
			this.layout.removeView((FrameLayout) this.activity.findViewById(id + 10000));
		}

		this.activity.runNextCommand();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		if (this.activity.autoMode == 0) {
			this.activity.bgLayout.setEnabled(false);
		}
	}
}
