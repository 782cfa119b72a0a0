/*
 * Touch handler for a plain choice button. Pressing shows the highlighted image, and releasing
 * restores it, clears the choices and follows the list entry at this button's index.
 */
package jp.co.draredex.novelchan.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import jp.co.draredex.novelchan.util.BitmapUtils;

class ChoiceTouchListener implements View.OnTouchListener {
	private int choiceIndex;
	final PlayActivity activity;
	final ImageView[] views;
	final List list;
	
	ChoiceTouchListener(PlayActivity act, ImageView[] imgs, List list) {
		this.activity = act;
		this.views = imgs;
		this.list = list;
	}

	/**
	 * Returns this for chaining into setOnTouchListener. The index selects both the ImageView and
	 * the list entry.
	 */
	public View.OnTouchListener setChoiceIndex(int index) {
		this.choiceIndex = index;
		return this;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.activity.bitmap = BitmapUtils.loadBitmap(this.activity, "Common/btn_choice_select_o.png");
			views[this.choiceIndex].setImageBitmap(this.activity.bitmap);
			return true;

		case MotionEvent.ACTION_UP:
			this.activity.bitmap = BitmapUtils.loadBitmap(this.activity, "Common/btn_choice_select.png");
			views[this.choiceIndex].setImageBitmap(this.activity.bitmap);
			this.activity.clearChoices();
			
			// An entry whose first character is "0" advances past this command, and any other
			// entry is passed to jumpToScene as the scene to open.
			if (!((String) this.list.get(choiceIndex)).substring(0, 1).equals("0")) {
				this.activity.jumpToScene((String) this.list.get(this.choiceIndex));
			} else {
				this.activity.scriptIndex++;
				this.activity.runNextCommand();
			}
			break;
			
		default:
			break;
		}
		return false;
	}
}
