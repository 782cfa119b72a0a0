/*
 * Handles the publish-type chooser built in PublishDialogListener by turning the chosen item into
 * the second argument of fetchScenes.
 */
package app.popup;

import android.content.DialogInterface;

import app.novel.api.NovelApi;

class PublishOptionListener implements DialogInterface.OnClickListener {
    final PublishDialogListener dialogListener;
    final NovelApi api;

    PublishOptionListener(PublishDialogListener dialogListener, NovelApi api) {
        this.dialogListener = dialogListener;
        this.api = api;
    }

    @Override
    public void onClick(DialogInterface dialog_1, int which_subDialog) {
        System.out.println(which_subDialog);

        // Item 0 sends 1 and item 1 sends 2. Item 2, the third entry, matches no case and sends
        // nothing. The item list closes the dialog either way.
        switch (which_subDialog) {
            case 0:
                api.fetchScenes(dialogListener.clickListener.publishType,  1);
                break;
            case 1:
                api.fetchScenes(dialogListener.clickListener.publishType, 2);
                break;
        }
    }
}
