/*
 * Asks apiClient for the user's novels and calls TopActivity.refreshProgress on failure or
 * response alike, without using the returned text.
 */
package jp.co.draredex.novelchan.activity;

import app.novel.api.NovelApi;

class TopReloadRunnable implements Runnable {

	final TopActivity activity;

	TopReloadRunnable(TopActivity ta){
		this.activity=ta;
	}

	@Override
	public void run() {
		activity.apiClient.fetchUserNovels(new NovelApi.ResultCallback(){
			@Override
			public void onFailure() {
				TopActivity.refreshProgress(activity);
			}
			@Override
			public void onResponse(String result) {
				TopActivity.refreshProgress(activity);
			}
		});
	}
}
