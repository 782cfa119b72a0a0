/*
 * Handles a click in an AppDialog shown over the editor. Index 0 finishes the activity, index 1
 * calls ScriptListActivity.saveScript(true), and any other index does nothing here.
 */
package app.dialog;

import android.content.DialogInterface;

import jp.co.draredex.novelchan.activity.ScriptListActivity;

/**
 * The choices of the leave-the-editor dialog: 0 leaves without saving, 1 saves and then leaves,
 * 2 (cancel) stays. The host must be a ScriptListActivity.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

    final AppDialog dialog;

    ExitConfirmListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parameter dialog is the clicked DialogInterface; this.dialog is the AppDialog whose
        // activity field is used. Only branch 1 casts, so index 0 works with any activity.
        if (which == 0) {
            this.dialog.activity.finish();
        } else if (which == 1) {
            ((ScriptListActivity) this.dialog.activity).saveScript(true);
        }
    }

}
