/*
 * Binds the pack list layout to a PackListener and a header click listener. The constructor maps
 * nine views, builds two indexed click callbacks and schedules a full bind. That first
 * executeBindings attaches the callbacks to the two buttons, fixes the header text, enabled flag
 * and point highlight, and hands the header listener to billingHeader. Later setHeaderData calls
 * only re-push the header listener, while button clicks reach onDismiss or onClose on the
 * PackListener current at click time.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ui.listener.IndexedClickListener;
import app.popup.MaterialPackView;
import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.view.BillingHeader;

public class PackListBindingImpl extends PackListBinding implements IndexedClickListener.Listener {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 5 to 8 are found by id. Slots 0 to 4 (rootFrame, billingHeader, pointView,
        // firstButton, secondButton) come from binding tags, which the constructor clears.
        sViewsWithIds.put(R.id.background, 5);
        sViewsWithIds.put(R.id.pack_list, 6);
        sViewsWithIds.put(R.id.no_item_tv, 7);
        sViewsWithIds.put(R.id.progress, 8);
    }

    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback5;
    /**
     * Bits: 0x2 is a new PackListener, 0x4 a new header listener and 0x8 a full rebind.
     */
    private long mDirtyFlags = -1L;


    public PackListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private PackListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[5]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (jp.co.draredex.novelchan.view.BillingHeader) bindings[1]
                , (android.widget.TextView) bindings[7]
                , (jp.co.draredex.novelchan.view.NovePointView) bindings[2]
                , (android.widget.ListView) bindings[6]
                , (android.widget.ProgressBar) bindings[8]
                , (android.widget.FrameLayout) bindings[0]
        );
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.billingHeader.setTag(null);
        this.pointView.setTag(null);
        this.rootFrame.setTag(null);
        root.setTag(R.id.dataBinding, this);

        // Source id 2 is attached to secondButton and leads to onClose; id 1 (mCallback5) goes to
        // firstButton and leads to onDismiss.
        this.mCallback6 = new IndexedClickListener(this, 2);
        this.mCallback5 = new IndexedClickListener(this, 1);
        synchronized (this) {
            mDirtyFlags = 0x8L;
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
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.headerData == variableId) {
            setHeaderData((BillingHeader.ClickListener) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((MaterialPackView.PackListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setHeaderData(@Nullable BillingHeader.ClickListener headerData) {
        this.mHeaderData = headerData;
        synchronized (this) {
            // Worked case: starting from flags 0, this leaves 0x4. In executeBindings, 0x4 & 0x8
            // is 0, so the static setup is skipped, but 0x4 & 0xc is nonzero, so only setListener
            // runs with the new value.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable MaterialPackView.PackListener ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // executeBindings never tests 0x2; the button callbacks read mViewModel when clicked,
            // so no view needs updating.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void _internalCallbackOnItemClick(int sourceId, View callbackArg) {
        // Any other source id falls through and does nothing.
        if (sourceId == 1) {
            // localize variables for thread safety
            // viewModel
            MaterialPackView.PackListener viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onDismiss();
            }
        } else if (sourceId == 2) {
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            MaterialPackView.PackListener viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onClose();
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        BillingHeader.ClickListener headerData = null;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // This read happens outside the lock. A setHeaderData that lands after the snapshot sets
        // 0x4 again and requests another pass, so the latest listener still reaches the header.
        headerData = mHeaderData;
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {

            this.firstButton.setOnClickListener(mCallback5);
            this.secondButton.setOnClickListener(mCallback6);
            // The header text is a fixed literal written only on a full rebind, so no bound
            // variable ever replaces it here.
            this.billingHeader.setInputText("\u30aa\u30ea\u30b8\u30ca\u30eb\u7d20\u6750");
            this.billingHeader.setEnabledFlag(true);
            this.pointView.setAddHighlight(true);
        }
        // 0xc is 0x4 | 0x8, so the header listener is pushed on every full rebind and after
        // setHeaderData, a null listener included.
        if ((dirtyFlags & 0xcL) != 0) {

            this.billingHeader.setListener(headerData);
        }
    }
}
