/*
 * Opens WebActivity from the billing view's activity, passing the terms URL under the "linkUrl"
 * extra.
 */
package app.popup;

import android.content.Intent;
import android.view.View;

import app.net.ApiUrls;
import jp.co.draredex.novelchan.activity.WebActivity;

class TermsLinkClickListener implements View.OnClickListener {
    final BillingItemView view;

    TermsLinkClickListener(BillingItemView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(view.activity, WebActivity.class);
        intent.putExtra("linkUrl", ApiUrls.termsUrl);
        // Launched from the activity held by BillingItemView, not from the clicked view's context.
        view.activity.startActivity(intent);
    }
}
