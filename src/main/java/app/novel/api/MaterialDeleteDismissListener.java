/*
 * Finishes a material deletion flow when its dialog closes. With showDeleteInfo set, it first
 * shows an info dialog and hands off to CallbackDismissHandler; otherwise it calls onDone
 * directly. Either way the callback gets doneText after at most one extra dialog.
 */
package app.novel.api;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

import jp.co.draredex.novelchan.R;

class MaterialDeleteDismissListener implements DialogInterface.OnDismissListener {
    final NovelApi owner;
    final boolean showDeleteInfo;
    final NovelApi.ResultCallback callback;
    final String doneText;

    MaterialDeleteDismissListener(NovelApi novelApi, boolean showDeleteInfo, NovelApi.ResultCallback resultCallback, String doneText) {
        this.owner = novelApi;
        this.showDeleteInfo = showDeleteInfo;
        this.callback = resultCallback;
        this.doneText = doneText;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.showDeleteInfo) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.owner.activity, this.owner.activity.getString(R.string.app_material_delete_after_material_info));
            confirmDialog.setOnDismissListener(new CallbackDismissHandler(this));
            confirmDialog.show();
        } else if (this.callback != null) {
            this.callback.onDone(this.doneText);
        }
    }
}
