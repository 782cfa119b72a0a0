/*
 * Opens WebActivity from the billing view's activity, passing the privacy URL under the "linkUrl"
 * extra.
 */
package app.popup;

import android.content.Intent;
import android.view.View;

import app.net.ApiUrls;
import jp.co.draredex.novelchan.activity.WebActivity;

class PrivacyLinkClickListener implements View.OnClickListener {
    final BillingItemView view;

    PrivacyLinkClickListener(BillingItemView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(view.activity, WebActivity.class);
        intent.putExtra("linkUrl", ApiUrls.privacyUrl);
        // The activity field of BillingItemView supplies both the Intent context and the starter.
        view.activity.startActivity(intent);
    }
}
