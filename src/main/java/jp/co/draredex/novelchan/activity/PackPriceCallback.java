/*
 * Runs when a pack is chosen on the purchase screen. If the pack's price is greater than the held
 * points, it shows a dialog that can open billing. Otherwise it asks for confirmation and hands
 * the purchase to BuyConfirmAction.
 */
package jp.co.draredex.novelchan.activity;

import app.dialog.ConfirmDialog;
import app.popup.BuyMaterialPackView;
import app.AppState;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.net.BillingContentsListResponse;

class PackPriceCallback implements BuyMaterialPackView.ContentsSelectListener {
    final PackListListener listener;

    PackPriceCallback(PackListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelect(BillingContentsListResponse contents) {

        //購入確認
        if(Integer.parseInt(contents.price) > Integer.parseInt(AppState.fontSize)) {
            ConfirmDialog dialog = new ConfirmDialog(listener.handler.activity, "", true, listener.handler.activity.getString(R.string.page_buy_original_material_pack_error_exceeded_point));
            dialog.setButtonTexts("のべコイン購入", "閉じる");
            // Confirming the error dialog opens the billing session.
            dialog.setCallback(new ReloadOnDialogConfirm(this));
            dialog.show();
        }
        else {
            String message = String.format(listener.handler.activity.getString(R.string.page_buy_original_material_pack_buy), contents.name);
            final String packName = contents.name;
            ConfirmDialog dialog = new ConfirmDialog(listener.handler.activity, "", true, message);
            dialog.setCallback(new BuyConfirmAction(this, contents, packName));
            dialog.show();
        }
    }
}
