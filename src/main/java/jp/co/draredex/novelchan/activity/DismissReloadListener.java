/*
 * Dismiss callback for the pack-list dialog that reloads the activity's WebView when the dialog
 * closes. Any exception from the reload is swallowed, so closing the dialog never throws.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.FullScreenDialogFragment;

class DismissReloadListener implements FullScreenDialogFragment.DismissCallback {
    final PackListResponseHandler handler;

    DismissReloadListener(PackListResponseHandler handler) {

        this.handler = handler;
    }

    @Override
    public void onDismiss() {
        //閉じたらWebページを再読み込みする
        try {
            handler.activity.webView.reload();
        } catch (Exception e) {
        }
    }
}
