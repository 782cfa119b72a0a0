/*
 * Point-display press handler for the pack purchase view that opens the activity's billing
 * session, reaching it through the PackListListener.
 */
package jp.co.draredex.novelchan.activity;

import android.view.View;

import jp.co.draredex.novelchan.view.NovePointView;

class ReloadOnPointClickListener implements NovePointView.PointClickListener {
    final PackListListener listener;

    ReloadOnPointClickListener(PackListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPressed(View v) {
        listener.handler.activity.showBillingSession();
    }
}
