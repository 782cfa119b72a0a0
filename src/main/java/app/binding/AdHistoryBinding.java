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
import jp.co.draredex.novelchan.R;

public class AdHistoryBinding extends AdHistoryBaseBinding implements IndexedClickListener.ItemClickCallback {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Ids map to indices 1 to 3. Index 0 is the root, which gives the count 4.
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.no_item_tv, 2);
        sViewsWithIds.put(R.id.ad_history_lv, 3);
    }
    // listeners
    private final View.OnClickListener mCallback1;

    public AdHistoryBinding(androidx.databinding.e_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.s(bindingComponent, root, 4, sViewsWithIds));
    }
    private AdHistoryBinding(androidx.databinding.e_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ListView) bindings[3], (RelativeLayout) bindings[1], (TextView) bindings[2], (FrameLayout) bindings[0]);
        this.backgroundLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        synchronized(this) {
                // Bit 0b10 attaches the click listener on the first pass. Bit 0b1 from
                // setPresenter changes no view, because the presenter is read at click time.
                mDirtyFlags = 0b10;
        }
        w();
    }

    @Override
    public boolean p() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean t(int localFieldId, Object object , int fieldId) {
        return false;
    }

    @Override
    public void setPresenter(AdHistoryView.Callback Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0b1;
        }
        d(4);
        super.w();
    }

    @Override
    protected void l() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0b10) != 0) {
            this.backgroundLayout.setOnClickListener(mCallback1);
        }
    }
    @Override
    public final void onItemClick(int position, View view) {
        // localize variables for thread safety
        AdHistoryView.Callback presenter = mPresenter;
        // With no presenter set, a click does nothing.
        boolean hasPresenter = (presenter) != (null);
        if (hasPresenter) {
            presenter.onConfirm();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
