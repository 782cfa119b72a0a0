package app.novel.api;

import app.net.response.ServerResponseHandler;

class PlainCallback extends ServerResponseHandler {
    final NovelApi.ResultCallback callback;
    final NovelApi owner;

    PlainCallback(NovelApi novelApi, NovelApi.ResultCallback resultCallback) {
        this.owner = novelApi;
        this.callback = resultCallback;
    }

    @Override // app.net.response.ServerResponseHandler
    public void onResponse(String response) {
        // Passes false where ModeDispatchTask passes true. An exception here is reported as
        // onFailure.
        try {
            this.owner.downloadResources(response, false, this.callback);
        } catch (Exception e) {
            if (this.callback != null) this.callback.onFailure();
        }
    }
}
