/*
 * Receives the value chosen in the popup opened by VolumeClickListener. It marks the activity
 * dirty, stores the value in the effect's scale, and redraws the list.
 */
package app.list.adapter;

import app.popup.VolumePopup;

class VolumeSelectListener implements VolumePopup.VolumeListener {

	@Override
	public void onVolumeChanged(float newVolume) {
		clickListener.adapter.activity.dirty = Boolean.TRUE;
		clickListener.effect.scale= newVolume;
		clickListener.adapter.notifyDataSetChanged();
	}

	final VolumeClickListener clickListener;

	VolumeSelectListener(VolumeClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
