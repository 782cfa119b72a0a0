/*
 * Shows the migration failure dialog on the restoring activity; NovelRestoreTask posts it to the
 * UI handler after any exception.
 */
package app.novel.api;

import app.dialog.ConfirmDialog;

class MigrationFailureToast implements Runnable {
    final NovelRestoreTask task;

    MigrationFailureToast(NovelRestoreTask novelRestoreTask) {
        this.task = novelRestoreTask;
    }

    @Override
    public void run() {
        new ConfirmDialog(this.task.callback.activity, "端末移行処理が失敗しました。").show();
    }
}
