/*
 * Connects the text input popup layout to a TextInputListener through a single click callback. The
 * constructor maps four views, creates the callback and schedules a first bind, which attaches it
 * to clearButton. A click then calls onDismiss on whatever listener is set at that moment.
 * mDirtyFlags, locked on this, tracks pending work between the setters and executeBindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ui.listener.IndexedClickListener;
import app.popup.TextInputPopup;
import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

public class EditTextBindingImpl extends EditTextBinding implements IndexedClickListener.Listener {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only content and edit_text are found by id, at slots 2 and 3. Slots 0 and 1
        // (containerFrame and clearButton) come from binding tags, which the constructor clears.
        sViewsWithIds.put(R.id.content, 2);
        sViewsWithIds.put(R.id.edit_text, 3);
    }

    @NonNull
    private final View.OnClickListener mCallback3;
    /**
     * Bit 0x1 means a new listener and 0x2 a full rebind; -1 keeps everything pending until the
     * constructor sets 0x2.
     */
    private long mDirtyFlags = -1L;


    public EditTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private EditTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.EditText) bindings[3]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.FrameLayout) bindings[0]
        );
        this.clearButton.setTag(null);
        this.containerFrame.setTag(null);
        root.setTag(R.id.dataBinding, this);

        // Source id 1 is the only one created, so _internalCallbackOnItemClick does not test
        // sourceId.
        this.mCallback3 = new IndexedClickListener(this, 1);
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
            setViewModel((app.popup.TextInputPopup.TextInputListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable app.popup.TextInputPopup.TextInputListener ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // executeBindings never tests 0x1, so a listener change needs no view update; clicks
            // read mViewModel directly.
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
        TextInputPopup.TextInputListener viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onDismiss();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking the snapshot and clearing under the lock means a setter racing with this bind
            // leaves a fresh bit and triggers another pass rather than a lost update.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            this.clearButton.setOnClickListener(mCallback3);
        }
    }
}
