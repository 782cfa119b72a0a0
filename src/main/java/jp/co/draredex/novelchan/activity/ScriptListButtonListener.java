/*
 * Forwards any click on its view to the script list activity's handleExit.
 */
package jp.co.draredex.novelchan.activity;

import android.view.View;

class ScriptListButtonListener implements View.OnClickListener {

	final ScriptListActivity activity;

	ScriptListButtonListener(ScriptListActivity sl){
		this.activity=sl;
	}

	@Override
	public void onClick(View arg0) {
		activity.handleExit();
	}
}
