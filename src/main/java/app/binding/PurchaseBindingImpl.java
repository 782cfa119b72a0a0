/*
 * Binds the purchase layout to a MaterialEventListener and a title. The constructor maps ten
 * views, builds one click callback and schedules a full bind, which attaches the callback to
 * submitButton, sets the header mode and writes the title into the header. After that, setTitle
 * rebinds only the header text. A submit click calls onClose on whichever listener is current at
 * that moment.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ui.listener.IndexedClickListener;
import app.popup.OriginalMaterialView;
import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

public class PurchaseBindingImpl extends PurchaseBinding implements IndexedClickListener.Listener {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 3 to 9 come from ids. Slots 0 to 2 (rootFrame, billingHeader, submitButton) are
        // tagged views whose tags the constructor clears.
        sViewsWithIds.put(R.id.background, 3);
        sViewsWithIds.put(R.id.edit_btn, 4);
        sViewsWithIds.put(R.id.confirm_btn_lt, 5);
        sViewsWithIds.put(R.id.cancel_btn, 6);
        sViewsWithIds.put(R.id.confirm_btn, 7);
        sViewsWithIds.put(R.id.grid_view, 8);
        sViewsWithIds.put(R.id.progress, 9);
    }

    @NonNull
    private final View.OnClickListener mCallback4;
    /**
     * Bits: 0x1 is a new title, 0x2 a new listener and 0x4 a full rebind.
     */
    private long mDirtyFlags = -1L;


    public PurchaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private PurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.TextView) bindings[6]
                , (jp.co.draredex.novelchan.view.TextButtonView) bindings[2]
                , (jp.co.draredex.novelchan.view.TextButtonView) bindings[7]
                , (android.widget.LinearLayout) bindings[5]
                , (jp.co.draredex.novelchan.view.TextButtonView) bindings[4]
                , (android.widget.GridView) bindings[8]
                , (jp.co.draredex.novelchan.view.BillingHeader) bindings[1]
                , (android.widget.ProgressBar) bindings[9]
                , (android.widget.FrameLayout) bindings[0]
        );
        this.submitButton.setTag(null);
        this.billingHeader.setTag(null);
        this.rootFrame.setTag(null);
        root.setTag(R.id.dataBinding, this);

        // Only one callback exists, so _internalCallbackOnItemClick ignores sourceId.
        this.mCallback4 = new IndexedClickListener(this, 1);
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((app.popup.OriginalMaterialView.MaterialEventListener) variable);
        }
        else if (BR.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable app.popup.OriginalMaterialView.MaterialEventListener ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // executeBindings never tests 0x2; the click handler reads mViewModel on each click.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized (this) {
            // Worked case: starting from 0, this leaves 0x1. Since 0x1 & 0x4 is 0, the click
            // listener and mode are not reapplied, while 0x1 & 0x5 is nonzero, so setInputText
            // receives the new title.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void _internalCallbackOnItemClick(int sourceId, View callbackArg) {
        // localize variables for thread safety
        // viewModel
        OriginalMaterialView.MaterialEventListener viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onClose();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String title = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // This read happens after the lock is released. A setTitle that lands after the snapshot
        // sets 0x1 again and requests another pass, so the latest title still reaches the header.
        title = mTitle;
        // batch finished
        if ((dirtyFlags & 0x4L) != 0) {

            this.submitButton.setOnClickListener(mCallback4);
            // The mode is set only on full rebinds, so invalidateAll reapplies it but setTitle
            // does not.
            this.billingHeader.setMode(10);
        }
        // 0x5 is 0x1 | 0x4, so the title is written on a full rebind and after setTitle, and a
        // null title is passed through unchanged.
        if ((dirtyFlags & 0x5L) != 0) {

            this.billingHeader.setInputText(title);
        }
    }
}
