/*
 * Binding for a list item layout that binds no values. The constructor maps six views from the
 * root, stores them in the base fields, tags the root with this binding and requests one pass, and
 * that pass only clears the dirty flag. hasPendingBindings is true only between the constructor or
 * invalidateAll and the next executeBindings, since nothing else sets a bit.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.R;

public class CharItemBinding extends CharItemBaseBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.list_element_ll, 1);
        sViewsWithIds.put(R.id.char_iv, 2);
        sViewsWithIds.put(R.id.char_right_ll, 3);
        sViewsWithIds.put(R.id.char_tv, 4);
        sViewsWithIds.put(R.id.author_tv, 5);
    }

    public CharItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: ids fill slots 1 to 5, and slot 0 becomes rootLayout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private CharItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // listElement and rootLayout are both FrameLayout, so only slot order keeps them apart:
        // slot 1 is listElement, slot 0 is rootLayout.
        super(bindingComponent, root, 0
            , (TextView) bindings[5], (ImageView) bindings[2], (LinearLayout) bindings[3], (TextView) bindings[4], (FrameLayout) bindings[1], (FrameLayout) bindings[0]);
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                mDirtyFlags = 0b1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0b1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This binding has no variables.
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object , int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so clearing the flag under the lock is what ends the pending state.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
