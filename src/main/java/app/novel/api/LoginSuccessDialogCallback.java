/*
 * After the birth month request succeeds, shows a confirmation dialog on the login handler's
 * activity. Dismissing it triggers ReloadOnDismiss, which refetches app info. The response text is
 * not read.
 */
package app.novel.api;

import app.dialog.ConfirmDialog;

class LoginSuccessDialogCallback extends NovelApi.ResultCallback {
    final LoginCallback loginCallback;

    LoginSuccessDialogCallback(LoginCallback loginCallback) {
        super();
        this.loginCallback = loginCallback;
    }

    @Override // app.novel.api.NovelApi.ResultCallback
    public void onResponse(String response) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this.loginCallback.activity, "", false, "生年月を登録しました");
        confirmDialog.setOnDismissListener(new ReloadOnDismiss(this));
        confirmDialog.show();
    }
}
