/*
 * On click, checks the row's item with activity.isScriptValid. If the check fails, it shows a
 * message that no image is selected and changes nothing. Otherwise it asks YES/NO whether to move
 * together, and SimultaneousMoveChoiceListener applies the answer.
 */
package app.list.adapter;

import android.view.View;

import app.dialog.ConfirmDialog;
import app.dialog.ItemChoiceDialogBuilder;

class SimultaneousMoveClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if(!adapter.activity.isScriptValid(adapter.getItem(position))){
			new ConfirmDialog(adapter.activity, "画像が選択されていません。").show();
		} else {
			ItemChoiceDialogBuilder dialog = new ItemChoiceDialogBuilder(adapter.activity, "同時に移動させますか？", new String[] {"YES", "NO"});
			dialog.setListener(new SimultaneousMoveChoiceListener(this));
			dialog.create().show();
		}
	}

	final ScriptListAdapter adapter;
	/**
	 * The row position, which the choice listener uses again to fetch the item when the answer
	 * arrives.
	 */
	final int position;

	SimultaneousMoveClickListener(ScriptListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
}
