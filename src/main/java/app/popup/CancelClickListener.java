package app.popup;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final BillingItemView view;

    CancelClickListener(BillingItemView v) {
        view = v;
    }

    /**
     * Reports selection 0 to the listener; does nothing while no listener has been set.
     */
    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onSelect(0);
        }
    }
}
