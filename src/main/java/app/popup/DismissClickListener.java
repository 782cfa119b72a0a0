/*
 * Keeps a BillingItemView for a view click listener whose onClick takes no action.
 */
package app.popup;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {
	
	final BillingItemView popup;

	DismissClickListener(BillingItemView popup_) {
		
		this.popup = popup_;
	}

	@Override
	public void onClick(View v) {

	}
}
