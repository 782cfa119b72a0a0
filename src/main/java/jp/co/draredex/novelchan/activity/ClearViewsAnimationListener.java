/*
 * Animation listener that keeps the background layout from taking input while an animation runs,
 * except during fast-forward. When the animation ends, it removes every image named in the view
 * map, together with that image's companion frame, from the given layout.
 */
package jp.co.draredex.novelchan.activity;

import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.Map;

	class ClearViewsAnimationListener implements Animation.AnimationListener {
		final PlayAndengineActivity activity;
    	final Map viewMap;
    	final FrameLayout layout;
		ClearViewsAnimationListener(
				PlayAndengineActivity activity, Map viewMap, FrameLayout layout) {
			this.activity = activity;
			this.viewMap = viewMap;
			this.layout = layout;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Nothing in this listener turns the layout back on.
			if (activity.fastForward == 0) {
				activity.backgroundLayout.setEnabled(false);
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Iterator it = viewMap.values().iterator();
			while (it.hasNext()) {
				// Each map value is a String array whose first element names the view.
				String[] value = (String[])(it.next());
				// ids are stored as "img_<id>"; each image has a frame view at id + 10000
				int viewId = Integer.parseInt(value[0].replaceAll("img_", ""));

				// For example, "img_12" gives image view 12 and frame view 10012.
				layout.removeView((ImageView)activity.findViewById(viewId));
				
				FrameLayout fl = (FrameLayout) activity.findViewById(viewId + 10000);
				layout.removeView(fl);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
