/*
 * Confirm-dialog callback for buying a material pack. On confirmation it asks the presenter to
 * fetch the chosen content by its id, and hands the result to a PackBuyCallback that reads the
 * pack name and the activity chain back from this object.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.data.net.BillingContentsListResponse;

class BuyConfirmAction extends ConfirmDialog.ConfirmCallback {
    final PackPriceCallback priceCallback;
    final BillingContentsListResponse response;
    /**
     * Pack name, used by PackBuyCallback to format the purchase-complete message.
     */
    final String name;

    BuyConfirmAction(PackPriceCallback priceCallback, BillingContentsListResponse response, String name) {
        this.priceCallback = priceCallback;
        this.response = response;
        this.name = name;
    }

    @Override
    public void onConfirm() {
        //選択したコンテンツを購入
        priceCallback.listener.handler.activity.presenter
            .fetchContent(response.id, new PackBuyCallback(this));
    }
}
