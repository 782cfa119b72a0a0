/*
 * Worker-thread body for ModeCallback. It dispatches the response by mode, then always notifies
 * the caller's onResponse and posts the progress dialog's hide to the main looper.
 */
package app.novel.api;

import android.os.Handler;
import android.os.Looper;

import jp.co.draredex.novelchan.activity.TopActivity;
import util.log.AppLogger;

class ModeDispatchTask implements Runnable {
    final String json;
    final ModeCallback modeCallback;

    ModeDispatchTask(ModeCallback modeCallback, String json) {
        this.modeCallback = modeCallback;
        this.json = json;
    }

    public void run() {
        if (this.modeCallback.mode == 0) {
            AppLogger.logInfo(Thread.currentThread().getName());
            this.modeCallback.owner.downloadResources(this.json, true, this.modeCallback.callback);
        } else if (this.modeCallback.mode == 1 && (this.modeCallback.owner.activity instanceof TopActivity)) {
            TopActivity topActivity = (TopActivity) this.modeCallback.owner.activity;
            try {
                topActivity.loadNovelMaterials(this.json);
            } catch (Exception e) {
                topActivity.uiHandler.post(new ErrorReportTask(this, e, topActivity));
            }
        }
        // This runs on this worker thread, even after a failed load or a skipped dispatch.
        if (this.modeCallback.callback != null) {
            this.modeCallback.callback.onResponse(this.json);
        }
        System.out.println("waitdialog:hide");
        new Handler(Looper.getMainLooper()).post(new WaitDialogHideTask(this.modeCallback.owner));
    }
}
