/*
 * Stores the entered keyword on the list activity, then starts a novel search with it and no tag
 * list.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.AppDialog;

class KeywordListener implements AppDialog.OnInputListener {
	final NovelListActivity activity;

	KeywordListener(NovelListActivity act) {
		this.activity = act;
	}

	@Override
	public void onInput(String value) {
		this.activity.keyword = value;
		this.activity.presenter.searchNovels(101, null, this.activity.keyword, 0, 100);
	}
}
