/*
 * Runs after the user confirms unfavoriting: it calls NovelApi.fetchAuthorNovels with "0" and the
 * entry's index as a string, removes that entry, adds an empty ListEntry when no entries remain,
 * and refreshes the list. Cancelling does nothing.
 */
package app.list.adapter;

import app.novel.api.NovelApi;
import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.activity.DlNovelListActivity;
import jp.co.draredex.novelchan.data.ListEntry;

class UnfavoriteCallback extends ConfirmDialog.ConfirmCallback {

    final UnfavoriteClickListener clickListener;

    UnfavoriteCallback(UnfavoriteClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void onConfirm() {
        // The listener's context is cast to DlNovelListActivity, so the cast throws for any other
        // context.
        NovelApi api = new NovelApi((DlNovelListActivity) clickListener.context);
        api.fetchAuthorNovels("0", String.valueOf(clickListener.adapter.getItem(clickListener.position).index), null);
        clickListener.adapter.self.remove(clickListener.adapter.getItem(clickListener.position));
        // Adds a new ListEntry so the adapter still has one row after its last entry is removed.
        if (clickListener.adapter.self.getCount() == 0) {
            clickListener.adapter.self.add(new ListEntry());
        }
        clickListener.adapter.self.notifyDataSetChanged();


    }

    @Override
    public void onCancel() {

    }
}
