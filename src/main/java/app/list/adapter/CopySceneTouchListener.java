/*
 * Turns a finished tap on a scene row's copy button into a confirmation dialog whose
 * CopySceneCallback copies the scene at the stored position.
 */
package app.list.adapter;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.ConfirmDialog;

class CopySceneTouchListener implements View.OnTouchListener {
	final SceneListAdapter adapter;
	final int position;

	CopySceneTouchListener(SceneListAdapter adapter, int position) {
		this.adapter  = adapter;
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch(action) {
		// Returning true for ACTION_DOWN keeps the gesture coming to this view, so ACTION_UP
		// arrives.
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			final AlertDialog dialog = new ConfirmDialog(adapter.activity, "シーンを複製しますか？", true, null);
			ConfirmDialog cd = (ConfirmDialog) dialog;
			// 複製時の処理
			cd.setCallback(new CopySceneCallback(this));
			dialog.show();
			break;
		}
		return false;
	}
}
