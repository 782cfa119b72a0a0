/*
 * Fills a ScriptListActivity's material data and uses the given handler for the final UI step. It
 * first restores up to six ordering lists, stored with Java serialization in the app's private
 * files, into AppState. Next it loads six material lists through loadObject and builds lookup maps
 * from three of them: mergeParamList from bgmList codes, embedParams from seList and embedDefaults
 * from cvList. It then loads two more maps and, if the progress dialog is still showing, posts a
 * task through the handler that refreshes scriptAdapter and dismisses the dialog.
 */
package jp.co.draredex.novelchan.activity;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppState;

import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;

// 画面内スレッド
class ScriptSortLoader implements Runnable {

	final ScriptListActivity activity;
	final Handler handler;

	ScriptSortLoader(ScriptListActivity sl, Handler h){
		this.activity=sl;
		this.handler=h;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try{
			// Each sort file is read only if it exists, and its list replaces the AppState one
			// only when non-empty. Any exception skips the files that remain, so their AppState
			// lists stay unchanged.
			if (activity.getFileStreamPath("sort_char").exists()) {
				fis = activity.openFileInput("sort_char");
				ois = new ObjectInputStream(fis);
				List characterList = (List) ois.readObject();
				if(!characterList.isEmpty()){
					AppState.bookmarkIds=characterList;
				}
			}

			if (activity.getFileStreamPath("sort_bg").exists()) {
				fis = activity.openFileInput("sort_bg");
				ois = new ObjectInputStream(fis);
				List backgroundList = (List) ois.readObject();
				if(!backgroundList.isEmpty()){
					AppState.historyIds=backgroundList;
				}
			}

			if (activity.getFileStreamPath("sort_bgm").exists()) {
				fis = activity.openFileInput("sort_bgm");
				ois = new ObjectInputStream(fis);
				List musicList = (List) ois.readObject();
				if(!musicList.isEmpty()){
					AppState.downloadIds=musicList;
				}
			}

			if (activity.getFileStreamPath("sort_se").exists()) {
				fis = activity.openFileInput("sort_se");
				ois = new ObjectInputStream(fis);
				List seList = (List) ois.readObject();
				if(!seList.isEmpty()){
					AppState.favoriteIds=seList;
				}
			}

			if (activity.getFileStreamPath("sort_as").exists()) {
				fis = activity.openFileInput("sort_as");
				ois = new ObjectInputStream(fis);
				List alternateStandingList = (List) ois.readObject();
				if(!alternateStandingList.isEmpty()){
					AppState.readIds=alternateStandingList;
				}
			}

			if (activity.getFileStreamPath("sort_cv").exists()) {
				fis = activity.openFileInput("sort_cv");
				ois = new ObjectInputStream(fis);
				List cvList = (List) ois.readObject();
				if(!cvList.isEmpty()){
					AppState.selectedIds=cvList;
				}
			}
			if (fis != null) {
				fis.close();
			}
			if (ois != null) {
				ois.close();
			}
		}catch(Exception e){}

		// A null from loadObject becomes an empty list, so the isEmpty checks and loops below have
		// a list to work on.
		try {
			activity.charList = (List) activity
				.loadObject("m_01");
			if(activity.charList==null){
				activity.charList = new ArrayList<>();
			}
			activity.bgList = (List) activity
				.loadObject("m_02");
			if(activity.bgList==null){
				activity.bgList = new ArrayList<>();
			}
			activity.bgmList = (List) activity
				.loadObject("m_03");
			if(activity.bgmList==null){
				activity.bgmList = new ArrayList<Volume>();
			}
			activity.seList = (List) activity
				.loadObject("m_04");
			if(activity.seList==null){
				activity.seList = new ArrayList<Volume>();
			}
			activity.asList = (List) activity
				.loadObject("m_05");
			if(activity.asList==null){
				activity.asList = new ArrayList<>();
			}
			activity.cvList = (List) activity
				.loadObject("m_06");
			if(activity.cvList==null){
				activity.cvList = new ArrayList<Volume>();
			}
		} catch (Exception e) {
		}

		// Every BGM item is keyed by its integer code. When a code repeats, the title of the last
		// item seen is kept.
		if(!activity.bgmList.isEmpty()){
			for(Volume v:activity.bgmList){
				for (Section s : v.sections) {
					for(BgmItem bi:s.elements){
						// code must parse as an integer; unlike the loops below, there is no
						// catch inside this loop.
						activity.mergeParamList.put(Integer.parseInt(bi.code), bi.title);
					}
				}
			}
		}

		// 「ID_番号」形式の要素を先頭のIDごとにまとめる
		if(!activity.seList.isEmpty()){
			for(Volume v:activity.seList){
				for (Section s : v.sections) {
					try{
						// Items "12_1" and "12_2" give idToMapOfNames[12] = {1: title, 2: title}.
						// Ids without "_" are skipped, id keeps the last prefix seen, and a bad
						// number drops the whole section.
						HashMap<Integer, String> map = new HashMap<Integer, String>();
						String id = "";
						for(BgmItem bi:s.elements){
							String[] parts = bi.code.split("_");
							if(parts.length>1){
								id = parts[0];
								map.put(Integer.valueOf(parts[1]), bi.title);
							}
						}
						if(!map.isEmpty()&&!id.isEmpty()){
							activity.embedParams.put(Integer.valueOf(id), map);
						}
					}catch(Exception e){}
				}
			}
		}

		// Same grouping as the sound-effect block above, applied to cvList and stored in
		// embedDefaults.
		if(!activity.cvList.isEmpty()){
			for(Volume v:activity.cvList){
				for (Section s : v.sections) {
					try{
						HashMap<Integer, String> map = new HashMap<Integer, String>();
						String id = "";
						for(BgmItem bi:s.elements){
							String[] parts = bi.code.split("_");
							if(parts.length>1){
								id = parts[0];
								map.put(Integer.valueOf(parts[1]), bi.title);
							}
						}
						if(!map.isEmpty()&&!id.isEmpty()){
							activity.embedDefaults.put(Integer.valueOf(id), map);
						}
					}catch(Exception e){}
				}
			}
		}

		activity.materialIdMap = (Map) activity
			.loadObject("fileNametoPackIdMapList");
		activity.usedMaterialMap = (Map) activity
			.loadObject("createNovelUsedMaterialList");

		// The UI update happens only while the dialog is showing, and it is posted through the
		// handler instead of touching the adapter and dialog from this run() directly.
		if(activity.progressDialog.isShowing()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					activity.scriptAdapter
						.notifyDataSetChanged();
					activity.progressDialog.dismiss();
				}
			});
		}
	}
}
