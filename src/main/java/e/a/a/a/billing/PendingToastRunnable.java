/*
 * Shows a confirm dialog saying a purchase is pending; processPurchases posts one to the main
 * thread for each pending purchase.
 */
package e.a.a.a.billing;

import android.content.Context;

import app.dialog.ConfirmDialog;

import jp.co.draredex.novelchan.R;

final class PendingToastRunnable implements Runnable
{
    public void run()
    {
        ConfirmDialog confirmdialog1 = new ConfirmDialog(context, "", false, context.getString(R.string.page_billing_session_pending_purchase));
        confirmdialog1.show();
    }

    PendingToastRunnable(final Context context)
    {
        this.context = context;
    }

    final Context context;
}
