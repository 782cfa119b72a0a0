/*
 * Relays login responses to the caller's callback. When the user enters a birth year and month, it
 * sends them through fetchMonthlyRanking; LoginSuccessDialogCallback then confirms, and
 * ReloadOnDismiss refetches app info.
 */
package app.novel.api;

import app.net.response.ServerResponseHandler;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import util.log.AppLogger;

class LoginCallback extends ServerResponseHandler {
    final NovelApi.ResultCallback callback;
    final NovelHomeActivity activity;
    final NovelApi owner;

    LoginCallback(NovelApi novelApi, NovelApi.ResultCallback resultCallback, NovelHomeActivity novelHomeActivity) {
        this.owner = novelApi;
        this.callback = resultCallback;
        this.activity = novelHomeActivity;
    }

    @Override // app.net.response.ServerResponseHandler
    public void onResponse(String response) {
        AppLogger.logInfo("call_back", response);
        if (this.callback != null) {
            this.callback.onResponse(response);
        }
    }

    @Override // app.net.response.ServerResponseHandler
    public void onBirthdayEntered(String year, String month) {
        // The chained callback keeps this handler so its activity and original callback stay
        // reachable.
        this.owner.fetchMonthlyRanking(year, month, new LoginSuccessDialogCallback(this));
    }
}
