/*
 * Runs the two taps of a scene move, keyed on sceneActivity.selectedCount. In state 1 it records
 * the source row in checkedCount and moves to state 2. In state 2 it records the target in
 * pendingCount, then either ends edit mode when source and target match or asks whether the scene
 * goes above or below the target. Either answer edits sceneAdapter.scenes in place, writes the
 * whole list through SceneDbWriter and leaves edit mode. Taps in any other state do nothing.
 */
package jp.co.draredex.novelchan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.dialog.AppDialog;
import app.novel.db.SceneDbWriter;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.NovelScene;

// 画面内クラス
class SceneMoveItemClickListener implements AdapterView.OnItemClickListener {

	final SceneListActivity sceneActivity;

	SceneMoveItemClickListener(SceneListActivity sa){
		this.sceneActivity=sa;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long id) {
		if(sceneActivity.selectedCount==1){
			//移動させたいスクリプトを選ぶ
			sceneActivity.checkedCount = pos;
			sceneActivity.toast.cancel();
			sceneActivity.fallbackToast = Toast
				.makeText(sceneActivity, "移動先シーンを選択してください。",
					Toast.LENGTH_SHORT);
			sceneActivity.fallbackToast.show();
			sceneActivity.selectedCount = 2;
		} else if(sceneActivity.selectedCount==2){
			//移動先のシーン選ぶ
			sceneActivity.fallbackToast.cancel();
			sceneActivity.pendingCount = pos;
			if (sceneActivity.checkedCount==pos){
				//同じシーンを選択したらダイアログを出して編集モードを終了
				new AppDialog(sceneActivity).createMessageDialog(0, sceneActivity.getString(R.string.select_same_scene));
				sceneActivity.exitEditMode();
			} else {
				ListView sl = (ListView) sceneActivity.findViewById(R.id.scene_lv);
				// The source scene is fetched before the list changes, because the insert below
				// shifts indices.
				final NovelScene scene = (NovelScene) sl.getItemAtPosition(sceneActivity.checkedCount);

				AlertDialog.Builder builder = new AlertDialog.Builder(sceneActivity);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("選択したスクリプトの上下どちらに移動させますか？");
				builder.setPositiveButton("上",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//スクリプト登録情報をリストと保存先の両方に登録
						sceneActivity.sceneAdapter.scenes.add(sceneActivity.pendingCount, scene);
						// The scene is inserted first and the old copy removed after. For
						// [A,B,C,D] with source 0 and target 2, inserting at 2 gives [A,B,A,C,D],
						// and removing index 0 leaves [B,A,C,D]. With source 3 and target 1,
						// inserting gives [A,D,B,C,D]; the old copy has shifted to index 4, and
						// removing it leaves [A,D,B,C].
						if(sceneActivity.checkedCount<sceneActivity.pendingCount){
							//移動元が移動先より前の時は移動元アイテムを削除
							sceneActivity.sceneAdapter.scenes.remove(sceneActivity.checkedCount);
						} else {
							//それ以外の場合は移動元アイテムの次を削除
							sceneActivity.sceneAdapter.scenes.remove(sceneActivity.checkedCount+1);
						}
						SceneDbWriter writer = new SceneDbWriter(sceneActivity);
						writer.replaceScenes(sceneActivity.editingNovel, sceneActivity.sceneAdapter.scenes);
						sceneActivity.exitEditMode();
					}
				});


				builder.setNegativeButton("下",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//スクリプト登録情報をリストと保存先の両方に登録
						sceneActivity.sceneAdapter.scenes.add(sceneActivity.pendingCount + 1, scene);
						// Works as above but one slot lower. Source 0 and target 2 insert at 3 for
						// [A,B,C,A,D], and removing index 0 leaves [B,C,A,D].
						if (sceneActivity.checkedCount < sceneActivity.pendingCount) {
							//移動元が移動先の前の時はアイテム削除
							sceneActivity.sceneAdapter.scenes.remove(sceneActivity.checkedCount);
						} else {
							//それ以外の場合は移動元スクリプトの次を削除
							sceneActivity.sceneAdapter.scenes.remove(sceneActivity.checkedCount + 1);
						}
						SceneDbWriter writer = new SceneDbWriter(sceneActivity);
						writer.replaceScenes(sceneActivity.editingNovel, sceneActivity.sceneAdapter.scenes);
						sceneActivity.exitEditMode();
					}
				});

				AlertDialog ad = builder.create();
				ad.setCanceledOnTouchOutside(false);
				ad.show();
			}
		}

	}
}
