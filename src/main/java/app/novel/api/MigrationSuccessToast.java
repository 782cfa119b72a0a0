/*
 * Shows the migration-complete dialog on the restoring activity; NovelRestoreTask posts it once
 * novels and preferences are saved.
 */
package app.novel.api;

import app.dialog.ConfirmDialog;

class MigrationSuccessToast implements Runnable {
    final NovelRestoreTask task;

    MigrationSuccessToast(NovelRestoreTask novelRestoreTask) {
        this.task = novelRestoreTask;
    }

    @Override
    public void run() {
        new ConfirmDialog(this.task.callback.activity, "端末移行処理が完了しました。").show();
    }
}
