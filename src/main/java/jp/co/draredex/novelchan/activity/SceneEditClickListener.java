/*
 * Toggles the scene list's reorder mode. With more than one scene, a first tap enters the mode and
 * any later tap ends it through exitEditMode; with one scene or none, a dialog says there is
 * nothing to swap.
 */
package jp.co.draredex.novelchan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.dialog.ConfirmDialog;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;

// 画面内クラス
class SceneEditClickListener implements View.OnClickListener {
	final SceneListActivity sceneActivity;

	SceneEditClickListener(SceneListActivity sa){
		this.sceneActivity=sa;
	}

	@Override
	public void onClick(View arg0) {
		//編集ボタン
		if(sceneActivity.sceneAdapter.scenes.size()>1){
			ListView scene_lv = (ListView)sceneActivity.findViewById(R.id.scene_lv);
			scene_lv.setDrawSelectorOnTop(true);
			// selectedCount 0 means idle. Setting it to 1 makes SceneMoveItemClickListener treat
			// the next row tap as the scene to move, and that listener cancels the toast stored
			// here.
			if(sceneActivity.selectedCount==0){
				sceneActivity.bitmap =
					BitmapUtils.loadBitmap(sceneActivity, "ScriptCreate/btn_edit_mode_o.png");

				ImageView edit_mode = (ImageView)sceneActivity.findViewById(R.id.btn_edit_mode);
				edit_mode.setImageBitmap(sceneActivity.bitmap);

				sceneActivity.selectedCount = 1;

				sceneActivity.toast = Toast.makeText(sceneActivity, "移動させたいシーンを選択してください。", Toast.LENGTH_SHORT);
				sceneActivity.toast.show();

			} else {
				sceneActivity.exitEditMode();
			}
		} else {
			new ConfirmDialog(sceneActivity,"入れ替えるシーンがありません。").show();
		}
	}
}
