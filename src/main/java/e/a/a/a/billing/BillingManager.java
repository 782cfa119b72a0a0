/*
 * Wraps one shared Play Billing client behind static methods for querying product prices,
 * launching a purchase, and recording and consuming purchases. Every operation goes through
 * connect, which reuses a ready client or builds and connects a new one, then runs a BillingAction
 * with it. Callback results are posted to the main thread, where one shared progress dialog is
 * shown and hidden. Details fetched by queryProducts are cached in a static map that
 * processPurchases reads for prices.
 */
package e.a.a.a.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.dialog.ConfirmDialog;
import app.dialog.CustomProgressDialog;

import e.a.a.a.store.model.PurchaseRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.data.BillingItem;
import jp.co.draredex.novelchan.room.database.AppDatabase;

public class BillingManager
{
    /**
     * Work to run once the client is connected; connect calls it either at once or after setup
     * finishes.
     */
    public static interface BillingAction
    {
        void onClientReady(Context context, BillingClient client);
    }

    /**
     * Receives the outcome of queryProducts on the main thread: either the requested items with
     * the cached detail map, or the failing response code.
     */
    public static interface PurchasesListener
    {
        void onItemsReady(Context context, BillingClient client, List<BillingItem> items, Map<String, SkuDetails> details);
        void onError(int responseCode);
    }

    /**
     * Marker type for the activity that receives purchase updates; it is always cast to
     * NovelHomeActivity where it is used.
     */
    public static interface BillingHost {}

    /**
     * Receives results of processPurchases: onComplete with the pending flag or false, and
     * onItemsLoaded with every stored record once consuming is done.
     */
    public static interface PurchaseQueryListener
    {
        void onItemsLoaded(List<PurchaseRecord> records, String tag);
        void onComplete(boolean success);
    }

    private static BillingClient billingClient;
    /**
     * Maps a product id to its details from the latest non-empty successful query;
     * processPurchases reads it to fill in prices.
     */
    static Map<String, SkuDetails> productDetailsMap;
    /**
     * One dialog, created by the first showProgress with that call's context and reused
     * afterwards.
     */
    static CustomProgressDialog progressDialog;
    /**
     * Set on each connect and used by the purchases-updated listener to reach the activity.
     */
    private static BillingHost hostActivity;

    static
    {
        productDetailsMap = new HashMap<String, SkuDetails>();
    }

    static void dismissProgress()
    {
        (new Handler(Looper.getMainLooper())).post(new DismissProgressRunnable());
    }

    /**
     * Only a ready client is closed. The field keeps its reference, so the next connect finds it
     * not ready and builds a new client.
     */
    public static void endConnection()
    {
        if(billingClient != null && billingClient.isReady())
            billingClient.endConnection();
    }

    /**
     * Runs a synchronous query of owned in-app purchases and never returns null. On any non-zero
     * code it posts an error dialog to the main thread and returns an empty list.
     */
    public static List<Purchase> queryInAppPurchases(Context context, BillingClient client)
    {
        List<Purchase> list1 = new ArrayList<Purchase>();
        Purchase.PurchasesResult result = client.queryPurchases("inapp");
        if(result.getResponseCode() == 0)
        {
            list1.addAll(result.getPurchasesList());
            return list1;
        } else
        {
            (new Handler(Looper.getMainLooper())).post(new ErrorToastRunnable(context));
            return new ArrayList<Purchase>();
        }
    }

    public static void connect(final NovelHomeActivity activity, final BillingAction action)
    {
        hostActivity = activity;
        showProgress(activity);
        // A ready client skips setup: the progress dialog is dismissed and the action runs right
        // away on the calling thread.
        if(billingClient != null && billingClient.isReady())
        {
            (new Handler(Looper.getMainLooper())).post(new DismissProgressRunnable());
            action.onClientReady(activity, billingClient);
            return;
        }
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.setListener(new PurchasesUpdatedListener() {

            public void onPurchasesUpdated(BillingResult e, List<Purchase> list)
            {
                dismissProgress();
                if(e.getResponseCode() != 0 || list == null) {
                    // Code 7 leads to the already-owned restore message, but only when owned
                    // purchases are found; otherwise it returns with no message.
                    if(e.getResponseCode() == 7)
                    {
                        List<Purchase> list1 = queryInAppPurchases(activity, billingClient);
                        List<PurchaseRecord> list2 = AppDatabase.getInstance(activity).purchaseDataDao().getAll();
                        if(list1.size() > 0 && hostActivity != null)
                        {
                            ((NovelHomeActivity )hostActivity).showRestoreMessage(R.string.page_billing_session_already_owned, list1, list2);
                            return;
                        }
                    } else
                    if(hostActivity != null)
                    {
                        BillingHost bcallback = hostActivity;
                        int i = e.getResponseCode();
                        Activity activity2 = (NovelHomeActivity) bcallback;
                        // 1 is a purchase cancelled by the user, which needs no message
                        if(i != 1) {
                            ConfirmDialog confirmdialog1 = new ConfirmDialog(activity2, "", false, activity2.getString(R.string.page_billing_session_failed_purchase));
                            confirmdialog1.show();
                        }
                    }
                    return;
                }
                // An empty success list is ignored; otherwise the host activity takes over with
                // the purchases.
                if(list.size() > 0 && hostActivity != null)
                    ((NovelHomeActivity )hostActivity).startPurchase(list);
            }

        
        });
        // Pending purchases are enabled so that processPurchases can receive purchases in the
        // pending state.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {

            // The action runs whatever the setup result code is. A disconnect only hides the
            // progress dialog, and the action is dropped.
            public void onBillingSetupFinished(BillingResult e)
            {
                dismissProgress();
                if(action != null)
                    action.onClientReady(activity, billingClient);
            }

            public void onBillingServiceDisconnected()
            {
                dismissProgress();
            }

        
        });
    }

    /**
     * Flow parameters are built before connecting, so once the client is ready the action only has
     * to start the purchase screen from the activity.
     */
    public static void launchPurchase(final NovelHomeActivity activity, SkuDetails details)
    {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(details);
        final BillingFlowParams flowParams = builder.build();
        connect(activity, new BillingAction() {

            public void onClientReady(Context context, BillingClient client)
            {
                client.launchBillingFlow(activity, flowParams);
            }

        
        });
    }

    /**
     * Saves purchased items, warns about pending ones and consumes every purchase, each through
     * its own connect call and ConsumeAction. A null or empty list reports failure and then
     * returns the records already stored.
     */
    public static void processPurchases(final NovelHomeActivity activity, final List<Purchase> purchases, String tag, PurchaseQueryListener listener)
    {
        if(purchases != null && purchases.size() != 0) {
            showProgress(activity);
            int index = 0;
            boolean pending = false;
            for (Purchase purchase : purchases) {
                ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                ConsumeParams params = builder.build();
                // 1: purchased, 2: pending
                if(purchase.getPurchaseState() == 1) {
                    PurchaseRecord record = new PurchaseRecord();
                    record.product_id = (String) purchase.getSkus().get(0);
                    record.receipt = purchase.getOriginalJson();
                    record.signature = purchase.getSignature();
                    record.token = params.getPurchaseToken();
                    if(productDetailsMap.containsKey(purchase.getSkus().get(0)))
                        record.price = (productDetailsMap.get(purchase.getSkus().get(0))).getPrice();
                    AppDatabase.getInstance(activity).purchaseDataDao().upsertAll(record);
                } else {
                    if (purchase.getPurchaseState() == 2) {
                        (new Handler(activity.getMainLooper())).post(new PendingToastRunnable(activity));
                        pending = true;
                    }
                }
                // index and size let ConsumeAction know which consume is last. With three
                // purchases the indexes are 0, 1 and 2, and the consume for index 2 triggers the
                // final report.
                int size = purchases.size();
                connect(activity, new ConsumeAction(params, index, size, listener, tag));
                index += 1;
            }
            // onComplete(true) fires right after the loop, before any consume has answered; with
            // no pending purchase it is not called here.
            if(pending)
                listener.onComplete(pending);
        } else
        {
            listener.onComplete(false);
            List<PurchaseRecord> list1 = AppDatabase.getInstance(activity).purchaseDataDao().getAll();
            listener.onItemsLoaded(list1, tag);
            return;
        }
    }

    /**
     * Posted to the main thread because dialogs are shown there; any exception while showing is
     * ignored.
     */
    private static void showProgress(final Context context)
    {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {

            public void run()
            {
                try
                {
                    if(progressDialog == null)
                        progressDialog = new CustomProgressDialog(context);
                    progressDialog.show();
                }
                catch(Exception exception) { return; }
            }

        
        });
    }

    public static void queryProducts(NovelHomeActivity activity, List<BillingItem> items, PurchasesListener listener)
    {
        showProgress(activity);
        List<String> ids = new ArrayList<String>();
        for (BillingItem item : items) {
            ids.add(((BillingItem) item).productId);
        }
        connect(activity, new SkuDetailsCallback(ids, listener, items));
    }

    /**
     * Holds the ids, listener and items of one queryProducts call, so the details query can run
     * after connect.
     */
    static final class SkuDetailsCallback implements BillingAction
    {
        SkuDetailsCallback(List productids, PurchasesListener purchaseslistener, List list)
        {
            productIds = productids;
            listener = purchaseslistener;
            items = list;
        }
        public void onClientReady(Context context, BillingClient client)
        {
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(productIds);
            builder.setType("inapp");
            SkuDetailsListener skudetailslistener = new SkuDetailsListener(context, client);
            client.querySkuDetailsAsync(builder.build(), skudetailslistener);
        }

        final List productIds;
        final PurchasesListener listener;
        final List items;

        /**
         * Handles the details reply. On code 0 it rebuilds the cached map when details came back
         * and posts success; otherwise it posts the error code. Both posts run on the main thread.
         */
        class SkuDetailsListener implements SkuDetailsResponseListener {

            public void onSkuDetailsResponse(BillingResult e, List<SkuDetails> details)
            {
                dismissProgress();
                if(e.getResponseCode() == 0) {
                if(details.size() > 0)
                {
                    // A new map replaces the old one, so only products from this reply stay
                    // cached; an empty reply keeps the previous map.
                    productDetailsMap = new HashMap<String, SkuDetails>();
                    SkuDetails skudetails;
                    for(Iterator iterator = details.iterator(); iterator.hasNext(); productDetailsMap.put(skudetails.getSku(), skudetails))
                        skudetails = (SkuDetails)iterator.next();

                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new SkuSuccessRunnable());
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new SkuErrorRunnable(e));
                }
            }

            final SkuDetailsCallback owner;
            final Context context;
            final BillingClient client;

            SkuDetailsListener(Context context, BillingClient client)
            {
                owner = SkuDetailsCallback.this;
                this.context = context;
                this.client = client;
            }

            class SkuErrorRunnable implements Runnable {

                public void run()
                {
                    parent.owner.listener.onError(result.getResponseCode());
                }

                final SkuDetailsListener parent;
                final BillingResult result;


                SkuErrorRunnable(BillingResult skuresult)
                {
                    parent = SkuDetailsListener.this;
                    result = skuresult;
                }
            }

            class SkuSuccessRunnable implements Runnable {

                public void run()
                {
                    parent.owner.listener.onItemsReady(context, client, parent.owner.items, productDetailsMap);
                }

                final SkuDetailsListener parent;

                SkuSuccessRunnable()
                {
                    parent = SkuDetailsListener.this;
                }
            }
        }
    }



}
