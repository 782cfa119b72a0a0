/*
 * Receives the value chosen in the popup opened by SpeedClickListener. It marks the activity
 * dirty, stores the value in the effect's scale, and redraws the list.
 */
package app.list.adapter;

import app.popup.VolumePopup;

class SpeedSelectListener implements VolumePopup.VolumeListener {

	@Override
	public void onVolumeChanged(float newVolume) {
		clickListener.adapter.activity.dirty = Boolean.TRUE;
		clickListener.effect.scale= newVolume;
		clickListener.adapter.notifyDataSetChanged();
	}

	final SpeedClickListener clickListener;

	SpeedSelectListener(SpeedClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
