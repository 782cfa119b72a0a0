/*
 * Shows a titled list dialog built from the caller's options and relays the choice to the listener
 * held as the inherited binding's view model. Picking an item passes its zero-based position and
 * the current text of the inherited edit field to onResult, while the cancel button calls
 * onSubmit. Both paths hide the soft keyboard: after the callback for items, and before it for
 * cancel.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ChoicePopup extends TextInputPopup {
    public ChoicePopup(Context context) {
        super(context);
    }

    public void showChoices(String[] options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("メニュー")
                .setItems(
                        options,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (binding.getViewModel() != null) {
                                    // i is the tapped option's index, so with options {"A","B"}
                                    // tapping B sends 1 plus the edit field's text.
                                    binding.getViewModel().onResult(i, binding.editText.getText().toString());
                                }
                                hideKeyboard();
                            }
                        }
                )
                .setNegativeButton(
                        "キャンセル",
                        new DialogInterface.OnClickListener() {
                            @Override // android.content.DialogInterface.OnClickListener
                            public void onClick(DialogInterface dialogInterface, int i) {
                                hideKeyboard();
                                if (binding.getViewModel() != null) {
                                    binding.getViewModel().onSubmit();
                                }
                            }
                        }
                )
                .show();
    }
}
