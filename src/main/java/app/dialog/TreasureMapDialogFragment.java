/*
 * Shows an alert that holds one message and one OK button. The OK button's null listener means a
 * press only dismisses the dialog. Because the dialog is built in onCreateDialog, the framework
 * can build it again after a configuration change.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import jp.co.draredex.novelchan.R;

/**
 * The hidden dialog that TopActivity opens when the special ID is entered on the device-change
 * screen. It uses the framework's fragments, as its caller does.
 */
public class TreasureMapDialogFragment extends DialogFragment {

    public TreasureMapDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.treasure_map)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
