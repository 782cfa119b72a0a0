/*
 * On OK, starts TopActivity from the AppDialog's host activity. this.dialog is the AppDialog, not
 * the DialogInterface parameter of the same name.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.draredex.novelchan.activity.TopActivity;

class OpenTopListener implements DialogInterface.OnClickListener {

    final AppDialog dialog;

    OpenTopListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.dialog.activity, TopActivity.class);
        this.dialog.activity.startActivity(intent);
    }

}
