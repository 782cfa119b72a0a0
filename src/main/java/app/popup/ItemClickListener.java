/*
 * Handles a tap on one entry of the command picker. Taps are ignored while the overlay view is
 * still animating. Image commands first need an image they can act on. When the script already has
 * rows, ScriptInsertDialog opens to choose where the command goes and the picker is hidden. When
 * the script is empty, the command is appended directly through CommandPickerPopup.addCommand and
 * the picker is closed.
 */
package app.popup;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;

import app.AppState;
import app.data.holder.ResponseHolder;
import app.dialog.ConfirmDialog;
import app.list.adapter.ScriptTypeAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;

class ItemClickListener implements AdapterView.OnItemClickListener {

	ScriptTypeAdapter adapter;
	CommandPickerPopup popup;
	
	ItemClickListener(CommandPickerPopup popup, ScriptTypeAdapter adapter_) {
		
		this.popup = popup;
		this.adapter = adapter_;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Entry and exit animations leave an animation attached to the view, and taps during them
		// are ignored.
		if(popup.view.getAnimation() == null) {

			final int type_item = ((ResponseHolder)adapter.getItem(position)).getId();

			// 画像変更・画像透過率変更・画像消去
			if (type_item == 4 || type_item == 21 || type_item == 5) {
			
				// For image change, opacity change and image delete, a failed hasImageFile(-1)
				// check still passes when some background row's file exists. Image move (20) has
				// no such fallback.
				if(!popup.activity.hasImageFile(-1)) {

					boolean enable = false;
					
					ScriptListActivity activity = popup.activity;

					int count = activity.scriptAdapter.getCount();
					if(activity.scriptAdapter.getCount() >= count) {
						if(count > 0) {
							
							for(int i = 0; i < activity.scriptAdapter.getCount(); i ++) {

								Effect effect = activity.scriptAdapter.getItem(i);
								if(effect.type == 2) {
									
									if(effect.backgroundPath != null) {
										
										// The path is AppState.title joined directly with
										// backgroundPath, with no separator added.
										File file = new File(AppState.title + effect.backgroundPath);
										if(file.exists()) {
											
											enable = true;
											break;
										}
									}
								}
							}
						}
					}
					
					if(!enable) {
						
						new ConfirmDialog(popup.activity, "画像が表示されていません。", false, "先に「画像表示」または「背景表示」スクリプトの設定を完了させてください。").show();
						
						// Returning here leaves the picker open, so another command can be chosen.
						return;
					}
				}
				
			} else if (type_item == 20) {
				
				if(!popup.activity.hasImageFile(-1)) {
					
					new ConfirmDialog(popup.activity, "画像が表示されていません。", false, "先に「画像表示」スクリプトの設定を完了させてください。").show();
					
					return;
				}
			}
			
			// With existing rows, the insertion point is chosen in ScriptInsertDialog, which
			// receives the type and the tapped position through ItemChoiceCallback.
			if(popup.activity.scriptAdapter.getCount() > 0) {
				
				ScriptInsertDialog dialog = new ScriptInsertDialog(popup.activity);
				dialog.listener = new ItemChoiceCallback(this, type_item, position);

				((FrameLayout)dialog.activity.findViewById(R.id.root)).addView(dialog.view);
				((RelativeLayout)dialog.view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(dialog.activity, R.anim.popup));
				dialog.view.startAnimation(AnimationUtils.loadAnimation(dialog.activity, R.anim.fadein));

				popup.hidePopup();
			
			} else {
			
				// スクリプト追加
				popup.addCommand(type_item, popup.activity.scriptAdapter.getCount());

				// On an empty script the command goes in at index equal to the count, which is 0,
				// and the list is then scrolled to the end.
				ScriptListActivity activity = popup.activity;

				((ListView)activity.findViewById(R.id.script_lv)).setSelection(activity.scriptAdapter.getCount());

				popup.close();
			}

        }
	}
}
