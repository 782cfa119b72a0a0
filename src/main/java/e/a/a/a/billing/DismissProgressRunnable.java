/*
 * Hides the shared billing progress dialog if one exists, ignoring any exception from dismiss.
 */
package e.a.a.a.billing;

final class DismissProgressRunnable implements Runnable
{
    public void run()
    {
        try
        {
            if(BillingManager.progressDialog != null)
                BillingManager.progressDialog.dismiss();
        }
        catch(Exception exception) { return; }
    }
}
