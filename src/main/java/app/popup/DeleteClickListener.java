/*
 * Reacts to a tap on a grid cell's delete icon by showing a confirmation prompt with a localized
 * message; confirming runs DeleteConfirmCallback, which reads the adapter and position stored
 * here.
 */
package app.popup;

import android.view.View;

import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.R;

class DeleteClickListener implements View.OnClickListener {
    final OriginalMaterialView.MaterialAdapter adapter;
    /**
     * Fixed when getView binds the cell, so it names the row that cell showed at bind time.
     */
    final int position;

    DeleteClickListener(OriginalMaterialView.MaterialAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        ConfirmDialog confirm = new ConfirmDialog(this.adapter.getContext(), "", true, this.adapter.getContext().getString(R.string.page_original_material_delete));
        confirm.setCallback(new DeleteConfirmCallback(this));
        confirm.show();
    }
}
