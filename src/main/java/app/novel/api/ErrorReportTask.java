/*
 * Posted through TopActivity's uiHandler when loadNovelMaterials throws. It turns the exception
 * into a short serial code, shows that code in a dialog and records the exception with
 * Crashlytics. Dismissing the dialog calls runTasks, so the screen carries on.
 */
package app.novel.api;

import android.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.dialog.ConfirmDialog;
import common.util.StringUtils;

import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.data.MaterialException;

class ErrorReportTask implements Runnable {
    final Exception error;
    final TopActivity activity;

    ErrorReportTask(ModeDispatchTask modeDispatchTask, Exception exception, TopActivity topActivity) {
        this.error = exception;
        this.activity = topActivity;
    }

    public void run() {
        String serial = "100-00001";
        try {
            String serial2;
            // This is an exact class match, so a subclass of MaterialException falls through to
            // the default serial. Error code "2" with message "37" gives "121-00037"; a message
            // that is not an integer throws in Integer.valueOf, and the catch keeps the default.
            if (this.error.getClass() == MaterialException.class) {
                MaterialException materialException = (MaterialException) this.error;
                String errorCode = materialException.getErrorCode();
                String errorMessage = materialException.getMessage();
                if (errorCode.equals("0") || errorMessage == null) {
                    serial2 = serial;
                } else {
                    serial2 = "1" + errorCode + "1-" + String.format("%1$05d", Integer.valueOf(errorMessage));
                }
            } else {
                serial2 = serial;
            }
            serial = serial2;
        } catch (Exception e) {
        }
        // Fallback: the first stack frame inside TopActivity supplies its line number, e.g. 812
        // gives "101-00812". With no such frame, the default stays.
        if (serial.equals("100-00001")) {
            StackTraceElement[] stackTrace = this.error.getStackTrace();
            int length = stackTrace.length;
            int i = 0;
            while (i < length) {
                StackTraceElement stackTraceElement = stackTrace[i];
                if (stackTraceElement.getClassName().equals(TopActivity.class.getName())) {
                    serial = StringUtils.newBuilder("101-").append(String.format("%1$05d", Integer.valueOf(stackTraceElement.getLineNumber()))).toString();
                    break;
                }
                i++;
            }
        }
        AlertDialog alertDialog = new ConfirmDialog(this.activity, StringUtils.concat("素材の準備処理が失敗しました。", serial));
        alertDialog.setOnDismissListener(new ErrorDialogDismissHandler(this));
        alertDialog.show();
        FirebaseCrashlytics.getInstance().recordException(this.error);
    }
}
