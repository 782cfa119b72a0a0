/*
 * Touch listener for a choice button that also carries parameter updates. A press shows the
 * pressed image, guarded by the shared "touch" latch in the map. The release restores the image,
 * applies the choice's parameter strings, clears the choice views, then either jumps to the scene
 * named by key or steps to the next command.
 */
package jp.co.draredex.novelchan.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

import jp.co.draredex.novelchan.util.BitmapUtils;

	class MultiChoiceTouchListener implements View.OnTouchListener {
		final PlayAndengineActivity activity;
		final Map map;
		final ImageView[] views;
		final String key;
		private String[] choices;
		private Integer index;
		MultiChoiceTouchListener(PlayAndengineActivity activity, Map map, ImageView[] views, String key) {
			this.activity = activity;
			this.map = map;
			this.views = views;
			this.key = key;
		}
		
		/**
		 * Must be called before a release arrives, because onTouch unboxes index to pick the view.
		 * Returns this so the call can be chained.
		 */
		public View.OnTouchListener setChoices(String[] choices, Integer index) {
			this.choices = choices;
			this.index = index;
			return this;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (((String)map.get("touch")).equals("OK")) {
					map.put("touch", "NG");
					activity.backgroundBitmap = BitmapUtils.loadBitmap(activity, "Common/btn_choice_select_o.png");
					views[index].setImageBitmap(activity.backgroundBitmap);
					return true;
				} else {
					return false;
				}
			case MotionEvent.ACTION_UP:
				activity.backgroundBitmap = BitmapUtils.loadBitmap(activity, "Common/btn_choice_select.png");
				views[index].setImageBitmap(activity.backgroundBitmap);
				
				// Parameters are updated before the views are reset and before any jump, so the
				// choice's effects are applied first and navigation comes after.
				activity.updateParams(choices);
				
				activity.resetChoiceViews();
				
				// A key whose first character is "0" keeps the play in the current scene. Any
				// other key is treated as a scene to jump to.
				if (!key.substring(0, 1).equals("0")) {
					activity.jumpToScene(key);
				} else {
					activity.resetChoiceViews();
					activity.commandIndex++;
					activity.runNextCommand();
				}
			}
			return false;
		}
	}
