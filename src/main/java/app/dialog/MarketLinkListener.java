/*
 * When OK is pressed, opens the app's store page by sending an ACTION_VIEW intent from the host
 * activity.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of the "a newer version is out" notice: opens the app's store page.
 */
class MarketLinkListener implements DialogInterface.OnClickListener {

    final AppDialog dialog;

    MarketLinkListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package name comes from the running activity, so the address always carries the
        // installed app's id. Which button was pressed is not checked.
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id="
                + this.dialog.activity.getPackageName());
        this.dialog.activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

}
