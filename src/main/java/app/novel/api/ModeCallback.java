/*
 * Handles a server response in one of two modes: 0 downloads resources, and 1 loads novel
 * materials into TopActivity. The response is processed on a new thread. Meanwhile a shared
 * progress dialog kept in NovelApi.helper is shown, and later hidden, through posts to the main
 * looper. The error hooks show a dialog or resume TopActivity, then report onFailure to the
 * caller.
 */
package app.novel.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import app.dialog.ConfirmDialog;
import app.dialog.CustomProgressDialog;
import app.net.response.ServerResponseHandler;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.TopActivity;

class ModeCallback extends ServerResponseHandler {
    final NovelApi.ResultCallback callback;
    final int mode;
    final NovelApi owner;

    ModeCallback(NovelApi novelApi, int mode, NovelApi.ResultCallback resultCallback) {
        this.owner = novelApi;
        this.mode = mode;
        this.callback = resultCallback;
    }

    @Override // app.net.response.ServerResponseHandler
    public void onResponse(String response) {
        System.out.println("waitdialog:show");
        // The progress dialog is created once and reused across calls; the user cannot cancel it.
        if (this.owner.helper == null) {
            (this.owner.helper = new CustomProgressDialog(this.owner.activity)).setCancelable(false);
        }
        // This is posted before the worker starts, so the show runs ahead of the hide that the
        // worker later posts to the same main queue.
        new Handler(Looper.getMainLooper()).post(new WaitDialogShowTask(this.owner));
        new Thread(new ModeDispatchTask(this, response)).start();
    }

    @Override // app.net.response.ServerResponseHandler
    public void showConnectionError(Activity activity) {
        AlertDialog confirmDialog;
        if (activity instanceof TopActivity) {
            TopActivity topActivity = (TopActivity) activity;
            // Only a TopActivity reacts here: mode 0 warns about the connection, mode 1 just
            // resumes its tasks, and other modes show nothing.
            if (this.mode == 0) {
                confirmDialog = new ConfirmDialog(activity, "", false, null);
                confirmDialog.setMessage("通信に失敗しました。\n電波状況の良いところでお使いください。");
                confirmDialog.show();
            } else if (this.mode == 1) {
                topActivity.runTasks();
            }
        }
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }

    @Override // app.net.response.ServerResponseHandler
    public void handleResponse(NovelHomeActivity novelHomeActivity, String response) {
        super.handleResponse(novelHomeActivity, response);
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }

    @Override // app.net.response.ServerResponseHandler
    public void showServerError(Activity activity) {
        AlertDialog confirmDialog = new ConfirmDialog(activity, "", false, null);
        confirmDialog.setMessage("サーバーでエラーが発生しました。ご迷惑をおかけし申し訳ありませんが、時間をおいて再度お使いください。");
        confirmDialog.show();
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }
}
