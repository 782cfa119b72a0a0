/*
 * Moves restore processing off the thread that delivers the response by starting a new thread that
 * runs NovelRestoreTask over the response JSON.
 */
package app.novel.api;

import app.net.response.ServerResponseHandler;
import jp.co.draredex.novelchan.activity.TopActivity;

class NovelRestoreCallback extends ServerResponseHandler {
    final TopActivity activity;

    NovelRestoreCallback(NovelApi novelApi, TopActivity topActivity) {
        this.activity = topActivity;
    }

    public void onResponse(String response) {
        new Thread(new NovelRestoreTask(this, response)).start();
    }
}
