/*
 * Binds the message dialog layout without any expressions or listeners. The constructor maps six
 * views, keeps the root RelativeLayout privately and schedules one bind, and executeBindings only
 * clears the dirty flags. The viewModel variable is accepted and stored so callers can set it
 * generically, but it never reaches a view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

public class MessageDialogBindingImpl extends MessageDialogBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(R.id.parameter_list, 2);
        sViewsWithIds.put(R.id.message_lt, 3);
        sViewsWithIds.put(R.id.message_tv, 4);
        sViewsWithIds.put(R.id.novelchan1_iv, 5);
    }

    /**
     * Holds the root RelativeLayout from slot 0 here rather than in a public field; the
     * constructor clears its binding tag.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    private long mDirtyFlags = -1L;


    public MessageDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 is the root, and 1 to 5 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private MessageDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.FrameLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ListView) bindings[2]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);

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
        if (BR.viewModel == variableId) {
            setViewModel((app.popup.EmbedParameterView.EmbedParameterListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable app.popup.EmbedParameterView.EmbedParameterListener ViewModel) {
        // Stores the listener and nothing else: no dirty bit, no property-change notification and
        // no rebind, since nothing in executeBindings depends on it.
        mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is all a bind does here, which makes hasPendingBindings return
            // false after the first pass.
            mDirtyFlags = 0;
        }
    }
}
