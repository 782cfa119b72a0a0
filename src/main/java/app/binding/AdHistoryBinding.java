/*
 * Concrete binding for the ad history layout: it maps four views from the root, attaches one click
 * listener to backgroundLayout, and forwards that click to the presenter's onConfirm. Bit 0b10 is
 * the full-refresh bit, and executeBindings checks it to attach the listener. setPresenter only
 * stores the presenter and marks bit 0b1. The click path reads mPresenter at the moment of the
 * click, so a presenter set later takes effect without any view being rebound.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.popup.AdHistoryView;
import ui.listener.IndexedClickListener;
import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

public class AdHistoryBinding extends AdHistoryBaseBinding implements IndexedClickListener.Listener {

    /**
     * Maps layout ids to slots in the array built by mapBindings; slot 0 is not in this table and
     * ends up as backgroundLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.no_item_tv, 2);
        sViewsWithIds.put(R.id.ad_history_lv, 3);
    }
    // listeners
    private final View.OnClickListener mCallback1;

    public AdHistoryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Requests four slots, 0 to 3, matching the casts in the private constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private AdHistoryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ListView) bindings[3], (RelativeLayout) bindings[1], (TextView) bindings[2], (FrameLayout) bindings[0]);
        this.backgroundLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        synchronized(this) {
                // The field initializer has already run by this point, so this replaces its
                // all-ones value with only the full-refresh bit, and the first pass attaches the
                // click listener.
                mDirtyFlags = 0b10;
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
            mDirtyFlags = 0b10;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.presenter == variableId) {
            setPresenter((AdHistoryView.Callback) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object , int fieldId) {
        return false;
    }

    @Override
    public void setPresenter(AdHistoryView.Callback Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0b1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only the full-refresh bit leads to a view change; the presenter bit 0b1 is simply
        // cleared along with the rest.
        if ((dirtyFlags & 0b10) != 0) {
            this.backgroundLayout.setOnClickListener(mCallback1);
        }
    }
    /**
     * sourceId is not checked because only one listener, created with id 1, exists here; with no
     * presenter set, a click does nothing.
     */
    @Override
    public final void _internalCallbackOnItemClick(int sourceId, View callbackArg) {
        // localize variables for thread safety
        AdHistoryView.Callback presenter = mPresenter;
        boolean hasPresenter = (presenter) != (null);
        if (hasPresenter) {
            presenter.onConfirm();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
