/*
 * Shows a titled item list over the text-input popup. It reports the chosen index together with
 * the typed text, or a submit when cancelled.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MenuDialog2 extends TextInputPopup {
    public MenuDialog2(Context context) {
        super(context);
    }

    public void showMenu(String[] items) {
        new AlertDialog.Builder(getContext())
            .setTitle("メニュー")
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Before reporting, ASCII "::" and "***" are replaced with full-width
                    // characters, e.g. "a::b***" becomes "a：：b＊＊＊". replaceAll takes a regex, so
                    // the asterisks are escaped.
                    String text = binding.editText.getText().toString();
                    if(text.contains("::")) {
                        text = text.replaceAll("::","：：");
                    }

                    if(text.contains("***")) {
                        text = text.replaceAll("\\*\\*\\*","＊＊＊");
                    }
                    // When no view model is bound, choosing an item only closes the list.
                    if(binding.getViewModel() != null) binding.getViewModel().onResult(i, text);
                }
            })
            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel hides the keyboard before notifying, and reports onSubmit instead of
                    // a result.
                    hideKeyboard();
                    if(binding.getViewModel() != null) binding.getViewModel().onSubmit();
                }
            })
            .show();
    }
}
