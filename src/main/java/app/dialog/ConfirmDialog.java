/*
 * An AlertDialog whose OK and optional cancel buttons forward to a ConfirmCallback that is set
 * after construction. The constructor decides where the title text goes and installs the default
 * button texts through setButtonTexts. setMessage is overridden so that a later message can take
 * the body while the title text returns to the title bar. The class never calls show itself.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.draredex.novelchan.R;

/**
 * The app's notice and confirmation dialog: a message with OK and, when asked for, a cancel
 * button. OK calls the callback's onConfirm and cancel its onCancel; either button closes the
 * dialog, so a dismiss listener always runs.
 */
public class ConfirmDialog extends AlertDialog {

    /** Called by the dialog's buttons. */
    public static abstract class ConfirmCallback {
        public ConfirmCallback() {
        }

        public abstract void onConfirm();

        /**
         * Empty by default, so a callback that overrides only onConfirm ignores cancel.
         */
        public void onCancel() {
        }
    }

    /**
     * Read when a button is pressed, not when the buttons are made, so setCallback may come before
     * or after setButtonTexts.
     */
    private ConfirmCallback callback;
    private final boolean withCancel;
    /** A title shown as the body because no message was given; it moves back on setMessage. */
    private CharSequence titleAsMessage;

    /** An OK-only notice; the title is the whole text. */
    public ConfirmDialog(Context context, String title) {
        this(context, title, false, null);
    }

    /**
     * title may be "" and message null. With no message the title is shown as the message, so
     * a long text is not cut to the title's one line.
     */
    public ConfirmDialog(Context context, String title, boolean withCancel, String message) {
        super(context);
        this.withCancel = withCancel;
        if (message == null) {
            titleAsMessage = title;
            // super.setMessage is used because the overridden setMessage would at once move
            // titleAsMessage back into the title.
            super.setMessage(title);
        } else {
            setTitle(title);
            super.setMessage(message);
        }
        // Outside taps no longer close the dialog. The back key is not changed here, and it calls
        // neither callback method.
        setCanceledOnTouchOutside(false);
        setButtonTexts(context.getString(R.string.dialog_ok), null);
    }

    @Override
    public void setMessage(CharSequence message) {
        // For example, new ConfirmDialog(ctx, "Saved", false, null) shows "Saved" as the body; a
        // later setMessage("Done") puts "Saved" in the title and "Done" below it. The field is
        // null after the first call, so later calls only replace the body.
        if (titleAsMessage != null) {
            setTitle(titleAsMessage);
            titleAsMessage = null;
        }
        super.setMessage(message);
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * Texts of the OK button and of the cancel button, which shows only when the dialog was made
     * with a cancel button; a null cancel text keeps "キャンセル".
     */
    public void setButtonTexts(String positiveText, String negativeText) {
        setButton(BUTTON_POSITIVE, positiveText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) callback.onConfirm();
            }
        });
        // withCancel is fixed in the constructor, so on an OK-only dialog negativeText is ignored.
        if (withCancel) {
            setButton(BUTTON_NEGATIVE, negativeText != null ? negativeText
                    : getContext().getString(R.string.dialog_cancel), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.onCancel();
                }
            });
        }
    }
}
