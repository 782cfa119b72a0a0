/*
 * Keeps the adapter, context and row position captured at bind time and, on click, shows a
 * confirmation dialog whose UnfavoriteCallback reads those three fields when the user confirms.
 */
package app.list.adapter;

import android.content.Context;
import android.view.View;

import app.dialog.ConfirmDialog;

class UnfavoriteClickListener implements View.OnClickListener {
    final FavoriteUserAdapter adapter;
    final int position;
    final Context context;

    UnfavoriteClickListener(FavoriteUserAdapter self, Context context, int position) {
        this.adapter = self;
        this.context = context;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ConfirmDialog dialog = new ConfirmDialog(context, "お気に入り登録を解除しますか？", true, null);
        dialog.setCallback(new UnfavoriteCallback(this));
        dialog.show();
    }
}
