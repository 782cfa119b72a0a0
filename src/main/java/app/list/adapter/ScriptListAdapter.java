/*
 * Builds one list row per script entry (Effect) for the ScriptListActivity editor, and turns taps
 * on a row's buttons into changes to that Effect. getView inflates a fresh row on every call. It
 * then picks the header, the edit and remove buttons and a body layout by Effect.type, and calls
 * the private setup helpers to attach listeners for that type's controls. Each listener writes
 * Effect fields, sets activity.dirty and calls notifyDataSetChanged, which redraws every row and
 * refreshes the script-count label. The itemView and bitmap fields hold the row being built, so
 * the setup helpers only work while getView is running, after inflation.
 */
package app.list.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import app.dialog.ConfirmDialog;
import app.dialog.ItemChoiceDialogBuilder;
import app.novel.db.NovelDao;
import app.popup.AutoTextPopup;
import app.popup.BackgroundImagePopup;
import app.popup.BgmPlayPopup;
import app.popup.ImageDeletePopup;
import app.popup.LoopCountPopup;
import app.popup.LoopIntervalPopup;
import app.popup.ParameterUpDownPopup;
import app.popup.ScriptEditPopup;
import app.popup.SeCategoryPopup;
import app.popup.SePlayPopup;
import app.popup.SpeedPickerPopup;
import app.popup.scene;

import java.io.Serializable;
import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.activity.SetImageFreeActivity;
import jp.co.draredex.novelchan.data.Chapter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.BitmapCache;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.ScalableImageView;

/*
 *  シナリオのリストビュー
 */
public class ScriptListAdapter extends ArrayAdapter<Effect> {

    /**
     * Scratch slot for whichever image is being placed on the row under construction; it is
     * overwritten by each load and set back to null when getView finishes.
     */
    private Bitmap bitmap = null;

    /**
     * Row currently being built by getView. Every setup helper looks its views up here, so calling
     * one outside getView would wire the most recently built row. Listeners keep their own final
     * view references, so they stay bound to their own row after the field moves on.
     */
    public View itemView;

    /**
     * Same list handed to the ArrayAdapter superclass, so adapter add and remove calls change it.
     * Its size feeds the "n/999" count label, and the whole list is passed to
     * SetImageFreeActivity.
     */
    public List<Effect> scripts;

    /**
     * Kept for creating NovelDao instances inside click handlers and during rendering.
     */
    private Context context;

    /**
     * Fetched once in the constructor and used by getView for every row.
     */
    private LayoutInflater inflater;

    /**
     * The context cast to ScriptListActivity. Popups, dirty, editMode and the material lists
     * all come from it.
     */
    ScriptListActivity activity;

    /**
     * Wait-time control for type 19 rows. It places and skins the icon, records the row position
     * in the view tag, and on click opens SpeedPickerPopup for that position.
     */
    private void setupWaitTimeButton(final int position) {

        final ImageView w_iv = (ImageView) itemView.findViewById(R.id.image_wait_time_iv);

        // Offsets here and throughout are design values times ResourceHolder.scaleFactor, so at a
        // factor of 1.5 the values 20 and 90 become 30 and 135 pixels after truncation to int.
        c_2.c0(w_iv, (int) (20 * ResourceHolder.scaleFactor), (int) (90 * ResourceHolder.scaleFactor));

        bitmap = BitmapCache.getBitmap("ScriptCreate/auto_text/btn_wait_time.png");
        w_iv.setImageBitmap(bitmap);

        Integer w_i = new Integer(position);

        w_iv.setTag(w_i);

        w_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read back from the tag at click time; the cast unboxes the
                // Integer stored when the row was built.
                int clickPosition = (int) w_iv.getTag();

                new SpeedPickerPopup(activity, clickPosition);
            }
        });
    }

    /**
     * Dispatches on the string tag the caller has already placed on the button. "0" edits the
     * choice title in a text dialog, "1" opens ScriptEditPopup for this branch, and "2" deletes
     * the branch. "3" and "4" both open ParameterUpDownPopup when the branch has parameter
     * elements. Any other tag leaves the button without a listener. The tag must be set before
     * this call.
     */
    private void setupAnswerButton(final ImageView i_btn, final int index, final int position) {

        if (i_btn.getTag().equals("0")) {
            i_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch is fetched at click time through activity.scriptAdapter by row
                    // position and branch index, not captured from the row's Effect when it was
                    // drawn.
                    final Chapter choice = activity.scriptAdapter.getItem(position).branches.get(index);
                    // ユーザーが編集することの出来るTextViewを生成
                    final EditText text = new EditText(activity);
                    text.setHeight((int) (150 * ResourceHolder.scaleFactor));
                    text.setGravity(Gravity.TOP);
                    // Plain single-line text input; the 15-character limit is enforced by the
                    // watcher below, not by an input filter.
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (choice.title != null) {
                        text.setText(choice.title);
                        // Puts the cursor after the existing title so typing appends to it.
                        text.setSelection(choice.title.length());
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("選択肢内容を入力してください。（15文字まで）")
                            .setView(text)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The title is stored through BitmapUtils.escapeSpecialChars
                                    // before saving, and the redraw makes the new text appear in
                                    // the row's choice label.
                                    activity.dirty = true;
                                    choice.title = BitmapUtils.escapeSpecialChars(text.getText().toString());
                                    activity.scriptAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    final AlertDialog dialog = builder.create();
                    // Asks for the soft keyboard as soon as the dialog window appears.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();

                    // エディットテキストの監視
                    text.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The two checks together enable OK only for 1 to 15 characters. For
                            // example, "" disables it, "abc" enables it, and a 16-character text
                            // disables it through the second check.
                            if (text.getText().toString().equals("")) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } else {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            }
                            if (text.getText().toString().length() > 15) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            } else if (!text.getText().toString().equals("")) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            }

                        }
                    });

                }
            });

        } else if (i_btn.getTag().equals("1")) {
            // Opens ScriptEditPopup for this branch, passing the row position and branch index,
            // which is the same popup the row-level edit button opens with index -1 for type 6
            // rows.
            i_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new ScriptEditPopup(activity, position, index);
                }
            });

        } else if (i_btn.getTag().equals("2")) {
            i_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Effect script = activity.scriptAdapter.getItem(position);

                    // A branch row must keep at least one choice. With one branch the warning is
                    // shown; with two, one is removed, leaving one.
                    if (script.branches.size() <= 1) {
                        ConfirmDialog dialog = new ConfirmDialog(activity, "[分岐]スクリプトには選択肢が必須です。");
                        dialog.show();
                    } else {
                        activity.dirty = true;
                        script.branches.remove(index);
                        activity.scriptAdapter.notifyDataSetChanged();
                    }
                }
            });

        } else if (i_btn.getTag().equals("3")) {
            i_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Effect script = activity.scriptAdapter.getItem(position);
                    // The parameter popup opens only when this branch carries parameter elements;
                    // otherwise a notice explains that none are set.
                    if (script.branches.get(index).elements.size() > 0)
                        new ParameterUpDownPopup(activity, index, position);
                    else {
                        ConfirmDialog dialog = new ConfirmDialog(activity, "パラメータが設定されていません。");
                        dialog.show();
                    }
                }
            });

        } else if (i_btn.getTag().equals("4")) {
            // Same behaviour as tag "3"; type 9 condition buttons use this tag so the branch-level
            // visibility rules can find them separately.
            i_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Effect script = activity.scriptAdapter.getItem(position);
                    if (script.branches.get(index).elements.size() > 0)
                        new ParameterUpDownPopup(activity, index, position);
                    else {
                        ConfirmDialog dialog = new ConfirmDialog(activity, "パラメータが設定されていません。");
                        dialog.show();
                    }
                }
            });
        }

    }

    /**
     * Fade toggle shared by image rows (types 2 to 5 and 21) and types 12 and 14. After
     * isScriptValid passes, a two-item dialog stores 1 for ON and 0 for OFF in Effect.opacity. The
     * row labels later read that field.
     */
    private void setupFadeButton(final int position) {
        final ImageView f_iv = (ImageView) itemView.findViewById(R.id.fade_iv);
        Integer f_i = new Integer(position);
        f_iv.setTag(f_i);

        f_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) f_iv.getTag();

                // Rows whose image is not yet chosen cannot toggle fade; the dialog explains and
                // nothing changes.
                if (!activity.isScriptValid(getItem(index))) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "画像が選択されていません。");
                    dialog.show();

                    return;
                }

                ItemChoiceDialogBuilder choiceDialog = new ItemChoiceDialogBuilder(activity, "フェードのON/OFFを選んでください。", new String[]{"ON", "OFF"});

                choiceDialog.setListener(new ItemChoiceDialogBuilder.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        activity.dirty = true;

                        // Choice index 0 is the first item, "ON", which maps to opacity 1; index
                        // 1, "OFF", maps to 0.
                        if (which == 0) {
                            getItem(index).opacity = 1;
                        } else {
                            getItem(index).opacity = 0;
                        }

                        notifyDataSetChanged();
                    }
                });

                choiceDialog.create().show();
            }
        });
    }

    /**
     * Mirror toggle for image rows. It stores 1 or 0 in Effect.loopCount, which the image
     * thumbnails use to flip horizontally.
     */
    private void setupMirrorButton(final int position) {
        final ImageView f_iv = (ImageView) itemView.findViewById(R.id.mirror_iv);
        Integer f_i = new Integer(position);
        f_iv.setTag(f_i);

        f_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) f_iv.getTag();

                if (!activity.isScriptValid(getItem(index))) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "画像が選択されていません。");
                    dialog.show();

                    return;
                }

                ItemChoiceDialogBuilder choiceDialog = new ItemChoiceDialogBuilder(activity, "画像を反転しますか？", new String[]{"YES", "NO"});

                choiceDialog.setListener(new ItemChoiceDialogBuilder.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        activity.dirty = true;

                        // Choosing YES also copies the flag to every type 20 row anywhere in the
                        // list with the same alignment. For example, flipping the row for image 2
                        // sets loopCount 1 on each type 20 row whose alignment is 2, before and
                        // after it.
                        if (which == 0) {
                            getItem(index).loopCount = 1;

                            for (int i = 0; i < getCount(); i++) {
                                Effect cur = getItem(i);

                                if (cur.type == 20 && cur.alignment == getItem(index).alignment) {
                                    cur.loopCount = 1;
                                }
                            }
                        } else {
                            getItem(index).loopCount = 0;

                            for (int i = 0; i < getCount(); i++) {
                                Effect cur = getItem(i);

                                if (cur.type == 20 && cur.alignment == getItem(index).alignment) {
                                    cur.loopCount = 0;
                                }
                            }
                        }

                        notifyDataSetChanged();
                    }
                });

                choiceDialog.create().show();
            }
        });
    }

    /**
     * Immediate-display toggle for type 19 rows, stored as blendMode 1 (ON) or 0 (OFF). Unlike the
     * image toggles it has no isScriptValid check, because these rows carry text.
     */
    private void setupImmediateDisplayButton(final int position) {
        final ImageView i_iv = (ImageView) itemView.findViewById(R.id.immediate_display_iv);

        Integer i_i = new Integer(position);
        i_iv.setTag(i_i);
        i_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) i_iv.getTag();

                ItemChoiceDialogBuilder choiceDialog = new ItemChoiceDialogBuilder(activity, "テキスト即時表示の有無を選択してください。", new String[]{"ON", "OFF"});

                choiceDialog.setListener(new ItemChoiceDialogBuilder.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        activity.dirty = true;

                        if (which == 0) {
                            getItem(index).blendMode = 1;
                        } else {
                            getItem(index).blendMode = 0;
                        }

                        notifyDataSetChanged();
                    }
                });

                choiceDialog.create().show();
            }
        });
    }

    /**
     * Transparency picker for type 21 rows. delayFrames holds a percentage in steps of 10, and the
     * NumberPicker shows indices 0 to 10 with the matching "n%" labels.
     */
    private void setupOpacityButton(final int position) {
        bitmap = BitmapCache.getBitmap("ScriptCreate/img_opacity/btn_opacity.png");

        ((ImageView) itemView.findViewById(R.id.opacity_iv)).setImageBitmap(bitmap);

        ((ImageView) itemView.findViewById(R.id.opacity_iv)).setTag(new Integer(position));

        final ImageView opacity_iv = (ImageView) itemView.findViewById(R.id.opacity_iv);
        Integer middle_i = new Integer(position);
        opacity_iv.setTag(middle_i);
        opacity_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = (int) opacity_iv.getTag();
                // Without a chosen image the picker is not offered.
                if (!activity.isScriptValid(getItem(index))) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "画像が選択されていません。");
                    dialog.show();
                    return;
                }
                final NumberPicker picker = new NumberPicker(activity);

                final LinearLayout lay = new LinearLayout(activity);
                lay.setOrientation(LinearLayout.HORIZONTAL);
                lay.setGravity(Gravity.CENTER);
                lay.setPadding((int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));
                lay.addView(picker, new LinearLayout.LayoutParams((int) (200 * ResourceHolder.scaleFactor), (int) (200 * ResourceHolder.scaleFactor)));

                picker.setMinValue(0);
                picker.setMaxValue(10);
                picker.setDisplayedValues(new String[]{"0%", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"});
                // The current percentage becomes a picker index by integer division: 30 gives
                // index 3, shown as "30%".
                picker.setValue(getItem(index).delayFrames / 10);

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_info).setTitle("透過率を設定してください。").setView(lay).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.dirty = true;
                        // The chosen index times 10 is written back, so index 7 stores 70.
                        getItem(index).delayFrames = picker.getValue() * 10;
                        // The value is also copied to type 4 and type 20 rows with the same
                        // alignment, scanning only from this row to the end of the list. With this
                        // row at 5 and a matching type 20 row at 8, row 8 is updated and a
                        // matching row at 3 is not.
                        for (int i = index; i < activity.scriptAdapter.getCount(); i++) {
                            if (activity.scriptAdapter.getItem(i).type == 4 || activity.scriptAdapter.getItem(i).type == 20) {
                                if (activity.scriptAdapter.getItem(index).alignment == activity.scriptAdapter.getItem(i).alignment)
                                    activity.scriptAdapter.getItem(i).delayFrames = picker.getValue() * 10;
                            }
                        }

                        notifyDataSetChanged();
                    }
                }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
    }

    /**
     * Process time button for type 20 rows. Once an image is set, it opens scene (the move-time popup) with the
     * row index.
     */
    private void setupProcessTimeButton(final int position) {

        bitmap = BitmapCache.getBitmap("ScriptCreate/img_anim/btn_sc_select_anim_time.png");

        ((ImageView) itemView.findViewById(R.id.process_time_iv)).setImageBitmap(bitmap);

        ((ImageView) itemView.findViewById(R.id.process_time_iv)).setTag(new Integer(position));

        final ImageView middle_iv = (ImageView) itemView.findViewById(R.id.process_time_iv);
        Integer middle_i = new Integer(position);

        middle_iv.setTag(middle_i);

        middle_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag holds the position captured when this row was drawn.
                int index = (int) middle_iv.getTag();

                if (!activity.isScriptValid(getItem(index))) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "画像が選択されていません。");
                    dialog.show();

                    return;
                }

                new scene(activity, index);
            }
        });

    }

    /**
     * Unlike the other helpers, the click handling lives in a separate listener class that is
     * given this adapter and the row position.
     */
    private void setupSyncMoveButton(final int position) {
        bitmap = BitmapCache.getBitmap("ScriptCreate/img_anim/btn_edit_douji.png");
        ((ImageView) itemView.findViewById(R.id.sync_move_iv)).setImageBitmap(bitmap);
        ((ImageView) itemView.findViewById(R.id.sync_move_iv)).setTag(new Integer(position));
        ((ImageView) itemView.findViewById(R.id.sync_move_iv)).setOnClickListener(new SimultaneousMoveClickListener(this, position));
    }

    /**
     * Resource id 0 is passed because getView inflates its own layout. The context must be a
     * ScriptListActivity, or the cast throws ClassCastException.
     */
    public ScriptListAdapter(Context context, List<Effect> scripts) {
        super(context, 0, scripts);
        this.context = context;
        this.activity = (ScriptListActivity) context;
        this.scripts = scripts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Each call builds a complete row from scratch. It does the header by type, then the edit
     * button and its action, then the remove button, then a type-specific body that may move the
     * edit and remove buttons again.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // When the last row is built, the list switches to normal transcript mode, so it scrolls
        // down to newly appended rows if the bottom is already visible.
        if (position >= this.scripts.size() - 1) {
            ListView list = activity.findViewById(R.id.script_lv);
            list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }

        // convertView is ignored and a new row is inflated every time, so no recycled row can
        // carry listeners, added child views or positions left over from another Effect.
        this.itemView = inflater.inflate(R.layout.listview_script_list, null);


        final Effect target = getItem(position);
        // Each Effect's param is kept equal to the index it was last drawn at, so entries carry
        // their current order after removals once redrawn.
        target.param = position;

        bitmap = BitmapCache.getBitmap("Common/bg_cell_1.png");
        ((LinearLayout) itemView.findViewById(R.id.script_list_ll)).setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));

        RelativeLayout typeLayout = (RelativeLayout) itemView.findViewById(R.id.script_type_rl);
        c_2.e0(typeLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor));

        // スクリプトタイプ帯の設置
        switch (target.type) {
            // Header band by type. Types 8 and 21 use the large blank title image, and type 8 uses
            // 16px text while type 21 uses 20px. Types 9 and 10 use the normal image at 16px; 19,
            // 24 and 25 use 18px; and any other type uses 22px. Each size is scaled, so 22 becomes
            // 33px at a factor of 1.5.
            case 8:
                bitmap = BitmapCache.getBitmap("ScriptCreate/title_blank_large.png");
                ((ImageView) itemView.findViewById(R.id.script_type_iv)).setImageBitmap(bitmap);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setText(target.label);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * ResourceHolder.scaleFactor);
                break;
            case 21:
                bitmap = BitmapCache.getBitmap("ScriptCreate/title_blank_large.png");
                ((ImageView) itemView.findViewById(R.id.script_type_iv)).setImageBitmap(bitmap);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setText(target.label);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                break;
            case 9:
            case 10:
                bitmap = BitmapCache.getBitmap("ScriptCreate/title_blank.png");
                ((ImageView) itemView.findViewById(R.id.script_type_iv)).setImageBitmap(bitmap);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setText(target.label);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * ResourceHolder.scaleFactor);
                break;
            // Type 17 gets its header later, in the body switch shared with types 16 and 23.
            case 17:
                break;
            case 19:
            case 24:
            case 25:
                bitmap = BitmapCache.getBitmap("ScriptCreate/title_blank.png");
                ((ImageView) itemView.findViewById(R.id.script_type_iv)).setImageBitmap(bitmap);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setText(target.label);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);
                break;
            default:
                bitmap = BitmapCache.getBitmap("ScriptCreate/title_blank.png");
                ((ImageView) itemView.findViewById(R.id.script_type_iv)).setImageBitmap(bitmap);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setText(target.label);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * ResourceHolder.scaleFactor);
        }


        // Default edit button spot: bottom-right with a 165 right margin, which leaves room for
        // the remove button at a 20 right margin. Many body cases replace these parameters.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        param.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (165 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));

        itemView.findViewById(R.id.btn_edit).setLayoutParams(param);
        // 編集ボタンが不要な種類を除く
        switch (target.type) {
            // These types get no edit icon and no edit listener; the view stays in the layout with
            // nothing assigned.
            case 9:
            case 12:
            case 14:
            case 16:
            case 17:
            case 23:
                break;
            default:
                final ImageView editBtn = (ImageView) itemView.findViewById(R.id.btn_edit);
                // Types 24 and 25 reuse the edit slot as a volume button with its own icon; the
                // action below opens the volume popup.
                if (target.type == 24 || target.type == 25) {
                    bitmap = BitmapCache.getBitmap("ScriptCreate/btn_sound_volume.png");
                } else {
                    bitmap = BitmapCache.getBitmap("ScriptCreate/btn_edit_s.png");
                }
                editBtn.setImageBitmap(bitmap);

                // The position is boxed into the tag, the same pattern used by all position-keyed
                // buttons in this adapter.
                Integer i = new Integer(position);
                editBtn.setTag(i);

                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Edit actions work only while editMode is 0. s4 is prepared once and
                        // shown only when the material list the type needs is empty; its first
                        // button opens the material shop.
                        if (activity.editMode == 0) {
                            // The missing-material dialog is built on every tap but shown only in
                            // the branches below where the required list is empty.
                            final ConfirmDialog s4 = new ConfirmDialog(activity, activity.getString(R.string.app_material_has_not_yet_title), true, activity.getString(R.string.app_material_has_not_yet));
                            s4.setCallback(new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    activity.openOsozaiPage();
                                }
                            });
                            s4.setButtonTexts("ジャス庫へ行く", "OK");

                            // targetの種類によって編集ボタンは色々な機能を担う
                            switch (target.type) {
                                // Each type maps to one editor. Types with no case here do nothing
                                // on tap. Material checks guard types 2, 3, 4, 11, 15 and 22;
                                // types 13, 20 and 21 open their editors without a check.
                                case 1:
                                    // Text
                                    activity.showScriptText(position);
                                    break;
                                case 19:
                                    // オートテキスト
                                    new AutoTextPopup(activity, position);
                                    break;
                                case 2:
                                    // 背景のマスター選択
                                    if (activity.bgList.isEmpty()) {
                                        s4.show();
                                    } else {
                                        activity.backgroundImagePopup = new BackgroundImagePopup(activity, position, target.type, target);
                                    }

                                    break;
                                case 3:
                                    // マスター画像選択
                                    if (activity.charList.isEmpty()) {
                                        s4.show();
                                    } else {
                                        activity.showImageCategory(position, target.type, target);
                                    }
                                    break;
                                case 4:
                                    // マスター画像選択 or 背景のマスター選択
                                    if (activity.charList.isEmpty() && activity.bgList.isEmpty()) {
                                        s4.show();
                                    } else {
                                        activity.showImageChange(position, target.type);
                                    }
                                    break;
                                case 20:
                                    // 処理画像選択
                                    activity.showImageChange(position, target.type);
                                    break;
                                case 21:
                                    // 画像変更
                                    activity.showImageChange(position, target.type);
                                    break;
                                case 5:
                                    // 消去画像選択
                                    new ImageDeletePopup(activity, position);
                                    break;
                                case 6:
                                    // ノベル終端(シーン移動)
                                    new ScriptEditPopup(activity, position, -1);
                                    break;
                                case 7:
                                // Types 7 and 8 share a question editor whose text is saved,
                                // escaped, into extraText and shown as the row's question line.
                                case 8: {
                                    // 分岐の設問
                                    final EditText text = new EditText(activity);
                                    text.setHeight((int) (150 * ResourceHolder.scaleFactor));
                                    text.setGravity(Gravity.TOP);
                                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                                    if (target.extraText != null) {
                                        text.setText(target.extraText);
                                        text.setSelection(target.extraText.length());
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setIcon(android.R.drawable.ic_dialog_info)
                                            .setTitle("分岐の設問を入力してください。（60文字まで）")
                                            .setView(text)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    activity.dirty = true;
                                                    target.extraText = BitmapUtils.escapeSpecialChars(text.getText().toString());
                                                    notifyDataSetChanged();
                                                }
                                            })
                                            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // なにもしない
                                                }
                                            });

                                    final AlertDialog dialog = builder.create();
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                    dialog.show();

                                    // エディットテキストの監視
                                    text.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        }

                                        @Override
                                        // エディットテキストの監視関数
                                        public void afterTextChanged(Editable s) {
                                            // Same enable pattern as the choice dialog, with a
                                            // limit of 60. Lengths 1 to 60 enable OK, 0 or 61 and
                                            // above disable it.
                                            if (text.getText().toString().equals("")) {
                                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                            } else {
                                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                            }
                                            if (text.getText().toString().length() > 60) {
                                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                            } else {
                                                // Newlines, for example from a paste, are turned
                                                // into spaces. The setText call re-enters this
                                                // watcher, and the second pass finds no newline, so
                                                // it stops after one extra round.
                                                if (text.getText().toString().contains("\n")) {
                                                    text.setText(text.getText().toString().replaceAll("\n", " ")); // ENTERを禁止文字とする
                                                }
                                                if (!text.getText().toString().equals("")) {
                                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                                }
                                            }

                                        }
                                    });
                                    break;
                                }
                                case 10:
                                    // パラメータ変動
                                    new ParameterUpDownPopup(activity, -1, position);
                                    break;
                                case 11:
                                    if (activity.bgmList.isEmpty()) {
                                        s4.show();
                                    } else {
                                        // The type code is passed through so BgmPlayPopup can
                                        // serve both type 11 and type 13; only type 11 requires
                                        // BGM materials.
                                        new BgmPlayPopup(activity, 11, position);
                                    }
                                    break;
                                case 13:
                                    new BgmPlayPopup(activity, 13, position);
                                    break;
                                case 15:
                                    if (activity.seList.isEmpty()) {
                                        s4.show();
                                    } else {
                                        // Kept on the activity, like backgroundImagePopup, so the
                                        // activity can reach the open popup.
                                        activity.seCategoryPopup = new SeCategoryPopup(activity, position);
                                    }
                                    break;
                                case 18:
                                    // 待機
                                    activity.showWaitTime(position);
                                    break;
                                case 22:
                                    // Type 22 rows require a non-empty cvList before SePlayPopup
                                    // opens.
                                    if (activity.cvList.isEmpty()) {
                                        s4.show();
                                    } else {
                                        new SePlayPopup(activity, position);
                                    }
                                    break;
                                case 24:
                                case 25:
                                    activity.showVolumePopup(position);
                                    break;
                            }
                        }
                    }
                });
        }

        // 削除ボタンをまとめる
        FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        // Remove button default: bottom-right with 20 margins. This same param1 object is
        // reapplied later for types 12 and 14.
        param1.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));

        itemView.findViewById(R.id.btn_remove).setLayoutParams(param1);

        final ImageView removeBtn = (ImageView) itemView.findViewById(R.id.btn_remove);
        bitmap = BitmapCache.getBitmap("ScriptCreate/btn_delete_s.png");
        removeBtn.setImageBitmap(bitmap);

        Integer j = new Integer(position);
        removeBtn.setTag(j);

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removal works only while editMode is 0. Types 2 and 3 remove every row linked to
                // the same image; other types remove only this row.
                if (activity.editMode == 0) {
                    switch (target.type) {
                        // Removing a type 2 or type 3 row also removes every row sharing its
                        // alignment, after a warning that linked scripts go too.
                        case 2:
                        case 3:
                            ConfirmDialog s4 = new ConfirmDialog(activity, "スクリプトを削除しますか？", true, "※この画像に紐づくスクリプト(画像変更など)を全て削除します。");
                            s4.setCallback(new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    activity.dirty = true;
                                    Integer pos = (Integer) removeBtn.getTag();
                                    // The reference row is fetched first, so its alignment stays
                                    // available while rows, including itself, are removed.
                                    Effect effect = getItem(pos);
                                    int count = getCount();
                                    // Walks from the last index down to 0, so removing a row never
                                    // shifts indices still to be visited. With rows 0 to 4 and
                                    // matches at 1 and 3, row 3 goes first, then row 1.
                                    while (--count >= 0) {
                                        Effect target = getItem(count);
                                        if (target.alignment == effect.alignment) {
                                            // ArrayAdapter.remove notifies the adapter by default,
                                            // which also runs the count refresh in the override
                                            // below.
                                            remove(getItem(count));
                                        }
                                    }

                                    // カウントの更新
                                    ((TextView) activity.findViewById(R.id.total_script_count)).setText(new StringBuilder("スクリプト数：").append(scripts.size()).append("/999").toString());
                                }
                            });
                            s4.show();

                            break;
                        default:
                            s4 = new ConfirmDialog(activity, "スクリプトを削除しますか？", true, null);
                            s4.setCallback(new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    activity.dirty = true;
                                    Integer pos = (Integer) removeBtn.getTag();

                                    // The type is read before remove so that updateLinkedScripts can
                                    // be told which kind was deleted.
                                    int delNo = getItem(pos).type;
                                    int order = getItem(pos).volume;

                                    // Removal is by object, through ArrayAdapter, which also
                                    // updates scripts because the adapter wraps that list.
                                    remove(getItem(pos));

                                    // カウント更新
                                    ((TextView) activity.findViewById(R.id.total_script_count)).setText(new StringBuilder("スクリプト数：").append(scripts.size()).append("/999").toString());

                                    // Called after removal so the activity sees the list without
                                    // the deleted row, told only which type was removed.
                                    activity.updateLinkedScripts(delNo);
                                }
                            });
                            s4.show();
                    }
                }
            }
        });

        // 共通のViewの設定
        ((TextView) itemView.findViewById(R.id.row1_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        TextView row1 = (TextView) itemView.findViewById(R.id.row1_tv);
        c_2.c0(row1, (int) (20 * ResourceHolder.scaleFactor), (int) (80 * ResourceHolder.scaleFactor));

        switch (target.type) {
            // Text rows show the summary in their own text block, with a 90 bottom margin that
            // keeps the edit and remove buttons clear.
            case 1: {
                c_2.e0(itemView.findViewById(R.id.textview_ll), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, (int) (90 * ResourceHolder.scaleFactor));
                TextView text_tv = (TextView) itemView.findViewById(R.id.text_tv);
                c_2.h0(text_tv, (int) (20 * ResourceHolder.scaleFactor), (int) (80 * ResourceHolder.scaleFactor));
                text_tv.setText(target.summary);

                text_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);

                break;
            }
            // Auto-text rows also show the wait time and immediate-display state, each with its
            // own button, and lift the edit button above the remove button.
            case 19: {
                // Auto-Textの場合
                c_2.e0(itemView.findViewById(R.id.auto_textview_ll), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, (int) (90 * ResourceHolder.scaleFactor));
                TextView auto_tv = (TextView) itemView.findViewById(R.id.auto_text_tv);
                c_2.h0(auto_tv, (int) (20 * ResourceHolder.scaleFactor), (int) (80 * ResourceHolder.scaleFactor));
                auto_tv.setText(target.summary);

                auto_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);
                TextView wait_tv = (TextView) itemView.findViewById(R.id.image_wait_time_tv);
                TextView immediate_tv = (TextView) itemView.findViewById(R.id.immediate_display_tv);
                c_2.c0(wait_tv, (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));
                c_2.c0(immediate_tv, (int) (20 * ResourceHolder.scaleFactor), (int) (50 * ResourceHolder.scaleFactor));

                // wait_timeの設定変更
                wait_tv.setText("表示後待機：" + String.valueOf(target.endAlpha) + "秒");
                // 即時表示の設定変更
                if (target.blendMode == 1) {
                    immediate_tv.setText("即時表示：ON");
                } else {
                    immediate_tv.setText("即時表示：OFF");
                }

                wait_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                immediate_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

                c_2.c0(itemView.findViewById(R.id.immediate_display_iv), (int) (236 * ResourceHolder.scaleFactor), (int) (90 * ResourceHolder.scaleFactor));

                bitmap = BitmapCache.getBitmap("ScriptCreate/auto_text/btn_immediate_display.png");
                ((ImageView) itemView.findViewById(R.id.immediate_display_iv)).setImageBitmap(bitmap);

                // Both helpers read itemView, so they must run here while this row is the one
                // being built.
                setupWaitTimeButton(position);

                setupImmediateDisplayButton(position);

                // 編集ボタンレイアウト
                FrameLayout.LayoutParams param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                // The edit button sits 90 up and the remove button 17 up, both 20 from the right,
                // so they stack at the right edge.
                param11.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (90 * ResourceHolder.scaleFactor));
                itemView.findViewById(R.id.btn_edit).setLayoutParams(param11);
                // 削除ボタンのレイアウト
                param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                param11.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (17 * ResourceHolder.scaleFactor));
                itemView.findViewById(R.id.btn_remove).setLayoutParams(param11);
                break;
            }
            // Image rows. Fade and mirror listeners are attached for all four types. The layout
            // then splits three ways: type 2, or type 4 with volume 1, gets the background layout;
            // type 3, or type 4 with volume 0, gets the character layout; type 5 gets the removal
            // layout. Type 4 with any other volume gets no further layout here.
            case 2:
            case 3:
            case 4:
            case 5: {
                // 画像の表示・変更・消去
                c_2.c0(itemView.findViewById(R.id.row2_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (110 * ResourceHolder.scaleFactor));
                c_2.c0(itemView.findViewById(R.id.row3_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor));
                setupFadeButton(position);
                setupMirrorButton(position);

                if (target.type == 2 || (target.type == 4 && target.volume == 1)) {
                    // Background layout is 325 tall, with fade and mirror on the left and edit and
                    // remove on the right.
                    LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (325 * ResourceHolder.scaleFactor));
                    ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);

                    c_2.c0(itemView.findViewById(R.id.btn_remove), (int) (498 * ResourceHolder.scaleFactor), (int) (257 * ResourceHolder.scaleFactor));
                    c_2.c0(itemView.findViewById(R.id.btn_edit), (int) (498 * ResourceHolder.scaleFactor), (int) (190 * ResourceHolder.scaleFactor));
                    c_2.c0(itemView.findViewById(R.id.fade_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (190 * ResourceHolder.scaleFactor));
                    c_2.c0(itemView.findViewById(R.id.mirror_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (257 * ResourceHolder.scaleFactor));
                    c_2.d0(itemView.findViewById(R.id.image_fl), (int) (210 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor), (int) (228 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));

                    // The row's own display types (2 here, 3 below) show a fade-in icon; type 4
                    // changes show the plain fade icon.
                    if (target.type == 2) {
                        bitmap = BitmapCache.getBitmap("ScriptCreate/btn_fadein.png");
                    } else {
                        bitmap = BitmapCache.getBitmap("ScriptCreate/btn_fade.png");
                    }
                    ((ImageView) itemView.findViewById(R.id.fade_iv)).setImageBitmap(bitmap);
                    ((ImageView) itemView.findViewById(R.id.fade_iv)).setTag(new Integer(position));

                    bitmap = BitmapCache.getBitmap("ScriptCreate/btn_img_reverse.png");
                    ((ImageView) itemView.findViewById(R.id.mirror_iv)).setImageBitmap(bitmap);
                    ((ImageView) itemView.findViewById(R.id.mirror_iv)).setTag(new Integer(position));

                    String imageText = target.type == 2
                            ? new StringBuilder("画像").append(String.valueOf(target.alignment)).toString()
                            : new StringBuilder("変更画像：画像").append(String.valueOf(target.alignment)).toString();
                    // Any nonzero loopCount reads as ON in the label, while the thumbnail below is
                    // flipped only when it is exactly 1.
                    String mirrorText = target.loopCount == 0 ? "画像反転：OFF" : "画像反転：ON";
                    String fadeText = target.type == 2
                            ? (target.opacity == 0 ? "フェードイン：OFF" : "フェードイン：ON")
                            : (target.opacity == 0 ? "フェード：OFF" : "フェード：ON");
                    ((TextView) itemView.findViewById(R.id.row1_tv)).setText(imageText);
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setText(mirrorText);
                    ((TextView) itemView.findViewById(R.id.row3_tv)).setText(fadeText);
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                    ((TextView) itemView.findViewById(R.id.row3_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

                    // 背景画像の表示
                    if (target.imagePath != null && (bitmap = BitmapUtils.decodeSampledFile(target.imagePath, 4)) != null) {
                        // A scaleX of -1 mirrors the preview horizontally to match the reversed
                        // setting.
                        if (target.loopCount == 1) {
                            ((ImageView) itemView.findViewById(R.id.bg_iv)).setScaleX(-1.0F);
                        }
                        ((ImageView) itemView.findViewById(R.id.bg_iv)).setImageBitmap(bitmap);
                        ((ImageView) itemView.findViewById(R.id.bg_iv)).setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                } else if (target.type == 3 || (target.type == 4 && target.volume == 0)) {
                    // Character layout is 365 tall and adds a position button between fade and
                    // mirror.
                    LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (365 * ResourceHolder.scaleFactor));
                    ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);

                    c_2.c0(itemView.findViewById(R.id.btn_remove), (int) (498 * ResourceHolder.scaleFactor), (int) (297 * ResourceHolder.scaleFactor));
                    c_2.c0(itemView.findViewById(R.id.btn_edit), (int) (498 * ResourceHolder.scaleFactor), (int) (230 * ResourceHolder.scaleFactor));
                    c_2.c0(itemView.findViewById(R.id.fade_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (230 * ResourceHolder.scaleFactor));
                    c_2.c0(itemView.findViewById(R.id.show_position_iv), (int) (236 * ResourceHolder.scaleFactor), (int) (230 * ResourceHolder.scaleFactor));
                    c_2.c0(itemView.findViewById(R.id.mirror_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (297 * ResourceHolder.scaleFactor));
                    c_2.d0(itemView.findViewById(R.id.image_fl), (int) (300 * ResourceHolder.scaleFactor), (int) (200 * ResourceHolder.scaleFactor), (int) (218 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor));

                    if (target.type == 3) {
                        bitmap = BitmapCache.getBitmap("ScriptCreate/btn_fadein.png");
                    } else {
                        bitmap = BitmapCache.getBitmap("ScriptCreate/btn_fade.png");
                    }
                    ((ImageView) itemView.findViewById(R.id.fade_iv)).setImageBitmap(bitmap);
                    ((ImageView) itemView.findViewById(R.id.fade_iv)).setTag(new Integer(position));

                    bitmap = BitmapCache.getBitmap("ScriptCreate/btn_img_pos.png");
                    ((ImageView) itemView.findViewById(R.id.show_position_iv)).setImageBitmap(bitmap);
                    ((ImageView) itemView.findViewById(R.id.show_position_iv)).setTag(new Integer(position));

                    bitmap = BitmapCache.getBitmap("ScriptCreate/btn_img_reverse.png");
                    ((ImageView) itemView.findViewById(R.id.mirror_iv)).setImageBitmap(bitmap);
                    ((ImageView) itemView.findViewById(R.id.mirror_iv)).setTag(new Integer(position));

                    // Position button and thumbnail are set last, after image_fl has its size and
                    // margins; setupImage also reads speed, delayFrames and loopCount.
                    setupPositionButton(position);
                    setupImage(target);

                    String imageText = target.type == 3
                            ? new StringBuilder("画像").append(String.valueOf(target.alignment)).toString()
                            : new StringBuilder("変更画像：画像").append(String.valueOf(target.alignment)).toString();
                    String mirrorText = target.loopCount == 0 ? "画像反転：OFF" : "画像反転：ON";
                    String fadeText = target.type == 3
                            ? (target.opacity == 0 ? "フェードイン：OFF" : "フェードイン：ON")
                            : (target.opacity == 0 ? "フェード：OFF" : "フェード：ON");
                    ((TextView) itemView.findViewById(R.id.row1_tv)).setText(imageText);
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setText(mirrorText);
                    ((TextView) itemView.findViewById(R.id.row3_tv)).setText(fadeText);
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                    ((TextView) itemView.findViewById(R.id.row3_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                } else if (target.type == 5) {
                    // 消去画像選択
                    LinearLayout.LayoutParams param14 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (230 * ResourceHolder.scaleFactor));
                    ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param14);

                    c_2.c0(itemView.findViewById(R.id.fade_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (160 * ResourceHolder.scaleFactor));
                    bitmap = BitmapCache.getBitmap("ScriptCreate/btn_fadeout.png");

                    ((ImageView) itemView.findViewById(R.id.fade_iv)).setImageBitmap(bitmap);

                    ((ImageView) itemView.findViewById(R.id.fade_iv)).setTag(new Integer(position));
                    ((TextView) itemView.findViewById(R.id.row1_tv)).setText(new StringBuilder("消去画像：画像").append(String.valueOf(target.alignment)).toString());

                    // フェード
                    if (target.opacity == 0) {
                        ((TextView) itemView.findViewById(R.id.row2_tv)).setText("フェードアウト：OFF");
                    } else {
                        ((TextView) itemView.findViewById(R.id.row2_tv)).setText("フェードアウト：ON");
                    }

                    ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                }
                break;
            }
            // Type 20 rows show the target image and endScale as a time in seconds. The edit
            // button moves to the left column, and the remove button stays at the right.
            case 20: {
                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (365 * ResourceHolder.scaleFactor));
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);

                // 画像の移動
                c_2.c0(itemView.findViewById(R.id.row2_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (110 * ResourceHolder.scaleFactor));
                ((TextView) itemView.findViewById(R.id.row1_tv)).setText(new StringBuilder("処理画像：画像").append(String.valueOf(target.alignment)).toString());
                ((TextView) itemView.findViewById(R.id.row2_tv)).setText(new StringBuilder("処理時間：").append(String.valueOf(target.endScale)).append("秒").toString());
                ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

                c_2.d0(itemView.findViewById(R.id.image_fl), (int) (300 * ResourceHolder.scaleFactor), (int) (200 * ResourceHolder.scaleFactor), (int) (218 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor));

                c_2.c0(itemView.findViewById(R.id.process_time_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (230 * ResourceHolder.scaleFactor));

                c_2.c0(itemView.findViewById(R.id.show_position_iv), (int) (236 * ResourceHolder.scaleFactor), (int) (230 * ResourceHolder.scaleFactor));

                c_2.c0(itemView.findViewById(R.id.btn_edit), (int) (20 * ResourceHolder.scaleFactor), (int) (297 * ResourceHolder.scaleFactor));

                c_2.c0(itemView.findViewById(R.id.btn_remove), (int) (498 * ResourceHolder.scaleFactor), (int) (297 * ResourceHolder.scaleFactor));

                // Wires the processing-time button, whose click checks isScriptValid before
                // opening its popup.
                setupProcessTimeButton(position);

                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_img_pos.png");

                ((ImageView) itemView.findViewById(R.id.show_position_iv)).setImageBitmap(bitmap);

                ((ImageView) itemView.findViewById(R.id.show_position_iv)).setTag(new Integer(position));

                // Replaces the icon set on btn_edit in the edit-button switch; the listener from
                // there, showImageChange for type 20, stays attached.
                bitmap = BitmapCache.getBitmap("ScriptCreate/img_anim/btn_sc_select_anim_img.png");

                ((ImageView) itemView.findViewById(R.id.btn_edit)).setImageBitmap(bitmap);


                // Third line and sync-move button appear only when BitmapUtils.isVersionAtLeast
                // returns true; flags 1 reads ON, and any other value reads OFF.
                if (BitmapUtils.isVersionAtLeast("2.3.5.0")) {
                    // 同時移動関係
                    c_2.c0(itemView.findViewById(R.id.row3_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor));
                    ((TextView) itemView.findViewById(R.id.row3_tv)).setText(new StringBuilder("同時移動：").append((target.flags == 1) ? "ON" : "OFF").toString());
                    ((TextView) itemView.findViewById(R.id.row3_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

                    c_2.c0(itemView.findViewById(R.id.sync_move_iv), (int) (236 * ResourceHolder.scaleFactor), (int) (297 * ResourceHolder.scaleFactor));
                    setupSyncMoveButton(position);
                }
                // Position and thumbnail as in the character layout, so type 20 rows share that
                // preview logic.
                setupPositionButton(position);
                setupImage(target);
                break;
            }
            // Type 21 rows show fade and transparency. Fade reads ON only when opacity is exactly
            // 1, while the image-row labels above treat any nonzero value as ON.
            case 21: {
                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (325 * ResourceHolder.scaleFactor));
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);

                c_2.c0(itemView.findViewById(R.id.row2_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (110 * ResourceHolder.scaleFactor));
                c_2.c0(itemView.findViewById(R.id.row3_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor));

                // 画像変更、画像透過率
                ((TextView) itemView.findViewById(R.id.row1_tv)).setText(new StringBuilder("変更画像：画像").append(String.valueOf(target.alignment)).toString());
                if (target.opacity == 1) {
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setText("フェード：ON");
                } else {
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setText("フェード：OFF");
                }

                ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

                ((TextView) itemView.findViewById(R.id.row3_tv)).setText(new StringBuilder("画像透過率：").append(String.valueOf(target.delayFrames)).append("%").toString());
                ((TextView) itemView.findViewById(R.id.row3_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

                // Type 21 needs the fade icon set explicitly here, because setupFadeButton only
                // attaches the listener.
                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_fade.png");
                ((ImageView) itemView.findViewById(R.id.fade_iv)).setImageBitmap(bitmap);

                setupFadeButton(position);

                // Adds the transparency picker, whose OK also copies the value to matching type 4
                // and type 20 rows further down.
                setupOpacityButton(position);

                c_2.c0(itemView.findViewById(R.id.fade_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (180 * ResourceHolder.scaleFactor));

                c_2.c0(itemView.findViewById(R.id.opacity_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (247 * ResourceHolder.scaleFactor));

                break;
            }
            case 6: {
                // ノベル終端(シーン移動)
                LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * ResourceHolder.scaleFactor));
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param6);

                // Places the second line, which shows the fade state below the scene name.
                c_2.c0(itemView.findViewById(R.id.row2_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (110 * ResourceHolder.scaleFactor));

                // A repeatCount of 0 means no scene was chosen, and the row reads as the end of the
                // novel.
                if (target.repeatCount == 0) {

                    ((TextView) itemView.findViewById(R.id.row1_tv)).setText("シーン名：指定なし（ノベル終端）");

                } else {
                    ((TextView) itemView.findViewById(R.id.row1_tv)).setText(new StringBuilder("シーン名：").append(target.caption).toString());
                }

                // フェード
                if (target.opacity == 0) {
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setText("フェード：OFF");
                } else {
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setText("フェード：ON");
                }

                ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                break;
            }
            // Branch rows. For each Chapter in branches, four children are added to choice_item_ll
            // in order: a condition or choice line, a destination line, a fade line, and a strip
            // of buttons. Type 8 adds a parameter line before the fade line.
            case 7:
            case 8:
            case 9: {
                // 選択肢
                FrameLayout.LayoutParams choiceParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                choiceParam.setMargins((int) (20 * ResourceHolder.scaleFactor), (int) (90 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), 0);
                ((LinearLayout) itemView.findViewById(R.id.choice_ll)).setLayoutParams(choiceParam);

                LinearLayout answer = (LinearLayout) itemView.findViewById(R.id.choice_item_ll);

                for (int i1 = 0; i1 < target.branches.size(); i1++) {

                    // 設問の設置
                    TextView q_tv = new TextView(activity);

                    // Type 9 labels. The last branch is always the fallback case. Every other
                    // branch lists its active elements (valueC nonzero) as "less than", "equal to"
                    // or "greater than" for valueC 1, 2 or 3. The comparison value is valueD, or
                    // the name of the parameter found by valueE when valueD is -1. For example,
                    // text "HP" with valueC 3 and valueD 10 appends "HP(10より大きい)".
                    if (target.type == 9) { // 分岐（条件分岐）
                        String branch = new StringBuilder("条件(").append(i1 + 1).append(")：").toString();
                        String condition;
                        if (i1 != activity.scriptAdapter.getItem(position).branches.size() - 1) {
                            StringBuilder sb = new StringBuilder(branch);
                            for (Instruction cur : getItem(position).branches.get(i1).elements) {
                                if (cur.valueC != 0) { // 有効
                                    // Entries after the first start on a new line indented with
                                    // four ideographic spaces and a space, so they line up under
                                    // the first condition.
                                    if (!sb.toString().equals(branch)) {
                                        sb.append("\n\u3000\u3000\u3000\u3000 ");
                                    }
                                    if (cur.valueD == -1) { // 比較先がパラメータ指定
                                        // Each parameter-named comparison queries NovelDao during
                                        // rendering, once per element.
                                        String paramName = new NovelDao(context).findParameterByFlag(activity.novel.userNovelId, cur.valueE).text;
                                        switch (cur.valueC) {
                                            case 1:
                                                sb.append(cur.text + "(" + paramName + "より小さい)");
                                                break;
                                            case 2:
                                                sb.append(cur.text + "(" + paramName + "と等しい)");
                                                break;
                                            case 3:
                                                sb.append(cur.text + "(" + paramName + "より大きい)");
                                                break;
                                        }
                                    } else {
                                        switch (cur.valueC) {
                                            case 1:
                                                sb.append(cur.text + "(" + cur.valueD + "より小さい)");
                                                break;
                                            case 2:
                                                sb.append(cur.text + "(" + cur.valueD + "と等しい)");
                                                break;
                                            case 3:
                                                sb.append(cur.text + "(" + cur.valueD + "より大きい)");
                                                break;
                                        }
                                    }
                                }
                            }
                            String joinSentence = new String(sb);
                            // If nothing was appended, the prefix is shown followed by the
                            // no-condition text.
                            if (joinSentence.equals(branch)) {
                                condition = branch + "条件なし";
                            } else {
                                condition = sb.toString();
                            }
                        } else {
                            condition = branch + "全ての条件に該当しない場合";
                        }
                        q_tv.setText(condition);
                    } else if (target.branches.get(i1).title.length() <= 0) {
                        q_tv.setText(Html.fromHtml(new StringBuilder("選択肢(").append(String.valueOf(i1 + 1)).append(") :  <font color=#ff0000>入力されていません。</font>").toString()));
                    } else {
                        q_tv.setText(Html.fromHtml(new StringBuilder("選択肢(").append(String.valueOf(i1 + 1)).append(") :  ").append(target.branches.get(i1).title).toString()));
                    }

                    q_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                    // リストに追加
                    answer.addView(q_tv);

                    // 遷移先の設置
                    TextView a_tv = new TextView(activity);
                    // Destination number 0 means no jump: a red "continue with the following
                    // scripts" line is shown, and the branch's lineCount is reset to 0 while
                    // rendering, so the fade line below reads OFF.
                    if (target.branches.get(i1).number == 0) {
                        a_tv.setText(Html.fromHtml("遷移先 ： <font color=#ff0000>先のスクリプトを実行する。</font>"));
                        target.branches.get(i1).lineCount = 0; // 強制的にフェードを初期化
                    } else {
                        a_tv.setText(new StringBuilder("遷移先 : ").append(target.branches.get(i1).subtitle).toString());
                    }

                    a_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                    // リストに追加
                    answer.addView(a_tv);

                    // フェードの設置
                    TextView f_tv = new TextView(activity);
                    // lineCount 1 is the only value shown as fade ON.
                    if (target.branches.get(i1).lineCount == 1) {
                        f_tv.setText("フェード : ON");
                    } else {
                        f_tv.setText("フェード : OFF");
                    }

                    f_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                    // リストに追加
                    answer.addView(f_tv);


                    // 回答用ボタン
                    FrameLayout btn_lay = new FrameLayout(activity);
                    btn_lay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    // 遷移先が空のときは進むを強制するように

                    if (getItem(position).branches.get(i1).subtitle == null || getItem(position).branches.get(i1).subtitle.equals("")) {
                        getItem(position).branches.get(i1).number = 0;
                    }

                    ImageView answer_edit = new ImageView(activity);

                    bitmap = BitmapCache.getBitmap("ScriptCreate/btn_select_sc.png");
                    answer_edit.setImageBitmap(bitmap);

                    // String tags select the behaviour in setupAnswerButton: "1" opens the
                    // branch's destination editor here and "2" deletes it.
                    c_2.f0(answer_edit, 0, (int) (10 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 5);
                    answer_edit.setTag("1");
                    setupAnswerButton(answer_edit, i1, position);
                    btn_lay.addView(answer_edit);

                    // 回答用削除ボタン
                    ImageView answer_remove = new ImageView(activity);

                    bitmap = BitmapCache.getBitmap("ScriptCreate/btn_delete_s.png");

                    answer_remove.setImageBitmap(bitmap);
                    c_2.f0(answer_remove, 0, (int) (10 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 5);
                    answer_remove.setTag("2");
                    setupAnswerButton(answer_remove, i1, position);
                    btn_lay.addView(answer_remove);

                    // Choice types get a title-edit button with tag "0". Type 8 also gets a
                    // parameter summary and a tag "3" parameter button.
                    if (target.type == 7 || target.type == 8) {
                        ImageView answer_question = new ImageView(activity);

                        c_2.f0(answer_question, 0, (int) (10 * ResourceHolder.scaleFactor), (int) (305 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 5);
                        bitmap = BitmapCache.getBitmap("ScriptCreate/btn_ans_edit.png");
                        answer_question.setImageBitmap(bitmap);
                        answer_question.setTag("0");
                        setupAnswerButton(answer_question, i1, position);
                        btn_lay.addView(answer_question);
                        // パラメータ増減関係設定
                        if (target.type == 8) {
                            LinearLayout updown = new LinearLayout(activity);
                            LinearLayout.LayoutParams updown_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            updown.setOrientation(LinearLayout.VERTICAL);
                            String updown_sentence = null;
                            StringBuilder sb = new StringBuilder();
                            sb.append("パラメータ増減：");
                            // Builds the summary by parameter element. For valueB of 0 or more,
                            // valueA 0 is add, 1 subtract, 3 multiply, 4 divide and anything else
                            // reset, and add or subtract with amount 0 is skipped. valueB -1 shows
                            // a random range from valueC to valueD. valueB -2 names the parameter
                            // found by valueC. Below -2, only valueA 2 shows, as a reset.
                            NovelDao novelDao = new NovelDao(getContext());
                            for (Instruction cur : getItem(position).branches.get(i1).elements) {
                                int num = cur.valueB;
                                if (num >= 0) { // ランダムは除く
                                    switch (cur.valueA) {
                                        case 0:
                                            if (num != 0) {
                                                // Comparing with the bare prefix tells whether this
                                                // is the first entry. The first entry follows the
                                                // prefix directly, later ones get a newline and
                                                // eight ideographic spaces. Adding 5 then
                                                // subtracting 2 gives two aligned lines: one with
                                                // (+5) and one with (-2).
                                                if (sb.toString().equals("パラメータ増減：")) {
                                                    sb.append(cur.text + "(+" + cur.valueB + ")");
                                                } else {
                                                    sb.append("\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000").append(cur.text + "(+" + cur.valueB + ")");
                                                }
                                            }
                                            break;
                                        case 1:
                                            if (num != 0) {
                                                if (sb.toString().equals("パラメータ増減：")) {

                                                    sb.append(cur.text + "(-" + cur.valueB + ")");
                                                } else {

                                                    sb.append("\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000").append(cur.text + "(-" + cur.valueB + ")");
                                                }
                                            }
                                            break;
                                        case 3:
                                            if (sb.toString().equals("パラメータ増減：")) {
                                                sb.append(cur.text + "(x" + cur.valueB + ")");
                                            } else {
                                                sb.append("\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000").append(cur.text + "(x" + cur.valueB + ")");
                                            }
                                            break;
                                        case 4:
                                            if (sb.toString().equals("パラメータ増減：")) {
                                                sb.append(cur.text + "(÷" + cur.valueB + ")");
                                            } else {
                                                sb.append("\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000").append(cur.text + "(÷" + cur.valueB + ")");
                                            }
                                            break;
                                        default:
                                            if (sb.toString().equals("パラメータ増減：")) {
                                                sb.append(cur.text + "(リセット：" + cur.valueB + ")");
                                            } else {
                                                sb.append("\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000").append(cur.text + "(リセット：" + cur.valueB + ")");
                                            }
                                            break;
                                    }
                                } else if (num == -1) {
                                    // ランダムの場合
                                    if (!sb.toString().equals("パラメータ増減：")) {
                                        sb.append("\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
                                    }
                                    switch (cur.valueA) {
                                        case 0:
                                            sb.append(cur.text + "(+ランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                            break;
                                        case 1:
                                            sb.append(cur.text + "(-ランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                            break;
                                        case 3:
                                            sb.append(cur.text + "(xランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                            break;
                                        case 4:
                                            sb.append(cur.text + "(÷ランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                            break;
                                        default:
                                            sb.append(cur.text + "(リセット：ランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                            break;
                                    }
                                } else if (num == -2) {
                                    // パラメータ指定の場合
                                    if (!sb.toString().equals("パラメータ増減：")) {
                                        sb.append("\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
                                    }
                                    switch (cur.valueA) {
                                        case 0:
                                            sb.append(cur.text + "(+パラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                            break;
                                        case 1:
                                            sb.append(cur.text + "(-パラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                            break;
                                        case 3:
                                            sb.append(cur.text + "(xパラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                            break;
                                        case 4:
                                            sb.append(cur.text + "(÷パラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                            break;
                                        default:
                                            sb.append(cur.text + "(リセット：パラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                            break;
                                    }
                                } else {
                                    if (cur.valueA == 2) {
                                        if (sb.toString().equals("パラメータ増減：")) {
                                            sb.append(cur.text + "(リセット：" + cur.valueB + ")");
                                        } else {
                                            sb.append("\n\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000").append(cur.text + "(リセット：" + cur.valueB + ")");
                                        }
                                    }
                                }
                                // Recomputed after every element, so it holds the last state. With
                                // no elements it stays null and the TextView shows no text.
                                String joinSentence = new String(sb);
                                if (joinSentence.equals("パラメータ増減：")) {
                                    updown_sentence = "パラメータ増減：パラメータ増減なし";
                                } else {
                                    updown_sentence = sb.toString();
                                }
                            }
                            TextView p_tv = new TextView(activity);
                            p_tv.setText(updown_sentence);
                            p_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                            updown.addView(p_tv);
                            // Inserted at child count minus one, just before this branch's fade
                            // line, since the button strip has not been added yet. The order
                            // becomes choice, destination, parameters, fade.
                            answer.addView(updown, answer.getChildCount() - 1);

                            ImageView updown_btn = new ImageView(activity);
                            bitmap = BitmapCache.getBitmap("ScriptCreate/btn_param_updown.png");
                            updown_btn.setImageBitmap(bitmap);
                            c_2.f0(updown_btn, 0, (int) (75 * ResourceHolder.scaleFactor), (int) (305 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 5);
                            updown_btn.setTag("3");
                            setupAnswerButton(updown_btn, i1, position);
                            btn_lay.addView(updown_btn);
                        }
                    } else if (target.type == 9) {
                        // パラメータ条件用ボタン
                        ImageView condition_btn = new ImageView(activity);
                        // Type 9 condition button with tag "4"; its image is loaded through
                        // BitmapUtils.loadBitmap rather than the cache used elsewhere.
                        c_2.f0(condition_btn, 0, (int) (10 * ResourceHolder.scaleFactor), (int) (305 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), 5);
                        bitmap = BitmapUtils.loadBitmap(activity, "ScriptCreate/btn_set_condition.png");
                        condition_btn.setImageBitmap(bitmap);
                        condition_btn.setTag("4");
                        setupAnswerButton(condition_btn, i1, position);
                        btn_lay.addView(condition_btn);
                        // 先頭の分岐は削除不可、最後の分岐は削除・条件設定不可
                        if (i1 == 0) {
                            btn_lay.findViewWithTag("2").setVisibility(View.INVISIBLE);
                        } else if (i1 == getItem(position).branches.size() - 1) {
                            btn_lay.findViewWithTag("2").setVisibility(View.INVISIBLE);
                            btn_lay.findViewWithTag("4").setVisibility(View.INVISIBLE);
                        }
                    }

                    // 回答のリストに追加
                    answer.addView(btn_lay);
                }

                // 設問の設置
                if (target.type == 7 || target.type == 8) {
                    // Choice types show the question text from extraText in the question frame
                    // above the branches.
                    TextView title_tv = new TextView(activity);
                    title_tv.setText(new StringBuilder("設問：").append(target.extraText).toString());
                    title_tv.setTextColor(Color.BLACK);
                    title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                    ((FrameLayout) itemView.findViewById(R.id.choice_question_fl)).addView(title_tv);

                    FrameLayout.LayoutParams question = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    question.setMargins((int) (0 * ResourceHolder.scaleFactor), 0, (int) (20 * ResourceHolder.scaleFactor), (int) (50 * ResourceHolder.scaleFactor));

                    title_tv.setLayoutParams(question);

                    c_2.j0(itemView.findViewById(R.id.choice_question_fl), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, (int) (0 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (10 * ResourceHolder.scaleFactor));
                }

                // 編集ボタンの移動
                FrameLayout.LayoutParams param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                // Edit and remove are repositioned for the branch layout, with edit 140 to the
                // left of remove.
                param11.setMargins(0, (int) (35 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), 0);

                ((ImageView) itemView.findViewById(R.id.btn_remove)).setLayoutParams(param11);

                param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                param11.setMargins(0, (int) (35 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor), 0);
                ((ImageView) itemView.findViewById(R.id.btn_edit)).setLayoutParams(param11);

                // 編集ボタンのまとめ
                FrameLayout edit_remove = new FrameLayout(activity);
                // The edit and remove frame is taken out of item_fl before being added to the
                // question frame, since a view may have only one parent and addView would
                // otherwise throw.
                edit_remove = (FrameLayout) itemView.findViewById(R.id.edit_remove_fl);
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).removeView((FrameLayout) itemView.findViewById(R.id.edit_remove_fl));
                ((FrameLayout) itemView.findViewById(R.id.choice_question_fl)).addView(edit_remove);
                edit_remove.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

                // 選択肢の追加
                ImageView addChoice = (ImageView) itemView.findViewById(R.id.add_choice_iv);
                c_2.f0(addChoice, 0, (int) (20 * ResourceHolder.scaleFactor), 0, (int) (40 * ResourceHolder.scaleFactor), 1);
                // At four branches the add icon is made transparent, but the listener stays
                // attached; its own check of size 3 or less then blocks further adds.
                if (target.branches.size() >= 4) {
                    ((ImageView) itemView.findViewById(R.id.add_choice_iv)).setImageResource(android.R.color.transparent);
                } else {
                    if (target.type == 9) {
                        bitmap = BitmapCache.getBitmap("ScriptCreate/btn_add_branch.png");
                    } else {
                        bitmap = BitmapCache.getBitmap("ScriptCreate/btn_add_ans.png");
                    }

                    ((ImageView) itemView.findViewById(R.id.add_choice_iv)).setImageBitmap(bitmap);
                }

                final Effect target2 = target;
                ((ImageView) itemView.findViewById(R.id.add_choice_iv)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 7 adds an empty Chapter, and type 8 adds one filled with the type-8
                        // parameter list. Type 9 inserts before the last branch, so the fallback
                        // stays last: [c1, fallback] becomes [c1, new, fallback].
                        if (target2.type == 7) {
                            if (target2.branches.size() <= 3) {
                                target2.branches.add(new Chapter());
                            }

                        } else if (target2.type == 8) {
                            NovelDao novelDao = new NovelDao(context);

                            if (target2.branches.size() <= 3) {
                                target2.branches.add(new Chapter(novelDao.getParameterListType8(activity.novel.userNovelId)));
                            }

                        } else if (target2.type == 9) {
                            NovelDao novelDao = new NovelDao(context);

                            int lastBranchIndex = target2.branches.size() - 1;

                            if (target2.branches.size() <= 3) {
                                target2.branches.add(lastBranchIndex, new Chapter(novelDao.getParameterList(activity.novel.userNovelId)));
                            }
                        }

                        // Listの更新
                        notifyDataSetChanged();
                    }
                });
                break;
            }
            // Type 10 builds a one-line-per-element summary from target.instructions, with the
            // same operators as the type 8 summary. Entries with valueB 0 are skipped for every
            // operator, and there is no prefix.
            case 10: {
                // パラメータ変動
                TextView p_tv = (TextView) itemView.findViewById(R.id.row1_tv);
                SpannableStringBuilder updown_sentence = new SpannableStringBuilder();

                NovelDao novelDao = new NovelDao(getContext());

                for (Instruction cur : target.instructions) {
                    int num = cur.valueB;
                    if (num > 0) {
                        if (!updown_sentence.toString().equals(""))
                            updown_sentence.append("\n");
                        switch (cur.valueA) {
                            case 0:
                                updown_sentence.append(cur.text + "(+" + cur.valueB + ")");
                                break;
                            case 1:
                                updown_sentence.append(cur.text + "(-" + cur.valueB + ")");
                                break;
                            case 3:
                                updown_sentence.append(cur.text + "(x" + cur.valueB + ")");
                                break;
                            case 4:
                                updown_sentence.append(cur.text + "(÷" + cur.valueB + ")");
                                break;
                            default:
                                updown_sentence.append(cur.text + "(リセット：" + cur.valueB + ")");
                                break;
                        }
                    } else if (num == -1) {
                        // ランダムの場合
                        if (!updown_sentence.toString().equals(""))
                            updown_sentence.append("\n");
                        switch (cur.valueA) {
                            case 0:
                                updown_sentence.append(cur.text + "(+ランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                break;
                            case 1:
                                updown_sentence.append(cur.text + "(-ランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                break;
                            case 3:
                                updown_sentence.append(cur.text + "(xランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                break;
                            case 4:
                                updown_sentence.append(cur.text + "(÷ランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                break;
                            default:
                                updown_sentence.append(cur.text + "(リセット：ランダム[" + cur.valueC + "\u301c" + cur.valueD + "])");
                                break;
                        }
                    } else if (num == -2) {
                        // パラメータ指定
                        if (!updown_sentence.toString().equals(""))
                            updown_sentence.append("\n");
                        switch (cur.valueA) {
                            case 0:
                                updown_sentence.append(cur.text + "(+パラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                break;
                            case 1:
                                updown_sentence.append(cur.text + "(-パラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                break;
                            case 3:
                                updown_sentence.append(cur.text + "(xパラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                break;
                            case 4:
                                updown_sentence.append(cur.text + "(÷パラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                break;
                            default:
                                updown_sentence.append(cur.text + "(リセット：パラメータ：" + novelDao.findParameterByFlag(activity.novel.userNovelId, cur.valueC).text + ")");
                                break;
                        }
                    } else {
                        if (cur.valueA == 2) {
                            if (!updown_sentence.toString().equals(""))
                                updown_sentence.append("\n");
                            updown_sentence.append(cur.text + "(リセット：" + cur.valueB + ")");
                        }
                    }
                }

                p_tv.setText(updown_sentence);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                // A new DisplayMetrics has zero widthPixels and heightPixels. Zero read as a
                // MeasureSpec is UNSPECIFIED, so the TextView reports its natural height.
                p_tv.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);

                // Height is the measured text height plus 90, at least 180, then scaled. A
                // measured 60 gives 180, and a measured 120 gives 210, which is 420 at a factor of
                // 2.
                int h = (p_tv.getMeasuredHeight() + 90 >= 180 ? p_tv.getMeasuredHeight() + 90 : 180);

                LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (h * ResourceHolder.scaleFactor));

                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(parames);
                break;
            }
            case 11:
            case 13: {
                // BGM rows are 265 tall, with three right-hand buttons stacked at bottom margins
                // 20 (remove), 83 (volume) and 146 (edit).
                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (265 * ResourceHolder.scaleFactor));
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);

                FrameLayout.LayoutParams param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                param11.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));
                itemView.findViewById(R.id.btn_remove).setLayoutParams(param11);

                param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                param11.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (146 * ResourceHolder.scaleFactor));
                itemView.findViewById(R.id.btn_edit).setLayoutParams(param11);

                final ImageView volume = new ImageView(getContext());
                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_sound_volume.png");
                volume.setImageBitmap(bitmap);
                param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                param11.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (83 * ResourceHolder.scaleFactor));
                // 音量ボタンのレイアウト
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).addView(volume, param11);

                // Volume clicks go to VolumeClickListener, given this adapter and the row's
                // Effect.
                volume.setOnClickListener(new VolumeClickListener(this, target));

                // The volume is shown as scale times 100, truncated, so 0.5 reads 50.
                c_2.c0(itemView.findViewById(R.id.row2_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (130 * ResourceHolder.scaleFactor));
                ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                ((TextView) itemView.findViewById(R.id.row2_tv)).setText(new StringBuilder("音量：").append((int) (target.scale * 100)).append("％").toString());

                // For novels whose NovelDao type is 2, a missing audioUrl is filled with a fixed
                // default name; this queries the database on every render of such a row.
                if (new NovelDao(activity).getNovelType(activity.novel.userNovelId) == 2 && target.audioUrl == null) {
                    target.audioUrl = "爽快な朝";
                }
                if (target.type == 11 && !activity.mergeParamList.isEmpty() && target.audioUrl == null) {
                    try {
                        // replaceAll treats ".mp3" as a regular expression, so any character
                        // before "mp3" is removed: "12.mp3" becomes "12", used as the integer
                        // lookup into mergeParamList. Any exception, such as a non-numeric name,
                        // is swallowed and audioUrl stays null.
                        String id = target.imageUrl.replaceAll(".mp3", "");
                        target.audioUrl = activity.mergeParamList.get(Integer.valueOf(id));
                    } catch (Exception e) {
                    }
                }
                ((TextView) itemView.findViewById(R.id.row1_tv)).setText(target.audioUrl);

                break;
            }
            case 12:
            case 14: {
                // Fade-out rows show one fade line in a 200-tall frame, and reapply the default
                // remove position from param1.
                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * ResourceHolder.scaleFactor));
                ImageView fade_iv2 = (ImageView) itemView.findViewById(R.id.fade_iv);
                c_2.c0(fade_iv2, (int) (20 * ResourceHolder.scaleFactor), (int) (130 * ResourceHolder.scaleFactor));

                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_fadeout.png");

                ((ImageView) itemView.findViewById(R.id.fade_iv)).setImageBitmap(bitmap);
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);
                setupFadeButton(position);

                if (target.opacity == 0) {
                    ((TextView) itemView.findViewById(R.id.row1_tv)).setText("フェードアウト：OFF");
                } else {
                    ((TextView) itemView.findViewById(R.id.row1_tv)).setText("フェードアウト：ON");
                }
                ((ImageView) itemView.findViewById(R.id.btn_remove)).setLayoutParams(param1);

                break;
            }
            case 15: {
                // Sound-effect rows lay out five lines: name, loop state, interval, count and
                // volume. Below them sit the loop, interval, count and pitch buttons, with edit at
                // the right.
                c_2.c0(itemView.findViewById(R.id.row1_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (80 * ResourceHolder.scaleFactor));
                c_2.c0(itemView.findViewById(R.id.row2_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (110 * ResourceHolder.scaleFactor));
                c_2.c0(itemView.findViewById(R.id.row3_tv), (int) (160 * ResourceHolder.scaleFactor), (int) (110 * ResourceHolder.scaleFactor));
                c_2.c0(itemView.findViewById(R.id.row4_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor));
                // 5は音量
                c_2.c0(itemView.findViewById(R.id.row5_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (170 * ResourceHolder.scaleFactor));

                c_2.c0(itemView.findViewById(R.id.se_loop_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (210 * ResourceHolder.scaleFactor));

                c_2.c0(itemView.findViewById(R.id.se_loop_interval_iv), (int) (236 * ResourceHolder.scaleFactor), (int) (210 * ResourceHolder.scaleFactor));

                c_2.c0(itemView.findViewById(R.id.se_loop_count_iv), (int) (20 * ResourceHolder.scaleFactor), (int) (277 * ResourceHolder.scaleFactor));

                c_2.f0(itemView.findViewById(R.id.btn_edit), 0, (int) (210 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), 0, 5);

                ImageView volume_2 = new ImageView(getContext());

                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_sound_volume.png");
                volume_2.setImageBitmap(bitmap);
                // 音量ボタンのレイアウト
                FrameLayout.LayoutParams param13 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                param13.setMargins((int) (236 * ResourceHolder.scaleFactor), (int) (277 * ResourceHolder.scaleFactor), 0, 0);

                ((FrameLayout) itemView.findViewById(R.id.item_fl)).addView(volume_2, param13);

                // The added button is wired to PitchClickListener, though it reuses the volume
                // icon.
                volume_2.setOnClickListener(new PitchClickListener(this, target));

                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (350 * ResourceHolder.scaleFactor));
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);

                if (!activity.embedParams.isEmpty() && target.audioUrl == null) {
                    try {
                        if (target.imageUrl != null) {
                            // The file name minus ".mp3" is split on "_", and parts 1 and 2 are
                            // two integer lookups into embedParams: "se_3_7.mp3" gives
                            // embedParams.get(3).get(7). Shorter names are skipped and failures
                            // are swallowed.
                            String[] temp = target.imageUrl.replace(".mp3", "").split("_");
                            if (temp.length > 2) {
                                target.audioUrl = activity.embedParams.get(Integer.valueOf(temp[1])).get(Integer.valueOf(temp[2]));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                ((TextView) itemView.findViewById(R.id.row1_tv)).setText(target.audioUrl);

                // duration 1 means looping. zIndex gives the count, and alpha gives the gap
                // between plays in seconds.
                if (target.duration == 1) {
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setText("ループ：ON");
                    // A zIndex of -1 means the sound loops until it is stopped.
                    if (target.zIndex == -1) { // 無限ループ
                        ((TextView) itemView.findViewById(R.id.row4_tv)).setText("ループ回数：無限(停止されるまで鳴り続けます)");
                    } else {
                        ((TextView) itemView.findViewById(R.id.row4_tv)).setText(new StringBuilder("ループ回数：").append(target.zIndex).append("回").toString());
                    }

                    ((TextView) itemView.findViewById(R.id.row3_tv)).setText(new StringBuilder("ループ間隔：").append(target.alpha).append("秒").toString());

                } else {
                    // ループOFF
                    ((TextView) itemView.findViewById(R.id.row2_tv)).setText("ループ：OFF");
                    ((TextView) itemView.findViewById(R.id.row3_tv)).setText("ループ間隔：ループOFF");
                    ((TextView) itemView.findViewById(R.id.row4_tv)).setText("ループ回数：ループOFF");
                }

                ((TextView) itemView.findViewById(R.id.row5_tv)).setText(new StringBuilder("音量：").append(String.format("%d%%", (int) (target.scale * 100))).toString());

                ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                ((TextView) itemView.findViewById(R.id.row3_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                ((TextView) itemView.findViewById(R.id.row4_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                ((TextView) itemView.findViewById(R.id.row5_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_se_loop.png");
                ((ImageView) itemView.findViewById(R.id.se_loop_iv)).setImageBitmap(bitmap);

                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_se_loop_count.png");
                ((ImageView) itemView.findViewById(R.id.se_loop_count_iv)).setImageBitmap(bitmap);

                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_loop_interval.png");
                ((ImageView) itemView.findViewById(R.id.se_loop_interval_iv)).setImageBitmap(bitmap);

                final ImageView loop = (ImageView) itemView.findViewById(R.id.se_loop_iv);

                Integer l = new Integer(position);
                loop.setTag(l);

                loop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loop toggle writes duration 1 or 0, the same field that gates the
                        // count and interval buttons below.
                        int index = (int) loop.getTag();
                        ItemChoiceDialogBuilder choiceDialog = new ItemChoiceDialogBuilder(activity, "効果音のループON/OFFを選んでください。", new String[]{"ON", "OFF"});

                        choiceDialog.setListener(new ItemChoiceDialogBuilder.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                activity.dirty = true;
                                if (which == 0) {
                                    getItem(index).duration = 1;
                                } else {
                                    getItem(index).duration = 0;
                                }

                                notifyDataSetChanged();
                            }
                        });

                        choiceDialog.create().show();
                    }
                });

                ((ImageView) itemView.findViewById(R.id.se_loop_count_iv)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Count and interval are editable only while looping is on. The check
                        // reads the Effect captured when the row was drawn.
                        if (target.duration == 1) {
                            new LoopCountPopup(activity, position);
                        } else {
                            ConfirmDialog dialog = new ConfirmDialog(activity, "ループ設定をONにしてください。");
                            dialog.show();
                        }
                    }
                });
                ((ImageView) itemView.findViewById(R.id.se_loop_interval_iv)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (target.duration == 1) {

                            new LoopIntervalPopup(activity, position);

                        } else {
                            ConfirmDialog dialog = new ConfirmDialog(activity, "ループ設定をONにしてください。");
                            dialog.show();
                        }
                    }
                });
                break;
            }
            case 16:
            case 17:
            case 23: {
                // Marker rows are a 100-tall bar holding only the header and the remove button;
                // the header is moved to sit beside it.
                ImageView removeView = (ImageView) itemView.findViewById(R.id.btn_remove);
                c_2.c0(removeView, (int) (498 * ResourceHolder.scaleFactor), (int) (25 * ResourceHolder.scaleFactor));
                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * ResourceHolder.scaleFactor));
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);
                bitmap = BitmapCache.getBitmap("ScriptCreate/title_blank_large.png");
                ((ImageView) itemView.findViewById(R.id.script_type_iv)).setImageBitmap(bitmap);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setText(target.label);
                ((TextView) itemView.findViewById(R.id.script_type_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * ResourceHolder.scaleFactor);
                RelativeLayout titleLayout = (RelativeLayout) itemView.findViewById(R.id.script_type_rl);
                c_2.d0(titleLayout, -2, -2, (int) (217 * ResourceHolder.scaleFactor), (int) (25 * ResourceHolder.scaleFactor));
                break;
            }
            case 24:
            case 25: {
                // Volume-only rows show the volume percent; the edit slot holds their volume
                // button.
                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (180 * ResourceHolder.scaleFactor));
                itemView.findViewById(R.id.item_fl).setLayoutParams(param12);
                ((TextView) itemView.findViewById(R.id.row1_tv)).setText(new StringBuilder("音量：").append(String.format("%d%%", (int) (target.scale * 100))).toString());
                break;
            }
            case 18: {
                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (180 * ResourceHolder.scaleFactor));
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);
                // ウェイトの処理
                ((TextView) itemView.findViewById(R.id.row1_tv)).setText(new StringBuilder("待機：").append(String.valueOf(target.startAlpha)).append("秒").toString());
                break;
            }
            case 22: {
                // Same three-button layout as BGM rows, with the middle button going to
                // SpeedClickListener.
                LinearLayout.LayoutParams param12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (265 * ResourceHolder.scaleFactor));
                ((FrameLayout) itemView.findViewById(R.id.item_fl)).setLayoutParams(param12);

                // 編集・削除・音量の位置変更
                FrameLayout.LayoutParams param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                param11.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor));
                itemView.findViewById(R.id.btn_remove).setLayoutParams(param11);

                param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                param11.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (146 * ResourceHolder.scaleFactor));
                itemView.findViewById(R.id.btn_edit).setLayoutParams(param11);

                final ImageView speed = new ImageView(getContext());

                bitmap = BitmapCache.getBitmap("ScriptCreate/btn_sound_volume.png");
                speed.setImageBitmap(bitmap);
                // 音量ボタンのレイアウト
                param11 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                param11.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor), (int) (20 * ResourceHolder.scaleFactor), (int) (83 * ResourceHolder.scaleFactor));

                ((FrameLayout) itemView.findViewById(R.id.item_fl)).addView(speed, param11);

                speed.setOnClickListener(new SpeedClickListener(this, target));

                c_2.c0(itemView.findViewById(R.id.row2_tv), (int) (20 * ResourceHolder.scaleFactor), (int) (130 * ResourceHolder.scaleFactor));


                ((TextView) itemView.findViewById(R.id.row2_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
                ((TextView) itemView.findViewById(R.id.row2_tv)).setText(new StringBuilder("音量：").append((int) (target.scale * 100)).append("％").toString());


                // Same name lookup as the sound-effect rows, but through embedDefaults.
                if (!activity.embedDefaults.isEmpty() && target.audioUrl == null) {
                    try {
                        if (target.imageUrl != null) {
                            String[] temp = target.imageUrl.replace(".mp3", "").split("_");
                            if (temp.length > 2) {
                                target.audioUrl = activity.embedDefaults.get(Integer.valueOf(temp[1])).get(Integer.valueOf(temp[2]));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                ((TextView) itemView.findViewById(R.id.row1_tv)).setText(target.audioUrl);

                break;
            }
            default:
                break;
        }

        // Drops the reference so the field does not keep the last decoded image after the row is
        // handed back.
        bitmap = null;

        return this.itemView;
    }

    /**
     * Image placement chooser. Effect.speed holds 0 for left, 1 for center, 2 for right and 3 for
     * free placement. Picking a fixed spot writes speed and clears text at once, so dismissing
     * without OK keeps it. OK redraws, and if free placement is flagged, starts
     * SetImageFreeActivity with request code 1000.
     */
    public void setupPositionButton(final int position) {
        final ImageView position_iv = (ImageView) itemView.findViewById(R.id.show_position_iv);

        Integer i = new Integer(position);

        position_iv.setTag(i);

        position_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = (int) position_iv.getTag();

                if (!activity.isScriptValid(getItem(index))) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "画像が選択されていません。");
                    dialog.show();

                    return;
                }
                // The flag starts from the current setting, so pressing OK on a free-placed row
                // without changing the choice reopens the free-placement screen.
                if (getItem(index).speed == 3) {
                    activity.isFreePosition = true;
                } else {
                    activity.isFreePosition = false;
                }

                final CharSequence[] arrayCharacter = {"左", "中央", "右", "自由配置"};
                // speed doubles as the preselected item index, since the four choices are in the
                // same order as its values.
                int selection = getItem(index).speed;
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setIcon(android.R.drawable.ic_dialog_info).setTitle("画像位置を選択してください").setSingleChoiceItems(arrayCharacter, selection, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            activity.dirty = true;
                            activity.isFreePosition = false;
                            // A fixed position clears text, which holds free-placement
                            // coordinates, so switching back to free placement needs new
                            // coordinates.
                            getItem(index).text = ""; // 文字列の初期化
                            getItem(index).speed = 0; // 位置を左に
                        } else if (which == 1) {
                            activity.dirty = true;
                            activity.isFreePosition = false;
                            getItem(index).text = ""; // 文字列の初期化
                            getItem(index).speed = 1; // 位置を中央に
                        } else if (which == 2) {
                            activity.dirty = true;
                            activity.isFreePosition = false;
                            getItem(index).text = ""; // 文字列の初期化
                            getItem(index).speed = 2; // 位置を右に
                        } else {
                            // 自由配置
                            activity.isFreePosition = true;
                        }
                    }
                })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.scriptAdapter.notifyDataSetChanged();

                                if (activity.isFreePosition) {
                                    // 自由配置画面を開く
                                    Intent intent = new Intent(activity, SetImageFreeActivity.class);

                                    // The whole list goes through the Intent as a Serializable, so
                                    // the list passed to the constructor must implement
                                    // Serializable or this cast throws.
                                    intent.putExtra("scriptList", (Serializable) scripts);
                                    intent.putExtra("scriptPosition", index);

                                    activity.startActivityForResult(intent, 1000);
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Sizes and places the thumbnail in image_fl. The decoded bitmap's size is doubled to get the
     * working image size. If there is no path or decoding fails, the width and height stay 0 and
     * the image view is given zero size.
     */
    public void setupImage(Effect target) {
        float imgWidth = 0;
        float imgHeight = 0;
        if (target.imagePath != null) {
            bitmap = BitmapUtils.decodeSampledFile(target.imagePath, 2);
            ((ImageView) itemView.findViewById(R.id.image_iv)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (bitmap != null) {
                imgWidth = bitmap.getWidth() * 2;
                imgHeight = bitmap.getHeight() * 2;
                // Free-placed images are not set on image_iv; a ScalableImageView is added below
                // instead.
                if (target.speed != 3) {
                    ((ImageView) itemView.findViewById(R.id.image_iv)).setImageBitmap(bitmap);
                    if (target.loopCount == 1) {
                        ((ImageView) itemView.findViewById(R.id.image_iv)).setScaleX(-1);
                    }
                }
                // delayFrames is a transparency percentage and alpha is 1 minus it, so 30 gives an
                // alpha of 0.7.
                float opacity = target.delayFrames / 100.0F;
                ((ImageView) itemView.findViewById(R.id.image_iv)).setAlpha(1.0F - opacity);
            }
        }


        if (target.speed == 0) { // 左の場合
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image_iv);
            // All placements share this factor of scaleFactor times 200 over viewHeight. With
            // scaleFactor 1, viewHeight 1000 and an image width of 800, the ratio is 0.2 and the
            // drawn width 160.
            float ratio = ResourceHolder.scaleFactor * 200.0F / ResourceHolder.viewHeight;
            // Left margin is 75s minus (5w/16)s/2 plus 6s, where s is scaleFactor and w the image
            // width. For s of 1 and w of 480 this is 75 − 75 + 6 = 6.
            int margin = (int) (150.0F * ResourceHolder.scaleFactor / 2.0F - 5.0F * imgWidth / 16.0F * ResourceHolder.scaleFactor / 2.0F + 6.0F * ResourceHolder.scaleFactor);

            c_2.g0(imageView, (int) (imgWidth * ResourceHolder.scaleFactor * ratio), (int) (imgHeight * ResourceHolder.scaleFactor * ratio), margin, 0);
        } else if (target.speed == 1) { // 中央の場合
            // Center margin is (480 − w/2) times 5/16 times s. For w of 480 it is 240 × 5/16 = 75.
            int margin = (int) ((480.0F - imgWidth / 2.0F) * 5.0F / 16.0F * ResourceHolder.scaleFactor);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.image_iv);
            float ratio = ResourceHolder.scaleFactor * 200.0F / ResourceHolder.viewHeight;

            c_2.g0(imageView, (int) (imgWidth * ResourceHolder.scaleFactor * ratio), (int) (imgHeight * ResourceHolder.scaleFactor * ratio), margin, 0);

        } else if (target.speed == 2) { // 右の場合
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image_iv);
            float ratio = ResourceHolder.scaleFactor * 200.0F / ResourceHolder.viewHeight;
            // Right margin is the left formula with 143 in place of 6, so w of 480 at s of 1 gives
            // 143.
            int margin2 = (int) (150.0F * ResourceHolder.scaleFactor / 2.0F - 5.0F * imgWidth / 16.0F * ResourceHolder.scaleFactor / 2.0F + 143.0F * ResourceHolder.scaleFactor);

            c_2.g0(imageView, (int) (imgWidth * ResourceHolder.scaleFactor * ratio), (int) (imgHeight * ResourceHolder.scaleFactor * ratio), margin2, 0);
        } else { // フリーレイアウトの場合


            String coodinate = target.text;
            // Free placement with saved coordinates hides image_iv and adds a ScalableImageView
            // built from the path, the coordinate text and the mirror flag, with the same
            // transparency rule.
            if (coodinate != null && !coodinate.equals("")) {
                ((ImageView) itemView.findViewById(R.id.image_iv)).setImageResource(android.R.color.transparent);

                String[] axis = coodinate.split("zz");

                ScalableImageView img = null;
                img = new ScalableImageView(activity, target.imagePath, target.text, target.loopCount);
                float o = target.delayFrames / 100.0F;

                img.setAlpha(1.0F - o);
                ((FrameLayout) itemView.findViewById(R.id.image_fl)).addView(img);
            } else {
                // 座標を設定してない場合
                ImageView imageView = (ImageView) itemView.findViewById(R.id.image_iv);
                // Free placement without coordinates falls back to the left spot with a margin of
                // 6 times scaleFactor.
                float ratio = ResourceHolder.scaleFactor * 200.0F / ResourceHolder.viewHeight;

                c_2.g0(imageView, (int) (imgWidth * ResourceHolder.scaleFactor * ratio), (int) (imgHeight * ResourceHolder.scaleFactor * ratio), (int) (ResourceHolder.scaleFactor * 6.0F), 0);
            }
        }
    }

    /**
     * Every refresh, including those triggered by ArrayAdapter mutators, rewrites the activity's
     * count label, which must exist as total_script_count in the activity's layout.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // スクリプト数の表示を更新
        ((TextView) activity.findViewById(R.id.total_script_count)).setText(new StringBuilder("スクリプト数：").append(String.valueOf(scripts.size())).append("/999").toString());
    }
}
