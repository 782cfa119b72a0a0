/*
 * Save-name listener that writes the current play state into a per-novel list of saves kept in a
 * file, either as a new entry or replacing one. It then closes both dialogs and shows a
 * confirmation. Dismiss and cancel only close the outer dialog. Each entry records a timestamp,
 * saved state, scene id, command position, flags and played scenes.
 */
package jp.co.draredex.novelchan.activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.AppState;
import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import app.popup.SaveNameView;
import jp.co.draredex.novelchan.data.SearchCondition;
import jp.co.draredex.novelchan.util.BitmapUtils;

	class SaveCallback implements SaveNameView.SaveNameListener {
		final PlayAndengineActivity activity;
		final FullScreenDialogFragment callback;
		final int index;
		final FullScreenDialogFragment afterSave;
		final boolean refresh;
		SaveCallback(PlayAndengineActivity activity,
				FullScreenDialogFragment callback, int index, FullScreenDialogFragment afterSave, boolean refresh) {
			this.activity = activity;
			this.callback = callback;
			this.index = index;
			this.afterSave = afterSave;
			this.refresh = refresh;
		}

		@Override
		public void onDismiss() {
			callback.dismiss();
		}

		@Override
		public void onCancel() {
			callback.dismiss();
		}

		@Override
		public void onSave(
				String id) {
			
			// Uses the default locale, so the weekday in parentheses follows the device language.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd(E) HH:mm:ss");
			
	        SearchCondition s = new SearchCondition();
	        s.id = id;
	        s.name = sdf.format(new Date());
	        s.attributes = activity.savedState;
	        s.title = activity.sceneId;
	        // Stores commandIndex minus 1. For example, 12 is stored as 11.
	        s.count = activity.commandIndex - 1;
	        s.tags = activity.flags;
	        s.items = activity.playedScenes;
			
	        // The file key joins the app title with the novel id, so each novel keeps its own
	        // list.
	        String key = AppState.title + String.format("%s_dnss_1", activity.novelId);
			List<SearchCondition> l = (List<SearchCondition>) BitmapUtils.readObjectFromFile(key);
	        // When nothing is read back, an empty list is started.
	        if (l == null) {
	        	l = new ArrayList<SearchCondition>();
	        }
	        
	        // index -1 means a new slot
	        int slotSize = l.size();
	        // Index -1, or any index past the end, appends: with 3 saves, index 5 becomes the
	        // fourth entry. Any other index overwrites that slot.
	        if (slotSize < index + 1 || index == -1) {
	        	l.add(s);
	        } else {
	        	l.set(index, s);
	        }
	        // The whole list is rewritten on every save.
	        BitmapUtils.writeObjectToFile(l, key);
				
	        // Both dialogs are closed before the confirmation is shown.
	        afterSave.dismiss();
			callback.dismiss();
			
			ConfirmDialog dialog = new ConfirmDialog(activity, "", false, "保存しました。");
			dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
				
				@Override
				public void onConfirm() {
					// Confirming ends the scene only when refresh is set.
					if (refresh) activity.endScene(true);
				}
			});
			dialog.show();
			
			
		}
	}
