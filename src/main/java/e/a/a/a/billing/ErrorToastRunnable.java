/*
 * Shows the generic unknown-error confirm dialog; queryInAppPurchases posts it to the main thread
 * when the purchases query fails.
 */
package e.a.a.a.billing;

import android.content.Context;

import app.dialog.ConfirmDialog;

import jp.co.draredex.novelchan.R;

final class ErrorToastRunnable implements Runnable
{
    public void run()
    {
        ConfirmDialog confirmdialog1 = new ConfirmDialog(context, "", false, context.getString(R.string.error_unknown));
        confirmdialog1.show();
    }

    ErrorToastRunnable(final Context context)
    {
        this.context = context;
    }

    final Context context;
}
