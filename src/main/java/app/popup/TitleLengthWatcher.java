/*
 * Watches a title EditText and turns the dialog's positive button on or off after every edit. The
 * CommandPickerPopup argument is not kept.
 */
package app.popup;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class TitleLengthWatcher implements TextWatcher {

    final EditText input;
    final android.app.AlertDialog dialog;

    TitleLengthWatcher(CommandPickerPopup popup, EditText input, android.app.AlertDialog dialog) {
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (this.input.getText().toString().equals("")) {
            // Button -1 is DialogInterface.BUTTON_POSITIVE.
            this.dialog.getButton(-1).setEnabled(false);
        } else {
            this.dialog.getButton(-1).setEnabled(true);
        }
        // Over 60 characters disables the button; for example 61 characters stays disabled, and
        // newlines are not replaced in that case.
        if (this.input.getText().toString().length() > 60) {
            this.dialog.getButton(-1).setEnabled(false);
        } else {
            if (this.input.getText().toString().contains("\n")) {
                // Replacing newlines with spaces fires this watcher again; that pass finds no
                // newline and stops, so "ab\ncd" becomes "ab cd".
                this.input.setText(this.input.getText().toString().replaceAll("\n", " "));
            }
            // Within the limit, the final state is enabled exactly when the text is non-empty.
            this.dialog.getButton(-1).setEnabled(!this.input.getText().toString().equals(""));
        }

    }
}
