/*
 * Confirm-dialog callback that asks the presenter to delete the pack files once the user agrees.
 * It passes itself to DeleteMaterialCallback so the follow-up step reads the same type and ids.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.ConfirmDialog;

class DeleteConfirmListener extends ConfirmDialog.ConfirmCallback {
    final WebActivity activity;
    final int type, cId, pId;

    DeleteConfirmListener(WebActivity activity, int type, int cId, int pId) {

        this.activity = activity;
        this.type = type;
        this.cId = cId;
        this.pId = pId;
    }

    @Override
    public void onConfirm() {
        activity.presenter.deletePackFiles(type, cId, pId, new DeleteMaterialCallback(this));
    }
}
