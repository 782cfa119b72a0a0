/*
 * Handles the two choices of AutoTextPopup's menu dialog. Choice 0 saves: over 152 weighted
 * characters it shows a warning and leaves the popup open. Otherwise it stores the text as the
 * summary of a new type-19 effect or of the edited entry, disables the menu and closes the popup.
 * Choice 1 loads the novel's parameter summaries through NovelDao and shows them in a full-screen
 * dialog, where a pick is appended when it fits. The keyboard is hidden after any choice and shown
 * again when that dialog is dismissed.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import app.novel.db.NovelDao;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;

class TextMenuListener implements DialogInterface.OnClickListener {
    final AutoTextPopup popup;

    TextMenuListener(AutoTextPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            popup.activity.dirty = true;
            // Uses the charCount from the last text change, not a fresh count.
            if (this.popup.charCount > 152) {
                new ConfirmDialog(popup.activity, "152文字以内で入力してください。").show();
            } else {
                String summary = this.popup.editField.getText().toString();
                // Replacement runs left to right without overlap, so ":::" becomes two full-width
                // colons followed by one plain colon.
                summary = summary.replace("::", "：：");
                // -1 appends a new effect; otherwise the entry is edited in place and the adapter
                // is told to redraw.
                if (popup.editIndex == -1) {
                    Effect effect = new Effect(19);
                    effect.summary = summary;
                    popup.activity.scriptAdapter.add(effect);
                } else {
                    ((Effect) popup.activity.scriptAdapter.getItem(popup.editIndex)).summary = summary;
                    popup.activity.scriptAdapter.notifyDataSetChanged();
                }
                // Stops the menu image from opening the dialog again while the popup closes.
                this.popup.menuEnabled = false;
                this.popup.close();
            }
        } else if (which == 1) {
            NovelDao dao = new NovelDao(this.popup.activity);
            List<Instruction> list = dao.getParameterSummaries(popup.activity.novel.userNovelId);
            // An empty list shows a no-parameters warning instead of the full-screen dialog.
            if (list.size() > 0) {
                EmbedParameterView parameterView = new EmbedParameterView(this.popup.activity, list);
                parameterView.binding.setViewModel(new EmbedParameterView.EmbedParameterListener() {
                    @Override
                    public void onSelected(String summary) {
                        int len = summary.length();
                        // For example, with charCount 140 a 3-character summary fits, since 12 >=
                        // 12, but a 4-character one does not, since 12 >= 13 fails.
                        if (152 - popup.charCount >= len + 9) {
                            // The summary goes at the end whatever the cursor position. setText
                            // runs the popup's watcher, which updates charCount.
                            TextMenuListener.this.popup.editField.setText(TextMenuListener.this.popup.editField.getText() + summary);
                            TextMenuListener.this.popup.editField.setSelection(TextMenuListener.this.popup.editField.getText().length());
                        } else {
                            final AlertDialog alert = new ConfirmDialog(TextMenuListener.this.popup.activity, "152文字以内で入力してください。");
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            alert.show();
                        }
                        // The tag is the one passed to show below, so both branches close the
                        // parameter list.
                        FullScreenDialogFragment pFragment = (FullScreenDialogFragment) popup.activity.getSupportFragmentManager().findFragmentByTag("embed_parameter_list_page");
                        if (pFragment != null) {
                            pFragment.dismiss();
                        }
                    }
                });

                FullScreenDialogFragment modalDialog = new FullScreenDialogFragment();
                // Brings the keyboard back once the parameter list is gone, since the end of
                // onClick hides it.
                modalDialog.setDismissListener(new FullScreenDialogFragment.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        AutoTextPopup.showKeyboard(TextMenuListener.this.popup);
                    }
                });
                modalDialog.setContentView(parameterView);
                modalDialog.show(this.popup.activity.getSupportFragmentManager(), "embed_parameter_list_page");
            } else {
                new ConfirmDialog(this.popup.activity, "パラメータが設定されていません。").show();
            }
        }
        // Runs for both choices, including when the save is refused or the parameter dialog opens.
        InputMethodManager imm = (InputMethodManager) this.popup.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) this.popup.view.findViewById(R.id.edit_text)).getWindowToken(), 0);
    }
}
