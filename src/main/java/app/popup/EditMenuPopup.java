/*
 * Offers a two-entry menu while text is being edited. The first entry sends the edit field's text
 * to the bound listener's onResult with index 0, and the second calls onSubmit without it. Either
 * way the soft keyboard is then hidden using the edit field's window token.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public class EditMenuPopup extends TextInputPopup {

    public EditMenuPopup(Context context) {
        super(context);
    }

    public void showEditMenu() {
        CharSequence[] options = {"編集完了", "キャンセル"};
        new AlertDialog.Builder(getContext())
                .setTitle("メニュー")
                .setItems(
                        options,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Indices follow the order of the options array, so 0 is the
                                // finish entry and 1 the cancel entry; a missing listener skips
                                // the callback, but the keyboard is still hidden.
                                if (i == 0) {
                                    if (binding.getViewModel() != null) {
                                        binding.getViewModel().onResult(i, binding.editText.getText().toString());
                                    }
                                } else if (i == 1) {
                                    if (binding.getViewModel() != null) {
                                        binding.getViewModel().onSubmit();
                                    }
                                }
                                ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binding.editText.getWindowToken(), 0);
                            }
                        }
                )
                .show();
    }

}
