/*
 * Last link of the birthday chain: after the confirmation dialog closes, asks NovelApi to fetch
 * app info, reporting to the callback originally given to LoginCallback.
 */
package app.novel.api;

import android.content.DialogInterface;

class ReloadOnDismiss implements DialogInterface.OnDismissListener {
    final LoginSuccessDialogCallback dialogCallback;

    ReloadOnDismiss(LoginSuccessDialogCallback loginSuccessDialogCallback) {
        this.dialogCallback = loginSuccessDialogCallback;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        LoginCallback loginCallback = this.dialogCallback.loginCallback;
        loginCallback.owner.fetchAppInfo(loginCallback.callback);
    }
}
