/*
 * Shows a balloon popup with a text box for one auto-display text entry of the script list. The
 * box starts blank for a new entry, or holds the summary of the entry at editIndex. Every text
 * change recounts a weighted length through countChars, refreshes the remaining-count label
 * against a limit of 152 and trims input past it. The menu image opens a dialog whose choices go
 * to TextMenuListener and whose cancel button goes to TextInputCancelListener. Both listeners read
 * editField, charCount, editIndex and menuEnabled from this popup, and tapping the outer view
 * closes it.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class AutoTextPopup extends BalloonPopup {
    /**
     * The text box, also reached by showKeyboard and by both menu listeners.
     */
    public EditText editField;
    /**
     * Weighted length from the last text change, which TextMenuListener checks against 152. Only
     * the watcher sets it, and the watcher is added after the prefill, so it stays 0 until the
     * first edit.
     */
    public int charCount;
    ScriptListActivity activity;
    /**
     * -1 means a new entry will be appended; any other value is an index into the activity's
     * scriptAdapter.
     */
    int editIndex;
    /**
     * Cleared by TextMenuListener after a save, so later taps on the menu image open no dialog.
     */
    boolean menuEnabled;

    public AutoTextPopup(ScriptListActivity activity, int editIndex) {
        super(activity);
        this.activity = activity;
        this.editIndex = editIndex;
        menuEnabled = true;
        LayoutInflater li = activity.getLayoutInflater();

        view = li.inflate(R.layout.page_script_show_auto_text, null);
        view.setClickable(true);
        showMessage("自動表示テキストを入力してください。");

        ((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);
        ((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(
                new LinearLayout.LayoutParams(
                        (int) (600 * ResourceHolder.scaleFactor),
                        ResourceHolder.viewWidth));

        c_2.c0(view.findViewById(R.id.auto_text_ll),
                0, (int) (270 * ResourceHolder.scaleFactor));

        bitmap = BitmapUtils.loadBitmap(
                this.activity.getApplicationContext(),
                "ScriptCreate/Create/btn_sc_text_menu.png");
        ((ImageView) view.findViewById(R.id.menu_iv)).setImageBitmap(bitmap);

        ((ImageView) view.findViewById(R.id.menu_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item order must match TextMenuListener, which treats which 0 as finishing
                // the edit and which 1 as embedding a parameter.
                if (menuEnabled) {
                    CharSequence[] items = {"編集完了", "パラメータ埋め込み"};
                    new AlertDialog.Builder(AutoTextPopup.this.view.getContext()).setTitle("メニュー")
                            .setItems(items, new TextMenuListener(AutoTextPopup.this))
                            .setNegativeButton("キャンセル", new TextInputCancelListener(AutoTextPopup.this))
                            .show();
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                {
                    // The listener is removed before close, so a second tap while the popup closes
                    // cannot call close again. The frame is clickable, so taps inside it are
                    // consumed and never reach this handler.
                    view.setOnClickListener(null);
                    close();
                }
            }
        });

        ((FrameLayout) this.activity.findViewById(R.id.root)).addView(view);
        ((FrameLayout) view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.popup));
        view.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.fadein));

        editField = ((EditText) view.findViewById(R.id.edit_text));
        // Sizes follow ResourceHolder.scaleFactor. For example, 1.5 gives a 900 by 330 px box with
        // 33 px text.
        editField.setWidth((int) (600 * ResourceHolder.scaleFactor));
        editField.setHeight((int) (220 * ResourceHolder.scaleFactor));
        editField.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * ResourceHolder.scaleFactor);
        editField.setBackgroundColor(Color.WHITE);

        editField.requestFocus();
        // When editing, the stored summary is loaded and the cursor goes to its end, so typing
        // continues after the existing text.
        if (editIndex != -1) {
            editField.setText(((Effect) this.activity.scriptAdapter.getItem(editIndex)).summary);
            editField.setSelection(editField.getText().length());
        }

        editField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, including the setText calls below and in
                // TextMenuListener, so the label and charCount follow each edit.
                charCount = countChars();
                ((TextView) view.findViewById(R.id.rest_of_character_tv))
                        .setText(new StringBuilder("残り：").append(charCount)
                                .append("/152").toString());
                if (charCount > 152) {
                    // Selection start can be after its end, so the two are ordered before any
                    // cutting.
                    int start = Math.min(editField.getSelectionStart(), editField.getSelectionEnd());
                    int end = Math.max(editField.getSelectionStart(), editField.getSelectionEnd());
                    String.valueOf(start);
                    String.valueOf(end);
                    // over the limit: drop the character just before the cursor
                    if (start > 0) {
                        String selectedText = "";
                        CharSequence selection1 = editField.getText().subSequence(0, start - 1);
                        selection1.toString();
                        // With the cursor at 153, the result is the first 152 characters and
                        // anything after the cursor is dropped. Otherwise the character before
                        // start is cut along with any selected range; for example, a cursor at 5
                        // with no selection removes the character at index 4.
                        if (start == 153) {
                            selectedText = "";
                        } else {
                            selectedText = editField.getText().subSequence(end, editField.getText().length()).toString();
                        }
                        selectedText.toString();
                        selectedText = selection1 + selectedText;
                        // setText fires this watcher again, which recounts and cuts once more if
                        // the weighted count is still above 152.
                        editField.setText(selectedText);
                        // Puts the cursor where the removed character was.
                        editField.setSelection(start - 1);
                    }
                }
            }
        });

        ((TextView) view.findViewById(R.id.rest_of_character_tv)).setPadding(0, 0, (int) (5 * ResourceHolder.scaleFactor), 0);
        ((TextView) view.findViewById(R.id.rest_of_character_tv))
                .setText(new StringBuilder("残り：").append(countChars())
                        .append("/152").toString());
        ((TextView) view.findViewById(R.id.rest_of_character_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);

        // Asks for the keyboard on the box that got focus above.
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Called by TextMenuListener when the parameter list closes, to bring the keyboard back for
     * the same box.
     */
    static void showKeyboard(AutoTextPopup popup) {
        InputMethodManager imm = (InputMethodManager) popup.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(popup.editField, InputMethodManager.SHOW_IMPLICIT);
    }

    // each line break counts as 37 characters toward the limit
    public int countChars() {
        // Each find starts at the end of the previous match, so every line break is counted once.
        Pattern p = Pattern.compile("\n");
        Matcher m = p.matcher(editField.getText().toString());
        int count = 0;
        int i = 0;
        while (m.find(i)) {
            count += 1;
            i = m.end();
        }
        // Each newline adds 37 on top of its own place in the length. For example, "ab\ncd" has
        // length 5 and one break, giving 42.
        return count * 37 + editField.getText().length();
    }
}
