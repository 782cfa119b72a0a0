/*
 * Asks apiClient for the downloaded-novel list and calls TopActivity.refreshProgress when the
 * request ends, whether it failed or answered. The response text is not used.
 */
package jp.co.draredex.novelchan.activity;

import app.novel.api.NovelApi;

class TopRefreshRunnable implements Runnable {

	final TopActivity activity;

	TopRefreshRunnable(TopActivity ta){
		this.activity=ta;
	}

	@Override
	public void run() {
		activity.apiClient.fetchDlNovelList(false,new NovelApi.ResultCallback(){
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
