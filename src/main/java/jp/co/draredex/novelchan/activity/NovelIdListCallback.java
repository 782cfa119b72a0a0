/*
 * Receives the selected tag ids, stores them on the list activity and searches novels by them,
 * sending the ids as a JSON array such as [3,7].
 */
package jp.co.draredex.novelchan.activity;

import java.util.List;

import app.novel.api.NovelApi;
import org.json.JSONArray;

class NovelIdListCallback extends NovelApi.ResultCallback {
	final NovelListActivity activity;

	NovelIdListCallback(NovelListActivity act) {
		this.activity = act;
	}

	@Override
	public void onSelect(List<Integer> ids) {
		this.activity.tagIds = ids;

		JSONArray array = new JSONArray(ids);
		String json = array.toString();
		this.activity.presenter.searchNovels(100, json, null, 0, 100);
	}
}
