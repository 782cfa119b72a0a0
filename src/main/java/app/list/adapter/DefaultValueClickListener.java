/*
 * Opens a dialog with two number pickers side by side, one for a sign and one for a size from 0 to
 * 100, so that one parameter row can get a test default value. The adapter and instruction given
 * to the constructor stay in final fields. DefaultValueConfirmListener reads them when OK is
 * pressed. Cancel does nothing, so the instruction and the activity's flag map stay as they were.
 */
package app.list.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.ResourceHolder;

class DefaultValueClickListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        // The pickers are built again on every tap, so each dialog starts at the pickers' minimum
        // values ("+" and 0), not at the row's current value.
        final NumberPicker signPicker = new NumberPicker(adapter.context);
        //タップでキーボードを点灯されない。
        signPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final NumberPicker valuePicker = new NumberPicker(adapter.context);
        valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout layout = new LinearLayout(adapter.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes are design pixels times ResourceHolder.scaleFactor, cut down by the int cast. With
        // a factor of 1.5, the 20 padding becomes 30 and the 200 width becomes 300.
        layout.setPadding((int)(20 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor));
        layout.addView(signPicker, new LinearLayout.LayoutParams((int)(200 * ResourceHolder.scaleFactor), LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(valuePicker, new LinearLayout.LayoutParams((int)(200 * ResourceHolder.scaleFactor), LinearLayout.LayoutParams.WRAP_CONTENT));
        // 数字をセットする（下限値、上限値）
        signPicker.setMinValue(0);
        // Index 0 shows "+" and index 1 shows "-". The confirm listener negates the value for any
        // index other than 0.
        signPicker.setMaxValue(1);
        signPicker.setDisplayedValues(new String[]{"+", "-"});
        valuePicker.setMinValue(0);
        valuePicker.setMaxValue(100);

        // The confirm listener gets this listener and both pickers, so after the dialog closes it
        // can read the chosen values and reach the adapter and the instruction.
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("テスト用パラメータの値を設定してください。")
                .setView(layout)
                .setPositiveButton("OK", new DefaultValueConfirmListener(this, signPicker, valuePicker))
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

    final ParameterListAdapter2 adapter;
    final Instruction instruction;

    DefaultValueClickListener(ParameterListAdapter2 adapter, Instruction instruction) {
        this.adapter = adapter;
        this.instruction = instruction;
    }

}
