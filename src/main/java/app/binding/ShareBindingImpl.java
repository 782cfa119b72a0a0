/*
 * Binds the share popup layout to a ShareListener through one click callback on its root
 * RelativeLayout. The constructor maps nine views, keeps that root privately, creates the callback
 * and schedules a full bind, which attaches it. A later click calls onClose on the listener
 * current at that moment. This binding only exposes the icon views and does not wire them.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ui.listener.IndexedClickListener;
import app.popup.ShareLayout;
import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

public class ShareBindingImpl extends ShareBinding implements IndexedClickListener.Listener {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 8 are found by id; slot 0 is the root, whose binding tag the constructor
        // clears.
        sViewsWithIds.put(R.id.admob, 1);
        sViewsWithIds.put(R.id.content, 2);
        sViewsWithIds.put(R.id.facebook_iv, 3);
        sViewsWithIds.put(R.id.twitter_iv, 4);
        sViewsWithIds.put(R.id.url_iv, 5);
        sViewsWithIds.put(R.id.message_fl, 6);
        sViewsWithIds.put(R.id.message_tv, 7);
        sViewsWithIds.put(R.id.novelchan1_iv, 8);
    }

    /**
     * Holds the root RelativeLayout from slot 0 privately, because no public field in ShareBinding
     * holds it; it receives the close click.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final View.OnClickListener mCallback7;
    /**
     * Bits: 0x1 is a new listener and 0x2 a full rebind; -1 keeps everything pending until the
     * constructor sets 0x2.
     */
    private long mDirtyFlags = -1L;


    public ShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private ShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[1]
                , (android.widget.FrameLayout) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.widget.TextView) bindings[7]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[5]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);

        // Source id 1 is the only one created, so the click handler does not test sourceId.
        this.mCallback7 = new IndexedClickListener(this, 1);
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.listener == variableId) {
            setListener((app.popup.ShareLayout.ShareListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setListener(@Nullable app.popup.ShareLayout.ShareListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            // executeBindings never tests 0x1. The click handler reads mListener on each click, so
            // a new listener works without rebinding any views.
            mDirtyFlags |= 0x1L;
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
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ShareLayout.ShareListener viewModel = mListener;


        // The local copy taken above is both checked and called, so a concurrent setListener
        // cannot turn it null between the check and onClose.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onClose();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The flags are read and cleared together under the lock, so a setter that runs during
            // the bind triggers another pass instead of being lost.
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView0.setOnClickListener(mCallback7);
        }
    }
}
