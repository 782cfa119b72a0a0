/*
 * Turns the two picker values into one signed int and stores it in the instruction's duration. It
 * also stores it in the activity's flagParams under "flag_" plus the instruction's sequence, then
 * redraws the list so the row shows the new value.
 */
package app.list.adapter;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class DefaultValueConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int signValue = signPicker.getValue();
        int value = valuePicker.getValue();
        // Choosing "-" and 42 stores -42.
        if(signValue!=0){
            value=(-1)*value;
        }

        clickListener.instruction.duration = value;
        clickListener.adapter.activity.flagParams.put("flag_"+clickListener.instruction.sequence, value);

        clickListener.adapter.notifyDataSetChanged();
    }

    final DefaultValueClickListener clickListener;
    final NumberPicker signPicker;
    final NumberPicker valuePicker;

    DefaultValueConfirmListener(DefaultValueClickListener clickListener, NumberPicker signPicker, NumberPicker valuePicker) {
        this.clickListener = clickListener;
        this.signPicker = signPicker;
        this.valuePicker = valuePicker;
    }
}
