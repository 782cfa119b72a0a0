/*
 * Binds the support layout and keeps one variable, a BillingHeader.ClickListener stored in
 * mHeaderData. Bit 0x2 marks a one-time setup of billingHeader and pointView, and bit 0x1 marks a
 * new listener. setHeaderData() and invalidateAll() set bits under the instance lock and request a
 * rebind. executeBindings() snapshots and clears the bits and applies the parts they select.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

/**
 * Binding for the support layout that fills BillingDetailBinding's views. Indices 0–2 (content
 * frame, header, point view) are not in viewIdToIndex and ids 3–12 are, so the array passed to mapBindings()
 * has 13 slots.
 */
public class SupportBinding extends BillingDetailBinding {
    /**
     * For example, R.id.support_point_et goes to slot 7, which is cast to EditText. Each slot's
     * cast must match the view the layout declares there, or construction fails.
     */
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        viewIdToIndex.put(R.id.background, 3);
        viewIdToIndex.put(R.id.support_title_tv, 4);
        viewIdToIndex.put(R.id.support_description_tv, 5);
        viewIdToIndex.put(R.id.support_edit_lt, 6);
        viewIdToIndex.put(R.id.support_point_et, 7);
        viewIdToIndex.put(R.id.support_point_label, 8);
        viewIdToIndex.put(R.id.support_notice_tv, 9);
        viewIdToIndex.put(R.id.support_footer, 10);
        viewIdToIndex.put(R.id.btn_close_iv, 11);
        viewIdToIndex.put(R.id.btn_done_iv, 12);
    }
    // 0x1: headerData changed, 0x2: initial binding
    private long dirtyFlags = -1;
    public SupportBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, viewIdToIndex));
    }
    private SupportBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the base constructor's parameters, not slot order: slot 3 comes
        // first and slot 0, the content frame, comes sixth.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (jp.co.draredex.novelchan.view.BillingHeader) bindings[1]
            , (jp.co.draredex.novelchan.view.NovePointView) bindings[2]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the binding tags of the three views that were found by tag.
        this.billingHeader.setTag(null);
        this.pointView.setTag(null);
        this.contentFrame.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The -1 start value is replaced by the initial-binding bit alone, so the first executeBindings() runs
        // both the one-time setup and the listener binding.
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any pending bit reports true, including the initial 0x2 before the first executeBindings().
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.headerData == variableId) {
            // The cast accepts null, which executeBindings() hands on to setListener(); any other
            // type throws ClassCastException.
            setHeaderData((jp.co.draredex.novelchan.view.BillingHeader.ClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setHeaderData(jp.co.draredex.novelchan.view.BillingHeader.ClickListener HeaderData) {
        this.mHeaderData = HeaderData;
        synchronized(this) {
            // This sets bit 0x1 only. executeBindings() applies the listener under the 0x3 mask.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read outside the lock. setHeaderData() writes the field before setting its bit, so a
        // pass triggered by that bit sees the new listener.
        jp.co.draredex.novelchan.view.BillingHeader.ClickListener HeaderData = this.mHeaderData;
        // Runs only on the first pass and after invalidateAll(). It puts a fixed header text in
        // billingHeader, enables it and turns on the point view's highlight.
        if ((dirtyFlags & 0x2L) != 0) {
            this.billingHeader.setInputText("\u4f5c\u54c1\u5fdc\u63f4");
            this.billingHeader.setEnabledFlag(true);
            this.pointView.setAddHighlight(true);
        }
        // Before any setHeaderData() the flags are 0x2, and 0x2 & 0x3 is non-zero, so
        // setListener(null) runs. A later setHeaderData(l) leaves 0x1, which skips the setup above
        // and sets l.
        if ((dirtyFlags & 0x3L) != 0) {
            this.billingHeader.setListener(HeaderData);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so nothing is handled.
        return false;
    }
}
