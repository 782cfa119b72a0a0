/*
 * Click handler that ignores every click and only keeps a reference to the popup that owns it.
 */
package app.popup;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final SupportPopup owner;

    EmptyClickListener(SupportPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
    }
}
