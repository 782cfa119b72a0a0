/*
 * Touch listener for one choice button. A press shows the pressed button image, and the release
 * restores the normal image, clears the choice views, then either jumps to the chosen scene or
 * steps past the current command. The shared map's "touch" entry works as a latch: a press is
 * accepted only while it reads "OK", and accepting it sets it to "NG".
 */
package jp.co.draredex.novelchan.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.util.BitmapUtils;

	class ChoiceTouchListener2 implements View.OnTouchListener {
		final PlayAndengineActivity activity;
		final Map map;
		final ImageView[] views;
		final List choices;
		private int index;
		ChoiceTouchListener2(PlayAndengineActivity activity, Map map, ImageView[] views, List choices) {
			this.activity = activity;
			this.map = map;
			this.views = views;
			this.choices = choices;
		}
		
		/**
		 * Sets which slot in views and choices this listener serves, and returns itself so the
		 * call can be chained into setOnTouchListener.
		 */
		public View.OnTouchListener withIndex(int index) {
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
			// Android sends the release only after ACTION_DOWN returned true, so a press rejected
			// by the latch never gets here.
			case MotionEvent.ACTION_UP:
				activity.backgroundBitmap = BitmapUtils.loadBitmap(activity, "Common/btn_choice_select.png");
				views[index].setImageBitmap(activity.backgroundBitmap);
				
				activity.resetChoiceViews();
				
				// a choice starting with "0" just advances to the next line
				if (!((String) choices.get(index)).substring(0, 1).equals("0")) {
					activity.jumpToScene(((String) choices.get(index)));
				} else {
					// Moves past the select command before resuming, so the script continues from
					// the command after the choice.
					activity.commandIndex++;
					activity.runNextCommand();
				}
			}
			return false;
		}
	}
