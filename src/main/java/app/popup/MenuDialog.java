/*
 * Shows an AlertDialog titled with a menu label, listing the given strings, on top of the text
 * input it extends. Choosing an entry sends that entry's index and the current input text to the
 * view model's onResult, and cancel calls the view model's onSubmit. Both paths hide the keyboard.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MenuDialog extends TextInputPopup {

    public MenuDialog(final Context context) {
        super(context);
    }

    public void showMenu(final String[] menus) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext()).setTitle("メニュー")
                .setItems(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a view model the choice is dropped, but the keyboard is still
                        // hidden.
                        if(binding.getViewModel() != null) {
                            // Each "::" in the input becomes the full-width "：：" before delivery,
                            // so "a::b" arrives as "a：：b".
                            String str = binding.editText.getText().toString().replaceAll("::", "：：");
                            binding.getViewModel().onResult(which, str);
                        }
                        hideKeyboard();
                    }
                })
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        if(binding.getViewModel() != null)
                            binding.getViewModel().onSubmit();
                    }
                });
                builder.show();
    }

}
