/*
 * Click listener for BillingItemView that calls the view listener's onRetry, and does nothing
 * while no listener is set.
 */
package app.popup;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final BillingItemView view;

    ReloadClickListener(BillingItemView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onRetry();
        }
    }
}
