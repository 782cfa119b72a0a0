/*
 * Callback for the material-status request WebActivity sends for the original_material link. When
 * the request is done, it shows the pack folder list in a full-screen dialog. It wires point
 * presses to billing, folder actions to PackListListener, and dismissal to a WebView reload. On
 * the first time only, it also opens the my-page screen as help.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Intent;

import app.novel.api.NovelApi;
import app.dialog.FullScreenDialogFragment;
import app.net.ApiUrls;
import app.popup.MaterialPackView;

class PackListResponseHandler extends NovelApi.ResultCallback {
    final WebActivity activity;

    PackListResponseHandler(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone(String response) {
        final MaterialPackView packView = new MaterialPackView(activity);
        // Listeners keep this handler, which is how they reach the activity.
        packView.setPointListener(new ReloadOnPointClick(this));
        packView.setPackListener(new PackListListener(this, packView));

        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        dialog.setContentView(packView);
        // Closing the folder list reloads the WebView through DismissReloadListener, so the page
        // reflects any purchase, upload or deletion.
        dialog.setDismissOnStop(false);
        dialog.setDismissListener(new DismissReloadListener(this));
        dialog.show(activity.getSupportFragmentManager(), "page_original_material_pack_list");
        // Materials are loaded after the dialog is shown.
        packView.loadMaterials(activity);

        // The flag is written right after starting the help page, so the page opens at most once
        // per install of these prefs.
        boolean once = activity.prefs.getBoolean("saw_original_material_help", false);
        if (!once) {
            Intent r = new Intent(activity, WebActivity.class);
            r.putExtra("linkUrl", ApiUrls.myPageUrl);
            r.putExtra("isMyPage", true);
            activity.startActivity(r);
            activity.prefs.edit().putBoolean("saw_original_material_help", true).apply();
        }
    }
}
