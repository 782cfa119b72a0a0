/*
 * Binds the settings layout, which has no variables or expressions. It locates the row views and
 * the vibration switch once, keeps the root LinearLayout for itself and registers itself on the
 * root view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.R;

public class SettingsBinding extends SettingsBaseBinding {
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        // Ids fill slots 1–8. Slot 0 is the root LinearLayout, found by its binding tag, which
        // gives a 9-slot array.
        viewIdToIndex.put(R.id.save_row, 1);
        viewIdToIndex.put(R.id.hide_text_row, 2);
        viewIdToIndex.put(R.id.history_row, 3);
        viewIdToIndex.put(R.id.parameter_row, 4);
        viewIdToIndex.put(R.id.vibration_row, 5);
        viewIdToIndex.put(R.id.vibration_text_lt, 6);
        viewIdToIndex.put(R.id.vibration_switch, 7);
        viewIdToIndex.put(R.id.exit_row, 8);
    }
    /**
     * Held privately, since the base constructor receives only slots 1–8.
     */
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;
    public SettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewIdToIndex));
    }

    private SettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order. vibration_row is a
        // RelativeLayout and vibration_switch an android.widget.Switch, so those casts differ from
        // the other rows.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.Switch) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // 0x1 is the only bit. It is set here and by invalidateAll() and cleared by
        // executeBindings().
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This binding has no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound. A pass only clears the flag so hasPendingBindings() reports false.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so field changes are never handled.
        return false;
    }
}
