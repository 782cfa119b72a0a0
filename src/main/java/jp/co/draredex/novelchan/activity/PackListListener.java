/*
 * Listener for the material-pack folder list. It closes that dialog, opens the my-page screen in a
 * new WebActivity, opens the per-folder material editor with a MaterialUploadListener, and opens
 * the pack purchase screen with its own point and selection listeners. It keeps the response
 * handler, for the activity, and the pack view, which the upload and purchase callbacks refresh
 * through this object.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Intent;
import android.view.View;

import app.dialog.FullScreenDialogFragment;
import app.net.ApiUrls;
import app.popup.BuyMaterialPackView;
import app.popup.MaterialPackView;
import app.popup.OriginalMaterialView;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Section;

class PackListListener implements MaterialPackView.PackListener {
    final PackListResponseHandler handler;
    final MaterialPackView packView;

    PackListListener(PackListResponseHandler handler, MaterialPackView packView) {
        this.handler = handler;
        this.packView = packView;
    }

    @Override
    public void onClose() {
        // The same tag PackListResponseHandler shows the folder list under.
        FullScreenDialogFragment frag = (FullScreenDialogFragment)handler.activity.getSupportFragmentManager().findFragmentByTag("page_original_material_pack_list");
        if(frag != null) {
            frag.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // Opened with isMyPage set, so the new WebActivity covers its first load with the loading
        // dialog.
        Intent r = new Intent(handler.activity, WebActivity.class);
        r.putExtra("linkUrl", ApiUrls.myPageUrl);
        r.putExtra("isMyPage", true);
        handler.activity.startActivity(r);
    }

    @Override
    public void onItemSelected(Section sec) {
        //素材セット内の個別素材を編集/追加
        final OriginalMaterialView matView = new OriginalMaterialView(handler.activity, sec);
        // The editor is shown under the tag "page_original_material_list".
        // MaterialUploadListener.onClose and WebActivity.onActivityResult look it up by that tag,
        // so the tag must stay the same in all three places.
        matView.setListener(new MaterialUploadListener(this));
        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        dialog.setContentView(matView);
        // The image picker started from the editor brings another activity to the front, and the
        // picked image is routed to this dialog when it returns.
        dialog.setDismissOnStop(false);
        dialog.show(handler.activity.getSupportFragmentManager(), "page_original_material_list");
    }

    @Override
    public void onDismiss() {
        //追加素材購入
        BuyMaterialPackView buyContainer = new BuyMaterialPackView(handler.activity);
        // Pressing the point display on the purchase screen opens the billing session; selecting a
        // pack goes to PackPriceCallback.
        buyContainer.setPointListener(new ReloadOnPointClickListener(this));
        buyContainer.setSelectListener(new PackPriceCallback(this));
        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        dialog.setContentView(buyContainer);
        // the page's close button goes back to the folder list
        buyContainer.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only the purchase dialog, leaving the folder-list dialog below it
                // open.
                dialog.dismiss();
            }
        });
        dialog.show(handler.activity.getSupportFragmentManager(), "page_buy_original_material_pack");
        // Contents are loaded after show, using the activity's presenter.
        buyContainer.loadContents(handler.activity.presenter);
    }
}
