/*
 * Pairs a billing-library SkuDetails with a display name and product id.
 */
package jp.co.draredex.novelchan.data;

import com.android.billingclient.api.SkuDetails;

public class BillingItem {
   public SkuDetails skuDetails;
   public String name;
   public String productId;
}
