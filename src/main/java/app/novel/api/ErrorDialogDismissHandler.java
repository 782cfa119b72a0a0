/*
 * Resumes the top screen's work by calling runTasks once the error dialog shown by ErrorReportTask
 * is dismissed.
 */
package app.novel.api;

import android.content.DialogInterface;

class ErrorDialogDismissHandler implements DialogInterface.OnDismissListener {
    final ErrorReportTask task;

    ErrorDialogDismissHandler(ErrorReportTask errorReportTask) {
        this.task = errorReportTask;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.task.activity.runTasks();
    }
}
