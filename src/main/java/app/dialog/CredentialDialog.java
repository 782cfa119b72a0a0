/*
 * Lays out the caller's two EditTexts under labels in a padded vertical layout, sets their input
 * types and hints, and forwards OK to a CredentialCallback. The caller keeps its own references to
 * the fields and reads their text in onConfirm. setCallback must be the last step because it shows
 * the dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.draredex.novelchan.R;

/**
 * Asks for an ID and a password (device change). The caller passes the two fields and reads
 * them in the callback; the dialog shows itself once the callback is set.
 */
public class CredentialDialog extends AlertDialog {

    /** Called by OK. */
    public interface CredentialCallback {
        void onConfirm();
    }

    private CredentialCallback callback;

    /** idHint and passwordHint are shown in the empty fields. */
    public CredentialDialog(Context context, String title, EditText idText, EditText passwordText,
                            String idHint, String passwordHint) {
        super(context);
        setTitle(title);
        // The caller's fields are changed in place, so any input type or hint they had is
        // replaced.
        idText.setInputType(InputType.TYPE_CLASS_TEXT);
        idText.setHint(idHint);
        // The password variation masks the typed characters.
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordText.setHint(passwordHint);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and truncated: density 2.0 gives 32 px and density 1.5 gives
        // 24. The bottom padding is 0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        TextView idLabel = new TextView(context);
        idLabel.setText(R.string.credential_id);
        layout.addView(idLabel);
        // addView needs a view with no parent, so fields already placed in another layout make
        // this throw IllegalStateException.
        layout.addView(idText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView passwordLabel = new TextView(context);
        passwordLabel.setText(R.string.credential_password);
        layout.addView(passwordLabel);
        layout.addView(passwordText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setView(layout);

        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onConfirm();
            }
        });
        // With a null listener, Cancel only closes the dialog and the callback is not told.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), (OnClickListener) null);
    }

    /** Sets the callback and shows the dialog. */
    public void setCallback(CredentialCallback callback) {
        this.callback = callback;
        // Shows the dialog only now, after the constructor has set the view and the buttons.
        show();
    }
}
