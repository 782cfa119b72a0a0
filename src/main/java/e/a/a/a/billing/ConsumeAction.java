/*
 * Consumes one purchase once the billing client is ready and keeps the stored purchase records in
 * step with the result. Each instance knows its position among the purchases passed to
 * processPurchases, so only the one with the last index reports back.
 */
package e.a.a.a.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;

import e.a.a.a.store.model.PurchaseRecord;

import java.util.List;

import jp.co.draredex.novelchan.room.database.AppDatabase;

final class ConsumeAction implements BillingManager.BillingAction

{
    ConsumeAction(final ConsumeParams params, final int i, final int count, final BillingManager.PurchaseQueryListener purchasequerylistener, final String s)
    {
        this.params = params;
        index = i;
        total = count;
        listener = purchasequerylistener;
        tag = s;
    }

    public void onClientReady(final Context context, BillingClient client)
    {
        client.consumeAsync(params, new ConsumeResponseListener() {

            public void onConsumeResponse(final BillingResult e, final String s)
            {
                // A failed consume deletes the stored record found by the returned token, so only
                // successfully consumed purchases remain saved.
                if(e.getResponseCode() != 0)
                {
                    final PurchaseRecord record = AppDatabase.getInstance(context).purchaseDataDao().getByToken(s);
                    if(record != null)
                    {
                        AppDatabase.getInstance(context).purchaseDataDao().delete(record);
                    }
                }
                // The last index, not the last reply to arrive, hides the progress dialog and
                // hands every stored record to the listener with the caller's tag.
                if(index == total - 1 && listener != null)
                {
                    BillingManager.dismissProgress();
                    final List<PurchaseRecord> list = AppDatabase.getInstance(context).purchaseDataDao().getAll();
                    listener.onItemsLoaded(list, tag);
                }
            }

        
        });
    }

    final ConsumeParams params;
    final int index;
    final int total;
    final BillingManager.PurchaseQueryListener listener;
    final String tag;
}
