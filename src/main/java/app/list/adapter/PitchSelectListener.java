/*
 * Receives the value chosen in the popup opened by PitchClickListener. It marks the activity
 * dirty, stores the value in the effect's scale, and redraws the list.
 */
package app.list.adapter;

import app.popup.VolumePopup;

class PitchSelectListener implements VolumePopup.VolumeListener {

	PitchSelectListener(PitchClickListener pitchClickListener) {
		clickListener = pitchClickListener;
	}

	final PitchClickListener clickListener;

	@Override
	public void onVolumeChanged(float pitch) {
		clickListener.adapter.activity.dirty = Boolean.TRUE;
		clickListener.effect.scale= pitch;
		clickListener.adapter.notifyDataSetChanged();
	}
}
