/*
 * Forwards a server response to NovelApi.showDownloadResult, always with true as the first
 * argument, together with the clearData flag and result callback fixed when this handler was
 * built.
 */
package app.novel.api;

import app.net.response.ServerResponseHandler;

class ClearDataCallback extends ServerResponseHandler {
    final NovelApi.ResultCallback callback;
    final boolean clearData;
    final NovelApi owner;

    ClearDataCallback(NovelApi novelApi, boolean clearData, NovelApi.ResultCallback resultCallback) {
        this.owner = novelApi;
        this.clearData = clearData;
        this.callback = resultCallback;
    }

    @Override // app.net.response.ServerResponseHandler
    public void onResponse(String response) {
        this.owner.showDownloadResult(true, this.clearData, this.callback, response);
    }
}
