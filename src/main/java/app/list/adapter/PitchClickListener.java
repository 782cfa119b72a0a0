/*
 * On click, shows a VolumePopup and attaches a PitchSelectListener, which writes the chosen float
 * into the scale field of the Effect held here.
 */
package app.list.adapter;

import android.view.View;

import app.popup.VolumePopup;
import jp.co.draredex.novelchan.data.Effect;

class PitchClickListener implements View.OnClickListener{

	PitchClickListener(ScriptListAdapter adapter, Effect effect) {
		this.adapter = adapter;
		this.effect = effect;
	}

	@Override
	public void onClick(View v) {
		VolumePopup volPopup = new VolumePopup(adapter.activity);
		volPopup.showMessage("音量を選択してください。");
		volPopup.show();
		volPopup.setListener(new PitchSelectListener(this));
	}

	final ScriptListAdapter adapter;
	final Effect effect;
}
