/*
 * On click, shows a VolumePopup and attaches a VolumeSelectListener, which writes the chosen float
 * into the scale field of the Effect held here.
 */
package app.list.adapter;

import android.view.View;

import app.popup.VolumePopup;
import jp.co.draredex.novelchan.data.Effect;

class VolumeClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		VolumePopup volPopup = new VolumePopup(adapter.activity);
		volPopup.showMessage("音量を選択してください。");
		volPopup.show();
		volPopup.setListener(new VolumeSelectListener(this));
	}

	final ScriptListAdapter adapter;
	final Effect effect;

	VolumeClickListener(ScriptListAdapter adapter, Effect effect) {
		this.adapter = adapter;
		this.effect = effect;
	}
}
