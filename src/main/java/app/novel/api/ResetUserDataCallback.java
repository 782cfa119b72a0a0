/*
 * On a successful reset response, commits the three setup flags that are also written after a
 * device restore, then lets TopActivity run its pending tasks. The response body is not read.
 */
package app.novel.api;

import app.net.response.ServerResponseHandler;
import jp.co.draredex.novelchan.activity.TopActivity;

class ResetUserDataCallback extends ServerResponseHandler {
    final TopActivity activity;

    ResetUserDataCallback(NovelApi novelApi, TopActivity topActivity) {
        this.activity = topActivity;
    }

    @Override // app.net.response.ServerResponseHandler
    public void onResponse(String response) {
        this.activity.prefs.edit().putString("registers_user_name", "1").commit();
        this.activity.prefs.edit().putString("is_data_clear", "1").commit();
        this.activity.prefs.edit().putString("is_add_bg", "1").commit();
        this.activity.runTasks();
    }
}
