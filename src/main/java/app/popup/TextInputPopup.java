/*
 * Wraps an editing page whose binding carries the TextInputListener as its view model, so the
 * layout's buttons reach the listener through the binding. Callers put text into the field with
 * appendText and dismiss the soft keyboard with hideKeyboard. The class keeps no state besides the
 * binding.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import app.binding.EditTextBinding;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;

/**
 * Full-screen text editor page, shown inside a FullScreenDialogFragment. The page's button calls
 * the listener's onDismiss, where the caller opens its menu (MenuDialog, MenuDialog2, ChoicePopup,
 * EditMenuPopup).
 */
public class TextInputPopup extends FrameLayout {

    /**
     * Public so callers can reach editText and the other bound views directly.
     */
    public EditTextBinding binding;

    public TextInputPopup(Context context) {
        super(context);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.page_script_show_text, this, true);
        // The page's button opens the caller's menu (onDismiss), so it shows the editor's menu image.
        binding.clearButton.setImageBitmap(BitmapUtils.loadBitmap(context.getApplicationContext(), "ScriptCreate/btn_menu.png"));
    }

    public void setListener(TextInputListener listener) {
        // A later call replaces the earlier listener on the binding.
        binding.setViewModel(listener);
    }

    /**
     * Inserts text at the cursor, or at the end when the field has no cursor. On an empty field
     * this prefills it. A null text adds nothing.
     */
    public void appendText(String text) {
        if (text == null) {
            return;
        }
        EditText editText = binding.editText;
        // Both selection ends are -1 when the field has no selection; clamping to 0 makes the text
        // go in at the start in that case.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // min and max put the ends in order, because a selection made backwards has its start
        // after its end. E.g. a selection from 5 to 2 in "abcdefg", given "X", becomes "abXfg".
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    public void hideKeyboard() {
        // The keyboard is hidden through the edit field's window token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.editText.getWindowToken(), 0);
        }
    }

    public interface TextInputListener {
        /** Closes the page. */
        void onSubmit();

        /** The page's menu button was pressed. */
        void onDismiss();

        /** A menu entry was chosen: which is its index, text the edited text. */
        void onResult(int which, String text);
    }
}
