/*
 * Binds the play menu table layout, which has no variables or expressions. It locates container
 * and menuTable once and registers itself on the root view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.R;

public class PlayMenuTableBinding extends PlayMenuTableBaseBinding {
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        // Slot 1 is the table view, found by id. Slot 0, the root container, has no entry and is
        // found by its binding tag, which the constructor then clears.
        viewIdToIndex.put(R.id.play_menu_table_table, 1);
    }
    private long dirtyFlags = -1;
    public PlayMenuTableBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIdToIndex));
    }

    private PlayMenuTableBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (jp.co.draredex.novelchan.view.PlayMenuTableView) bindings[1]
            );
        this.container.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // 0x1 is the only dirty bit. It is set here and by invalidateAll(), so
        // hasPendingBindings() stays true until the next pass clears it.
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
        // Nothing is bound. Clearing the flag is all a pass does, after which hasPendingBindings() reports false.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered (local field count 0), so no change is ever handled.
        return false;
    }
}
