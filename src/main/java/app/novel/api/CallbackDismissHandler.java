/*
 * Second step of MaterialDeleteDismissListener: when the delete-info dialog closes, the stored
 * callback's onDone receives the same doneText, unless no callback was given.
 */
package app.novel.api;

import android.content.DialogInterface;

class CallbackDismissHandler implements DialogInterface.OnDismissListener {
    final MaterialDeleteDismissListener listener;

    CallbackDismissHandler(MaterialDeleteDismissListener materialDeleteDismissListener) {
        this.listener = materialDeleteDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.listener.callback != null) {
            this.listener.callback.onDone(this.listener.doneText);
        }
    }
}
