/*
 * Point-display press handler for the folder-list view that opens the activity's billing session,
 * reaching it through the response handler.
 */
package jp.co.draredex.novelchan.activity;

import android.view.View;

import jp.co.draredex.novelchan.view.NovePointView;

class ReloadOnPointClick implements NovePointView.PointClickListener {
    final PackListResponseHandler handler;

    ReloadOnPointClick(PackListResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPressed(View v) {
        handler.activity.showBillingSession();
    }
}
