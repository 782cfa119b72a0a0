/*
 * Handles the YES/NO answer from the dialog opened by SimultaneousMoveClickListener. It marks the
 * activity dirty, sets the item's flags to 1 for index 0 and to 0 for any other index, then
 * redraws.
 */
package app.list.adapter;

import app.dialog.ItemChoiceDialogBuilder;

class SimultaneousMoveChoiceListener extends ItemChoiceDialogBuilder.OnItemSelectedListener {

	@Override
	public void onItemSelected(int which) {
		clickListener.adapter.activity.dirty = Boolean.TRUE;
		// The index follows the {"YES", "NO"} array built in SimultaneousMoveClickListener.
		if (which == 0){
			//YESと同じ場合
			( clickListener.adapter.getItem(clickListener.position)).flags = 1;
		} else {
			//NOと同じ場合
			 (clickListener.adapter.getItem(clickListener.position)).flags = 0;
		}
		clickListener.adapter.notifyDataSetChanged();
	}

	final SimultaneousMoveClickListener clickListener;

	SimultaneousMoveChoiceListener(SimultaneousMoveClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
