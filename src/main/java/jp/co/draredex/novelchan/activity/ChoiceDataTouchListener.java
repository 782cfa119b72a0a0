/*
 * Touch handler for one choice button that also carries parameter changes. Pressing shows the
 * highlighted button image. Releasing restores the image, applies the stored changes and clears
 * the choices, then either jumps to the target scene or advances the script. setChoiceData must
 * run before the first touch.
 */
package jp.co.draredex.novelchan.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.draredex.novelchan.util.BitmapUtils;

class ChoiceDataTouchListener implements View.OnTouchListener {
	final PlayActivity activity;
	final ImageView[] views;
	final String target;
	private String[] choices;
	private Integer choiceIndex;
	
	ChoiceDataTouchListener(PlayActivity act, ImageView[] imgs, String target) {
		this.activity = act;
		this.views = imgs;
		this.target = target;
	}

	/**
	 * Returns this so the call can be chained into setOnTouchListener. A null index fails on
	 * unboxing at the first touch.
	 */
	public View.OnTouchListener setChoiceData(String[] data, Integer index) {
		this.choices = data;
		this.choiceIndex = index;
		return this;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		// Returning true consumes DOWN, so the same view receives the matching UP.
		case MotionEvent.ACTION_DOWN:
			this.activity.bitmap = BitmapUtils.loadBitmap(this.activity,"Common/btn_choice_select_o.png");
			views[choiceIndex].setImageBitmap(this.activity.bitmap);
			return true;

		case MotionEvent.ACTION_UP:
			this.activity.bitmap = BitmapUtils.loadBitmap(this.activity,"Common/btn_choice_select.png");
			views[choiceIndex].setImageBitmap(this.activity.bitmap);
			this.activity.applyParameterChanges(this.choices);
			this.activity.clearChoices();
			
			// A target whose first character is "0" continues with the next script command. The
			// target must be non-empty, because substring(0, 1) throws on an empty string.
			if (!this.target.substring(0, 1).equals("0")) {
				this.activity.jumpToScene(this.target);
			} else {
				this.activity.clearChoices();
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
