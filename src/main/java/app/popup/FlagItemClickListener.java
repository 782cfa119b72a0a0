/*
 * Item-click handler that turns a tapped list entry into a flag placeholder and passes it to the
 * bound view model.
 */
package app.popup;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import jp.co.draredex.novelchan.data.Instruction;

class FlagItemClickListener implements AdapterView.OnItemClickListener {
    final EmbedParameterView owner;
    final List items;

    FlagItemClickListener(EmbedParameterView owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If no view model is bound, the tap is dropped. Otherwise a row whose sequence is 7
        // produces the string "{{flag_7}}".
        if(this.owner.binding.getViewModel() != null) {
            this.owner.binding.getViewModel().onSelected(new StringBuilder("{{flag_")
                .append(((Instruction)this.items.get(position)).sequence).append("}}").toString());
        }

    }
}
