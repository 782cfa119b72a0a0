/*
 * Binds the comment popup layout to a CommentListListener. The constructor maps the inflated tree
 * into an array, keeps the views, builds two indexed click callbacks and schedules a first bind;
 * executeBindings then attaches those callbacks to backButton and rootFrame. Clicks come back
 * through _internalCallbackOnItemClick, which reads the listener current at that moment, so
 * swapping the listener needs no rebind. mDirtyFlags, guarded by synchronized(this), records what
 * changed between the setters and the next bind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ui.listener.IndexedClickListener;
import app.popup.CommentListView;
import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

public class CommentViewBindingImpl extends CommentViewBinding implements IndexedClickListener.Listener {

    /**
     * Maps layout ids to slots 2 to 5 of the bindings array. Slots 0 and 1 (rootFrame and
     * backButton) are filled from binding tags instead, which is why only those two get
     * setTag(null) in the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ad_lt, 2);
        sViewsWithIds.put(R.id.content, 3);
        sViewsWithIds.put(R.id.comment_lv, 4);
        sViewsWithIds.put(R.id.no_comment, 5);
    }

    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    /**
     * Bit 0x1 marks a new listener and 0x2 a full rebind. Starting at -1 keeps everything pending
     * until the constructor narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;


    public CommentViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 is rootFrame, 1 is backButton, and 2 to 5 are the id-mapped views.
        // Computing the array in this call lets the private constructor hand its entries to
        // super().
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private CommentViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[2]
                , (android.widget.ListView) bindings[4]
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[5]
                , (android.widget.FrameLayout) bindings[0]
        );
        this.backButton.setTag(null);
        this.rootFrame.setTag(null);
        // Storing this binding on root under R.id.dataBinding lets it be looked up from the view
        // later.
        root.setTag(R.id.dataBinding, this);

        // The second argument is the sourceId tested in _internalCallbackOnItemClick: 1 runs
        // onWriteComment and 2 runs onClose.
        this.mCallback1 = new IndexedClickListener(this, 1);
        this.mCallback2 = new IndexedClickListener(this, 2);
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
        // Any other id returns false, so generic callers can tell this layout has no such
        // variable.
        if (BR.viewModel == variableId) {
            setViewModel((app.popup.CommentListView.CommentListListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable app.popup.CommentListView.CommentListListener ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // executeBindings never tests 0x1, so this rebind only clears the flags. The new
            // listener still takes effect because each click reads mViewModel.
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
        if (sourceId == 1) {
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            CommentListView.CommentListListener viewModel = mViewModel;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onWriteComment();
            }
        } else if (sourceId == 2) {
            // localize variables for thread safety
            // viewModel
            CommentListView.CommentListListener viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModel.onClose();
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing the flags together under the lock means a setter that runs
            // during this bind sets fresh bits and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {

            // Listeners are attached once, on the first bind. backButton (the write button) gets
            // callback 1 (onWriteComment: open the editor), rootFrame callback 2 (onClose: close).
            this.backButton.setOnClickListener(mCallback1);
            this.rootFrame.setOnClickListener(mCallback2);
        }
    }
}
