/*
 * Binding for the billing screen that maps nine views from the root and has no variables. Its
 * single dirty bit triggers one pass that writes a fixed header text and turns off the point
 * view's highlight. After that pass nothing changes until invalidateAll sets the bit again. Slots
 * 0 to 2 are not in the id table; mapBindings supplies them alongside the listed ids.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.view.BillingHeader;
import jp.co.draredex.novelchan.view.CustomImageView;
import jp.co.draredex.novelchan.view.NovePointView;

public class BillingBinding extends BillingBaseBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 3);
        sViewsWithIds.put(R.id.restore_iv, 4);
        sViewsWithIds.put(R.id.list_view, 5);
        sViewsWithIds.put(R.id.settlement_tv, 6);
        sViewsWithIds.put(R.id.law_tv, 7);
        sViewsWithIds.put(R.id.close_btn, 8);
    }

    public BillingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine slots, 0 through 8; the id table covers slots 3 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private BillingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts must follow the base constructor's parameter order: slot 3 becomes rootLayout,
        // slot 0 contentFrame, slot 1 header and slot 2 pointView.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[3], (TextView) bindings[8], (BillingHeader) bindings[1], (TextView) bindings[7], (ListView) bindings[5], (NovePointView) bindings[2], (CustomImageView) bindings[4], (FrameLayout) bindings[0], (TextView) bindings[6]);
        this.header.setTag(null);
        this.pointView.setTag(null);
        this.contentFrame.setTag(null);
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
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing under the lock means an invalidateAll that arrives during the
            // view updates sets a fresh bit for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs on the first pass and after each invalidateAll; because the text is a fixed
        // literal, repeated passes write the same value.
        if ((dirtyFlags & 0b1) != 0) {
            this.header.setInputText("\u306e\u3079\u30b3\u30a4\u30f3\u8cfc\u5165");
            this.pointView.setAddHighlight(false);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
