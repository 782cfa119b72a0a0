/*
 * Receives BillingManager's results for one purchase or restore run and turns them into the
 * pending-purchase flag and a server receipt check, with every path ending in
 * NovelHomeActivity.showPurchaseResult.
 */
package jp.co.draredex.novelchan.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import app.novel.api.NovelApi;
import e.a.a.a.billing.BillingManager;
import e.a.a.a.store.model.PurchaseRecord;

/**
 * 购买记录处理的回调
 *
 * 1. onComplete(hasItems) - 设置或清除 has_pending_purchase
 *
 * 2. onItemsLoaded(records, type) - 购买记录加载完成
 *    - records.size() > 0 → 调用 presenter.verifyReceipts() 向服务器校验票据
 *      （type为"restore"时传"1"，否则传"0"）
 *      onFinish() → showPurchaseResult(success=true)
 *      onResponse() → showPurchaseResult(success=true)，并清除待处理标记
 *      onFailure() → showPurchaseResult(success=false)
 *    - records.size()=0 → 直接 showPurchaseResult(success=true)
 */
class PurchaseCallback implements BillingManager.PurchaseQueryListener {

    /**
     * Its presenter sends the receipts, and its showPurchaseResult shows every outcome.
     */
    final NovelHomeActivity activity;

    PurchaseCallback(NovelHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(boolean hasItems) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        if (hasItems) {
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // the billing page's pending check sees it immediately.
            settings.edit().putBoolean("has_pending_purchase", true).apply();
        } else {
            settings.edit().remove("has_pending_purchase").apply();
        }
    }

    @Override
    public void onItemsLoaded(List<PurchaseRecord> records, String type) {

        // 有购买记录时向服务器校验
        if (records.size() > 0) {
            // "restore" becomes "1", while "purchase" or any other type becomes "0".
            final String finalType = type.equals("restore") ? "1" : "0";
            activity.presenter.verifyReceipts(
                    records, finalType,
                    new NovelApi.ResultCallback() {
                        @Override
                        public void onFinish() {
                            activity.showPurchaseResult(records, true, type, false);
                        }

                        @Override
                        public void onFailure() {
                            activity.showPurchaseResult(records, false, type, false);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only this path passes firstReceiptSucc true, so only a server
                            // response clears the pending flag; onFinish reports success but keeps
                            // it.
                            activity.showPurchaseResult(records, true, type, true);
                        }
                    });
        } else {
            // With no records nothing is deleted and the flag stays as onComplete left it.
            activity.showPurchaseResult(records, true, type, false);
        }
    }
}
