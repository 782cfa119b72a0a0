/*
 * Save-slot listener that sends a pick of an existing slot to the save-name dialog with that
 * slot's id, sends a new-slot request with -1, and dismisses the dialog when the background is
 * tapped.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.FullScreenDialogFragment;
import app.popup.SaveSlotView;

	class ResultCallback implements SaveSlotView.SlotListener {
		final PlayAndengineActivity activity;
		final FullScreenDialogFragment callback;
		final boolean flag;
	    
	    ResultCallback(
				PlayAndengineActivity activity,
				FullScreenDialogFragment callback, boolean flag) {
			this.activity = activity;
			this.callback = callback;
			this.flag = flag;
		}

		@Override
	    public void onItemSelected(int id, SaveSlotView sender) {
			PlayAndengineActivity.showSaveNameDialog(activity, callback, flag, id);
	    }
	    
	    @Override
	    public void onBackgroundClick() {
	    	callback.dismiss();
	    }
	    
	    @Override
	    public void onNewSlot() {
	    	// Passes -1 in place of a slot id to mark a new slot.
	    	PlayAndengineActivity.showSaveNameDialog(activity, callback, flag, -1);
	    }
	}
