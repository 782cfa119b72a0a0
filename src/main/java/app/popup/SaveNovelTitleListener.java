/*
 * Dialog button listener that saves the edited text into an Effect as its extra text. It then
 * refreshes the popup activity's script list.
 */
package app.popup;

import android.content.DialogInterface;
import android.widget.EditText;

import jp.co.draredex.novelchan.data.Effect;

class SaveNovelTitleListener implements DialogInterface.OnClickListener {

    final CommandPickerPopup popup;
    final Effect effect;
    final EditText input;

    SaveNovelTitleListener(CommandPickerPopup popup, Effect effect, EditText input) {
        this.popup = popup;
        this.effect = effect;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // タイトルを保存する
        this.effect.extraText = input.getText().toString();
        // Notifying the adapter makes the list redraw rows with the new text.
        popup.activity.scriptAdapter.notifyDataSetChanged();
    }

}
