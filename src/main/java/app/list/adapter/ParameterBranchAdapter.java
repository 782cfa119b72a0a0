/*
 * Renders and edits the rows of one script's instruction list, re-reading the script's type from
 * the activity's script adapter at scriptIndex on each getView. For type 9, valueC holds the
 * comparison operator and valueD the compared number, with -1 meaning "compare with the parameter
 * whose flag is in valueE". For types 8 and 10, valueA holds the operator and valueB the amount,
 * with -1 meaning a random range valueC..valueD and -2 meaning the parameter flag in valueC. Row
 * buttons carry their row position as a tag, and their listeners resolve it into selectedItem
 * before a picker dialog or ParameterPopup mutates that item and calls notifyDataSetChanged to
 * redraw.
 */
package app.list.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.List;

import app.novel.db.NovelDao;
import app.popup.ParameterPopup;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * Adapter for the entries of the script at scriptIndex. Rows of a type 9 script show a comparison
 * (none, less, equal, greater) against a number or against another parameter. Rows of other
 * scripts show a change (+, -, x, ÷, reset) by a number, a random range or a parameter. The edit
 * dialogs write straight into the Instruction objects of the list and set activity.dirty.
 */
public class ParameterBranchAdapter extends ArrayAdapter<Instruction> {
    /**
     * The same object as activity; used to build views, pickers, dialogs and to load bitmaps.
     */
    private Context context;
    /**
     * Set once in the constructor and read only when the range pickers are seeded.
     */
    private int branchMode;
    /**
     * Overwritten by every getView call, so it holds whichever row was drawn last; the click
     * listeners use selectedItem instead.
     */
    private Instruction item; // 表示中のアイテム
    /**
     * Filled by a click listener from the clicked view's tag; the dialog and popup callbacks write
     * into this one shared field, so it refers to the row whose button was pressed most recently.
     */
    private Instruction selectedItem              = null; // OK対応するタッチされたアイテム
    /**
     * Created per adapter; every lookup goes through activity.novel.userNovelId to resolve
     * parameter names by flag or to pick the first parameter flag.
     */
    private NovelDao paramStore;
    /**
     * The constructor casts context to this type, so creating the adapter with any other Context
     * throws ClassCastException.
     */
    private ScriptListActivity activity;
    private LayoutInflater inflater; // レイアウトのインフレーター
    /**
     * Refreshed from the script on each getView; the ParameterPopup callback reads it at selection
     * time to choose between valueE and valueC.
     */
    private int scriptType;
    /**
     * Position of the owning script in activity.scriptAdapter; its type decides the row layout for
     * every row.
     */
    private int scriptIndex;
    /**
     * The same list handed to the ArrayAdapter superclass, so items.get(tag) returns the very
     * objects that getItem returns and that the edits mutate.
     */
    private List<Instruction> items;

    /**
     * Resource id 0 is passed to the superclass because getView below inflates its own layout and
     * never uses the superclass's default view.
     */
    public ParameterBranchAdapter(Context context, List<Instruction> items, int mode, int scriptIndex) {
        super(context, 0, items);
        this.context = context;
        this.activity = (ScriptListActivity) context;
        this.branchMode = mode;
        this.scriptIndex = scriptIndex;
        // The inflater is fetched once here and reused for every row that has no view to recycle.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        paramStore = new NovelDao(context);
        this.items = items;
    }

    /**
     * Builds one row: it reuses or inflates the view, sizes its parts by
     * ResourceHolder.scaleFactor, fills the text from the item's fields according to the script
     * type, and attaches listeners that open the edit dialogs.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts, visibility and listeners, which is why each of them
        // is set again below.
        View curView = convertView;
        if (curView == null) {
            // Inflated with no parent, so the layout's root parameters are replaced by the
            // FrameLayout parameters set further down.
            curView = inflater.inflate(R.layout.listview_parameter_branch, null);
        }

        this.item = getItem(pos);
        // The script is looked up on every call rather than cached, so a type change in the
        // activity's script list shows up on the next redraw.
        Effect script = (Effect) activity.scriptAdapter.getItem(scriptIndex);
        scriptType = script.type;
        // A null item returns the view without refreshing it, so a recycled view keeps the
        // contents of the row it last showed.
        if (item == null) {
            return curView;
        }

        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout fl = (FrameLayout) curView.findViewById(R.id.list_element_fl);
        fl.setLayoutParams(params);

        ((TextView) curView.findViewById(R.id.parameter_tv)).setText(item.text);

        ((TextView) curView.findViewById(R.id.parameter_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceHolder.scaleFactor * 20);
        // Every size handed over is multiplied by ResourceHolder.scaleFactor; for example, a
        // factor of 1.5 turns 330 into 495 and 40 into 60.
        c_2.d0((TextView) curView.findViewById(R.id.updown_tv),
                (int) (330 * ResourceHolder.scaleFactor), FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) (20 * ResourceHolder.scaleFactor), (int) (40 * ResourceHolder.scaleFactor));

        ((TextView) curView.findViewById(R.id.updown_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20
                * ResourceHolder.scaleFactor);

        // The edit button bitmap is loaded again on every getView call; its width is used just
        // below.
        Bitmap editButtonBMP = BitmapUtils.loadBitmap(context, "ScriptCreate/btn_edit_s.png");
        ((ImageView) curView.findViewById(R.id.edit_iv)).setImageBitmap(editButtonBMP);
        // The first size is 556 scaled units minus the bitmap width; with a factor of 1.5 and an
        // 80 px bitmap that is 834 - 80 = 754.
        c_2.h0((ImageView) curView.findViewById(R.id.edit_iv),
                (int) (556 * ResourceHolder.scaleFactor - editButtonBMP.getWidth()), (int) (40 * ResourceHolder.scaleFactor));
        ((ImageView) curView.findViewById(R.id.edit_iv)).setTag(new Integer(pos));
        ImageView iv = (ImageView) curView.findViewById(R.id.edit_iv);

        // This second button starts hidden on every call and is shown only for the cases checked
        // below.
        ImageView btState = (ImageView) curView.findViewById(R.id.random_iv);
        btState.setVisibility(View.GONE);
        // For a comparison row, the button appears only when valueD is -1, that is, when the row
        // compares against a parameter.
        if (this.scriptType == 9) {
            if (item.valueD == -1) {
                btState.setVisibility(View.VISIBLE);

                editButtonBMP = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_select_param.png");

                btState.setImageBitmap(editButtonBMP);
                c_2.j0(btState,
                        -2,
                        -2,
                        (int) (556 * ResourceHolder.scaleFactor - editButtonBMP.getWidth()),
                        (int) (10 * ResourceHolder.scaleFactor),
                        0,
                        (int) (10 * ResourceHolder.scaleFactor));
                btState.setTag(new Integer(pos));
            }
        } else if (item.valueB == -1 || item.valueB == -2 || item.valueA == 4) { // 範囲指定、パラメータ、または除算
            if (item.valueB == -1 || item.valueB == -2) {
                btState.setVisibility(View.VISIBLE);
                if (item.valueB == -1) { // 範囲指定
                    editButtonBMP = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_random.png");
                } else if (item.valueB == -2) { // パラメータ
                    editButtonBMP = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_select_param.png");
                }
                btState.setImageBitmap(editButtonBMP);
                c_2.j0(btState,
                        -2,
                        -2,
                        (int) (556 * ResourceHolder.scaleFactor - editButtonBMP.getWidth()),
                        (int) (10 * ResourceHolder.scaleFactor),
                        0,
                        (int) (10 * ResourceHolder.scaleFactor));
                btState.setTag(new Integer(pos));
            }
            // The scaled values come out as 0 and 80 units; with a factor of 2 that is 0 and 160.
            c_2.c0((TextView) curView.findViewById(R.id.notice_tv),
                    (int) (0 * ResourceHolder.scaleFactor), (int) (80 * ResourceHolder.scaleFactor));
        }

        // The listener is attached on every row, but a view left GONE cannot be clicked, so it
        // only fires on rows where the button was made visible.
        btState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row comes from the tag, not from the captured pos, so it follows the
                // position that was set on the latest rebind.
                Integer i = (Integer) v.getTag();
                selectedItem = items.get(i);
                // A random range is edited with two pickers, minimum and maximum, each from 0 to
                // 100.
                if (selectedItem.valueB == -1) // 範囲指定
                {
                    final NumberPicker np3 = new NumberPicker(context);
                    // Blocking focus of the pickers' children keeps the soft keyboard from opening
                    // on the number fields, so values change only by scrolling.
                    np3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    final NumberPicker np4 = new NumberPicker(context);
                    np4.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setGravity(Gravity.CENTER);
                    LinearLayout ll2 = new LinearLayout(context);
                    ll2.setOrientation(LinearLayout.VERTICAL);
                    ll2.setGravity(Gravity.CENTER_HORIZONTAL);
                    TextView tv2 = new TextView(context);
                    tv2.setText("最小値");
                    ll2.addView(tv2, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll2.addView(np3, new LinearLayout.LayoutParams(
                            (int) (ResourceHolder.scaleFactor * 200),
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll.addView(ll2, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    TextView tv3 = new TextView(context);
                    tv3.setText("　　");
                    ll.addView(tv3, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll2 = new LinearLayout(context);
                    ll2.setOrientation(LinearLayout.VERTICAL);
                    ll2.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv2 = new TextView(context);
                    tv2.setText("最大値");
                    ll2.addView(tv2, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll2.addView(np4, new LinearLayout.LayoutParams(
                            (int) (ResourceHolder.scaleFactor * 200),
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll.addView(ll2, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The pickers start at the item's current valueC and valueD, which are the
                    // stored minimum and maximum.
                    np3.setMinValue(0);
                    np3.setMaxValue(100);
                    if (branchMode == -1) {
                        np3.setValue(selectedItem.valueC);
                    } else {
                        np3.setValue(selectedItem.valueC);
                    }
                    np4.setMinValue(0);
                    np4.setMaxValue(100);
                    if (branchMode == -1) {
                        np4.setValue(selectedItem.valueD);
                    } else {
                        np4.setValue(selectedItem.valueD);
                    }
                    // The dialog edits nothing until OK; cancelling leaves the item untouched.
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("パラメータの増減を設定してください。")
                            .setView(ll)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK stores the minimum in valueC and the maximum in
                                            // valueD without ordering them; the row then shows a
                                            // notice when the minimum is the larger of the two.
                                            activity.dirty = true;
                                            selectedItem.valueC = np3.getValue();
                                            selectedItem.valueD = np4.getValue();
                                            notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton("キャンセル",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .show();
                } else if (selectedItem.valueB == -2 // パラメータ
                        || selectedItem.valueD == -1) // パラメータ
                {
                    ParameterPopup pPop = new ParameterPopup(activity,
                            paramStore.getParameterSummaries(activity.novel.userNovelId));
                    pPop.setListener(new ParameterPopup.ParameterSelectListener() {
                        @Override
                        public void onParameterSelected(Instruction param) {
                            activity.dirty = true;
                            // For comparison scripts the chosen parameter's sequence goes into
                            // valueE, the compared parameter; for change scripts it goes into
                            // valueC, the source parameter.
                            if (scriptType == 9) {
                                selectedItem.valueE = param.sequence;
                            } else {
                                selectedItem.valueC = param.sequence;
                            }
                            notifyDataSetChanged();
                        }

                    });
                }

            }
        });
        ((TextView) curView.findViewById(R.id.notice_tv)).setText("");

        ((TextView) curView.findViewById(R.id.notice_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 18
                * ResourceHolder.scaleFactor);

        // 9 は比較条件、8・10 はパラメータの増減を表示
        if (scriptType != 8 && scriptType != 10) {
            // Only type 9 is handled in this branch; types 8 and 10 take the else branch with the
            // change texts.
            if (scriptType == 9) {
                // valueC picks the operator: 0 no condition, 1 less than, 2 equal, 3 greater than;
                // any other value leaves the text unset.
                if (item.valueC == 0) {
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("条件なし");
                } else if (item.valueC == 1) {
                    if (item.valueD == -1) {
                        // With valueD at -1 the parameter's name is looked up by the flag in
                        // valueE and shown instead of a number.
                        String paramName = paramStore.findParameterByFlag(activity.novel.userNovelId, item.valueE).text;
                        ((TextView) curView.findViewById(R.id.updown_tv)).setText("パラメータ：" + paramName + "より小さい");
                    } else {
                        ((TextView) curView.findViewById(R.id.updown_tv)).setText(item.valueD + "より小さい");
                    }

                } else if (item.valueC == 2) {
                    if (item.valueD == -1) {
                        String paramName = paramStore.findParameterByFlag(activity.novel.userNovelId, item.valueE).text;
                        ((TextView) curView.findViewById(R.id.updown_tv)).setText("パラメータ：" + paramName + "と等しい");
                    } else {
                        ((TextView) curView.findViewById(R.id.updown_tv)).setText(item.valueD + "と等しい");
                    }

                } else if (item.valueC == 3) {
                    if (item.valueD == -1) {
                        String paramName = paramStore.findParameterByFlag(activity.novel.userNovelId, item.valueE).text;
                        ((TextView) curView.findViewById(R.id.updown_tv)).setText("パラメータ：" + paramName + "より大きい");
                    } else {
                        ((TextView) curView.findViewById(R.id.updown_tv)).setText(item.valueD + "より大きい");
                    }

                }

                // The edit button of a comparison row opens two pickers: the compared value and
                // the operator.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Integer i = (Integer) v.getTag();
                        selectedItem = items.get(i);
                        final NumberPicker np = new NumberPicker(context);
                        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        final NumberPicker np2 = new NumberPicker(context);
                        np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        LinearLayout ll = new LinearLayout(context);
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        ll.setGravity(Gravity.CENTER);
                        ll.setPadding((int) (20 * ResourceHolder.scaleFactor),
                                (int) (20 * ResourceHolder.scaleFactor),
                                (int) (20 * ResourceHolder.scaleFactor),
                                (int) (20 * ResourceHolder.scaleFactor));
                        ll.addView(np, new LinearLayout.LayoutParams(
                                (int) (ResourceHolder.scaleFactor * 200),
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        ll.addView(np2, new LinearLayout.LayoutParams(
                                (int) (ResourceHolder.scaleFactor * 200),
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        np.setMinValue(0);
                        // The value picker has 102 slots: slot 0 is shown as "パラメータ", and slots 1
                        // to 101 show the numbers 0 to 100.
                        np.setMaxValue(100 + 1);

                        // Each label is its slot minus one; for example, slot 6 is shown as "5".
                        final String temp[] = new String[100 + 2];
                        for (int i2 = 0; i2 < 100 + 2; i2++) {
                            if (i2 == 0)
                                temp[i2] = "パラメータ";
                            else
                                temp[i2] = String.valueOf(i2 - 1);
                        }
                        np.setDisplayedValues(temp);
                        np2.setMinValue(0);
                        // The four operator labels follow the same order as the valueC codes 0 to
                        // 3.
                        np2.setMaxValue(3);
                        String temp2[] = new String[4];
                        temp2[0] = "条件なし";
                        temp2[1] = "より小さい";
                        temp2[2] = "等しい";
                        temp2[3] = "より大きい";
                        np2.setDisplayedValues(temp2);
                        // The stored value is shifted up by one to find its slot: valueD 5 selects
                        // slot 6, and valueD -1 selects the parameter slot 0.
                        np.setValue(selectedItem.valueD + 1);
                        np2.setValue(selectedItem.valueC);

                        new AlertDialog.Builder(context)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle("パラメータ値を設定してください。")
                                .setView(ll)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.dirty = true;

                                                // The slot is shifted back down by one, so choosing
                                                // the parameter slot stores -1 in valueD.
                                                selectedItem.valueD = np.getValue() - 1;
                                                selectedItem.valueC = np2.getValue();

                                                // When the row now compares against a parameter and
                                                // has none chosen yet (valueE 0), the first
                                                // parameter flag of the novel is filled in so the
                                                // name lookup in getView has a flag to use.
                                                if (selectedItem.valueD == -1 &&
                                                        selectedItem.valueE == 0) {
                                                    selectedItem.valueE = paramStore.getFirstParameterFlag(activity.novel.userNovelId);
                                                }
                                                notifyDataSetChanged();
                                            }
                                        })
                                .setNegativeButton("キャンセル",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();

                    }
                });
            }
        } else {
            // valueA picks the operator: 0 add, 1 subtract, 3 multiply, 4 divide, and any other
            // value is shown as a reset; valueB 0 shows "変化なし" only for add and subtract.
            if (item.valueA == 0) {
                if (item.valueB == 0) { // 変化なし
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("変化なし");
                } else if (item.valueB == -1) { // 範囲指定
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("+ランダム[" + item.valueC + " 〜 " + item.valueD + "]");
                    // The warning is shown only when the stored minimum exceeds the maximum, for
                    // example a range of 7 to 3.
                    if (item.valueC > item.valueD) { // 範囲指定時の注意書き
                        ((TextView) curView.findViewById(R.id.notice_tv)).setText("※最小値が最大値よりも大きい場合、\n　結果は常に最大値になります。");
                    }
                } else if (item.valueB == -2) { // パラメータ
                    // For a parameter source, valueC holds the flag whose name is shown.
                    String paramName = paramStore.findParameterByFlag(activity.novel.userNovelId, item.valueC).text;
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("+パラメータ：" + paramName);
                } else {
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("+"
                            + String.valueOf(item.valueB));
                }
            } else if (item.valueA == 1) {
                if (item.valueB == 0) { // 変化なし
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("変化なし");
                } else if (item.valueB == -1) { // 範囲指定
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("-ランダム[" + item.valueC + " 〜 " + item.valueD + "]");
                    if (item.valueC > item.valueD) { // 範囲指定時の注意書き
                        ((TextView) curView.findViewById(R.id.notice_tv)).setText("※最小値が最大値よりも大きい場合、\n　結果は常に最大値になります。");
                    }
                } else if (item.valueB == -2) { // パラメータ
                    String paramName = paramStore.findParameterByFlag(activity.novel.userNovelId, item.valueC).text;
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("-パラメータ：" + paramName);
                } else { // 通常数値
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("-"
                            + String.valueOf(item.valueB));
                }
            } else if (item.valueA == 3) {
                if (item.valueB == -1) { // 範囲指定
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("xランダム[" + item.valueC + " 〜 " + item.valueD + "]");
                    if (item.valueC > item.valueD) { // 範囲指定時の注意書き
                        ((TextView) curView.findViewById(R.id.notice_tv)).setText("※最小値が最大値よりも大きい場合、\n　結果は常に最大値になります。");
                    }
                } else if (item.valueB == -2) { // パラメータ
                    String paramName = paramStore.findParameterByFlag(activity.novel.userNovelId, item.valueC).text;
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("xパラメータ：" + paramName);
                } else {
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("x"
                            + String.valueOf(item.valueB));
                }
            } else if (item.valueA == 4) {
                // Division uses the same three cases as the other operators.
                if (item.valueB == -1) { // 範囲指定
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("÷ランダム[" + item.valueC + " 〜 " + item.valueD + "]");
                    if (item.valueC > item.valueD) { // 範囲指定時の注意書き
                        ((TextView) curView.findViewById(R.id.notice_tv)).setText("※最小値が最大値よりも大きい場合、\n　結果は常に最大値になります。\n");
                    }
                } else if (item.valueB == -2) { // パラメータ
                    String paramName = paramStore.findParameterByFlag(activity.novel.userNovelId, item.valueC).text;
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("÷パラメータ：" + paramName);
                } else {
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("÷"
                            + String.valueOf(item.valueB));
                }
                // The truncation note is appended to whatever the notice line already holds, so it
                // follows the range warning when both apply.
                String text = ((TextView) curView.findViewById(R.id.notice_tv)).getText().toString();
                text += "※小数点以下は切り捨てられます。";
                ((TextView) curView.findViewById(R.id.notice_tv)).setText(text);
            } else {
                // Every valueA outside 0, 1, 3 and 4 lands here, including 2, which the edit
                // dialog stores for reset.
                if (item.valueB == -1) { // 範囲指定
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("リセット：ランダム[" + item.valueC + " 〜 " + item.valueD + "]");
                    if (item.valueC > item.valueD) { // 範囲指定時の注意書き
                        ((TextView) curView.findViewById(R.id.notice_tv)).setText("※最小値が最大値よりも大きい場合、\n　結果は常に最大値になります。");
                    }
                } else if (item.valueB == -2) { // パラメータ
                    String paramName = paramStore.findParameterByFlag(activity.novel.userNovelId, item.valueC).text;
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("リセット：パラメータ：" + paramName);
                } else {
                    ((TextView) curView.findViewById(R.id.updown_tv)).setText("リセット：" + String.valueOf(item.valueB));
                }
            }
            // The edit button of a change row opens two pickers: the operator and the amount.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer i = (Integer) v.getTag();
                    selectedItem = items.get(i);
                    final NumberPicker np = new NumberPicker(context);
                    np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    final NumberPicker np2 = new NumberPicker(context);
                    np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setGravity(Gravity.CENTER);
                    ll.setPadding((int) (20 * ResourceHolder.scaleFactor),
                            (int) (20 * ResourceHolder.scaleFactor),
                            (int) (20 * ResourceHolder.scaleFactor),
                            (int) (20 * ResourceHolder.scaleFactor));
                    ll.addView(np, new LinearLayout.LayoutParams(
                            (int) (ResourceHolder.scaleFactor * 200),
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll.addView(np2, new LinearLayout.LayoutParams(
                            (int) (ResourceHolder.scaleFactor * 200),
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    np.setMinValue(0);
                    // The operator picker lists +, -, x, ÷ and reset in slots 0 to 4, an order
                    // that differs from the stored codes.
                    np.setMaxValue(4);
                    String temp[] = new String[5];
                    temp[0] = "+";
                    temp[1] = "-";
                    temp[2] = "x";
                    temp[3] = "÷";
                    temp[4] = "リセット";
                    np.setDisplayedValues(temp);
                    np2.setMinValue(0);
                    // The amount picker has 103 slots: 0 is shown as "パラメータ", 1 as "ランダム", and
                    // slots 2 to 102 as the numbers 0 to 100.
                    np2.setMaxValue(100 + 2);
                    final String temp2[] = new String[100 + 3];
                    for (int i2 = 0; i2 < 100 + 3; i2++) {
                        if (i2 == 0)
                            temp2[i2] = "パラメータ";
                        else if (i2 == 1)
                            temp2[i2] = "ランダム";
                        else
                            temp2[i2] = String.valueOf(i2 - 2);
                    }
                    np2.setDisplayedValues(temp2);
                    // valueB is shifted up by two: -2 selects the parameter slot 0, -1 the random
                    // slot 1, and 10 selects slot 12.
                    np2.setValue(selectedItem.valueB + 2);
                    // 種別値(0,1,3,4,2)を表示順(+,-,x,÷,リセット)に変換
                    switch (selectedItem.valueA) {
                        case 2:
                            np.setValue(4);
                            break;
                        case 3:
                            np.setValue(2);
                            break;
                        case 4:
                            np.setValue(3);
                            break;
                        default:
                            // Codes 0 and 1 already match their slots, so add and subtract pass
                            // straight through.
                            np.setValue(selectedItem.valueA);
                            break;
                    }
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("パラメータの増減を設定してください。")
                            .setView(ll)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.dirty = true;
                                            // The slot is mapped back to its stored code: slot 2
                                            // becomes 3 (x), slot 3 becomes 4 (÷), slot 4 becomes
                                            // 2 (reset), and slots 0 and 1 stay as they are.
                                            int i = np.getValue();
                                            if (i == 2)
                                                i = 3;
                                            else if (i == 3)
                                                i = 4;
                                            else if (i == 4)
                                                i = 2;
                                            // Shifting back by two turns the parameter slot into
                                            // -2, the random slot into -1 and a number slot into
                                            // its number.
                                            int b = np2.getValue() - 2;
                                            // valueC and valueD mean different things per kind
                                            // (range bounds, parameter flag, or unused), so a
                                            // change of kind clears them instead of carrying old
                                            // values into the new kind.
                                            if (selectedItem.valueB != b) {
                                                selectedItem.valueC = 0;
                                                selectedItem.valueD = 0;
                                            }

                                            // This runs after the clearing above, so switching to
                                            // a parameter source always fills in the novel's first
                                            // parameter flag, while a row that stays a parameter
                                            // keeps its chosen flag.
                                            if (b == -2 && selectedItem.valueC == 0) {
                                                selectedItem.valueC = paramStore.getFirstParameterFlag(activity.novel.userNovelId);
                                            }

                                            // The operator and amount are written last, after
                                            // valueC and valueD have been prepared for the new
                                            // kind.
                                            selectedItem.valueA = i;
                                            selectedItem.valueB = b;

                                            notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton("キャンセル",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();

                }
            });
        }

        // The same view is returned whether it was recycled or newly inflated, now carrying this
        // row's texts and listeners.
        return curView;
    }

}
