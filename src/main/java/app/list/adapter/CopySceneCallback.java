/*
 * Duplicates a scene once the user confirms. The copy takes the next scene id from NovelDao and
 * the original's title, script and epilogue fields. It is appended to the adapter's list, and the
 * original's effects are saved under the copy's id. The activity's used-material map then gives
 * the copy the original's material set.
 */
package app.list.adapter;

import app.dialog.ConfirmDialog;
import app.novel.db.NovelDao;
import app.novel.db.SceneDbWriter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.NovelScene;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class CopySceneCallback extends ConfirmDialog.ConfirmCallback {
	final CopySceneTouchListener touchListener;

	CopySceneCallback(CopySceneTouchListener touchListener) {
		this.touchListener=touchListener;
	}

	@Override
	public void onConfirm() {
		NovelDao novelDao = new NovelDao(touchListener.adapter.activity);
		SceneDbWriter sceneDao = new SceneDbWriter(touchListener.adapter.activity);
		NovelScene copyScene = (NovelScene)touchListener.adapter.scenes.get(touchListener.position);
		// The order argument is the list size read before the add below, so in a list of 4 scenes
		// the copy gets order 4, the index it then takes.
		NovelScene saveCopyScene = new NovelScene(copyScene.userNovelId, novelDao.getNextSceneId(copyScene.userNovelId), copyScene.title, copyScene.script, touchListener.adapter.scenes.size(), copyScene.epilogueType, copyScene.epilogueText);

		touchListener.adapter.scenes.add(saveCopyScene);
		touchListener.adapter.activity.sceneAdapter.notifyDataSetChanged();
		ArrayList<Effect> effects = (ArrayList<Effect>) novelDao.getScripts(touchListener.adapter.activity.editingNovel.userNovelId, copyScene.sceneId);
		// Each loaded effect is pointed at the copy's id before saving, so the whole set is
		// written for the new scene.
		for(int i=0; i<effects.size(); i++)  effects.get(i).sceneId = saveCopyScene.sceneId;
		sceneDao.saveScene(touchListener.adapter.activity.editingNovel, saveCopyScene, effects, 1, true);
		
		//使用済みマテリアル管理機能用
		Map<Integer, Set<Integer>> sceneMap;
		sceneMap = touchListener.adapter.activity.usedMaterialMap.get(touchListener.adapter.activity.editingNovel.userNovelId);
		// A novel with no used-material entry stops here, after the copy is already saved.
		if(sceneMap == null) return;
		Set<Integer> sceneSet = sceneMap.get(copyScene.sceneId);
		// The same Set object is stored under the new id, so both scene ids share it.
		touchListener.adapter.activity.usedMaterialMap.get(touchListener.adapter.activity.editingNovel.userNovelId).put(saveCopyScene.sceneId, sceneSet);
		touchListener.adapter.activity.saveObject(touchListener.adapter.activity.usedMaterialMap, "createNovelUsedMaterialList");
	}
}
