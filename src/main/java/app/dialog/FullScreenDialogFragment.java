/*
 * Wraps a view supplied by the caller in a full-window dialog. The caller sets the view and
 * options on the fragment before showing it. onCreateDialog builds the dialog from those fields,
 * and onStop and onDismiss close the dialog and report to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * Shows any view as a full-screen page over the activity (no title, the screen behind dimmed).
 * By default the page closes itself when the activity stops; setDismissOnStop(false) keeps it
 * across a visit to another activity. The dismiss callback runs whenever the page closes.
 */
public class FullScreenDialogFragment extends DialogFragment {

    /** Called when the page closes. */
    public interface DismissCallback {
        void onDismiss();
    }

    private View contentView;
    /**
     * Kept in a field so that a value set before the dialog exists is applied in onCreateDialog.
     */
    private boolean canceledOnTouchOutside = true;
    private boolean dismissOnStop = true;
    private DismissCallback dismissListener;

    public FullScreenDialogFragment() {
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        // Once the dialog exists, the change is also applied to it directly.
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(cancel);
    }

    public void setDismissOnStop(boolean dismiss) {
        dismissOnStop = dismiss;
    }

    public void setDismissListener(DismissCallback listener) {
        dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page rebuilt by the system has lost its view, so it closes.
        if (contentView == null) dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent theme gives a full-screen window, and FLAG_DIM_BEHIND with an amount of
        // 0.5 darkens what lies behind by half.
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.5f);
        if (contentView != null) {
            // A view can have only one parent. When the dialog is rebuilt, the view may still sit
            // in the old one, so it is detached first; otherwise setContentView would throw.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();
        // dismissAllowingStateLoss is used because onStop can run after the activity has saved its
        // state, when a plain dismiss may throw.
        if (dismissOnStop) dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own handling, however the dialog closes.
        if (dismissListener != null) dismissListener.onDismiss();
    }
}
