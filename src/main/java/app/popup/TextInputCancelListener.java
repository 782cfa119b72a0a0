/*
 * Handles the cancel button of AutoTextPopup's menu dialog by hiding the keyboard from the text
 * box's window and closing the popup without saving.
 */
package app.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.draredex.novelchan.R;

class TextInputCancelListener implements DialogInterface.OnClickListener {
    final AutoTextPopup popup;

    TextInputCancelListener(AutoTextPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        InputMethodManager imm = (InputMethodManager) this.popup.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) this.popup.view.findViewById(R.id.edit_text)).getWindowToken(), 0);
        this.popup.close();
    }
}
