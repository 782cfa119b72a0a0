/*
 * Gives code typed, final access to the rows and the vibration switch of view_play_menu_table, the
 * layout for which the mapper builds SettingsBinding.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.databinding.ViewDataBinding;

/**
 * Base for the play menu table layout (view_play_menu_table): its rows and the vibration switch,
 * named after their ids and passed in alphabetical order.
 */
public abstract class SettingsBaseBinding extends ViewDataBinding {
    public final LinearLayout exitRow;
    public final LinearLayout hideTextRow;
    public final LinearLayout historyRow;
    public final LinearLayout parameterRow;
    public final LinearLayout saveRow;
    public final RelativeLayout vibrationRow;
    public final Switch vibrationSwitch;
    public final LinearLayout vibrationTextLt;

    /**
     * Arguments are positional: two neighbouring LinearLayouts swapped by a caller still compile
     * but land in the wrong fields, so callers must keep this order. The first three arguments go
     * to ViewDataBinding unchanged.
     */
    protected SettingsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout exitRow
        , LinearLayout hideTextRow
        , LinearLayout historyRow
        , LinearLayout parameterRow
        , LinearLayout saveRow
        , RelativeLayout vibrationRow
        , Switch vibrationSwitch
        , LinearLayout vibrationTextLt
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.exitRow = exitRow;
        this.hideTextRow = hideTextRow;
        this.historyRow = historyRow;
        this.parameterRow = parameterRow;
        this.saveRow = saveRow;
        this.vibrationRow = vibrationRow;
        this.vibrationSwitch = vibrationSwitch;
        this.vibrationTextLt = vibrationTextLt;
    }
}
