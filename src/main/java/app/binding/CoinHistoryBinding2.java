/*
 * Binds the coin history popup so that tapping the outer frame calls the listener's onRefresh().
 * Construction maps four view slots, creates one click callback and sets dirty bit 0x2, so the
 * first executeBindings() pass attaches that callback to frameLayout. setListener() stores the
 * listener and requests a rebind. Because the callback looks up mListener on each click, a
 * listener set after the first pass still takes effect.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.popup.CoinHistoryView.CoinHistoryListener;
import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;
import ui.listener.IndexedClickListener;

public class CoinHistoryBinding2 extends CoinHistoryBaseBinding implements IndexedClickListener.Listener  {
    /**
     * Maps view ids to slots 1 to 3. Slot 0, the frame, is found by its binding tag rather than by
     * id.
     */
    private static final SparseIntArray viewIds;
    static
    {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.background, 1);
        viewIds.put(R.id.no_item_tv, 2);
        viewIds.put(R.id.coin_history_lv, 3);
    }

    private long dirtyFlags          = -1;

    public CoinHistoryBinding2(final DataBindingComponent bindingComponent, final View view) {
        // Four slots, indices 0 through 3.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, viewIds));
    }

    // the views are mapped once and handed to the super constructor
    private CoinHistoryBinding2(final DataBindingComponent bindingComponent, final View view, final Object[] bindings) {
        super(bindingComponent, view,
            0, 
            (RelativeLayout) bindings[1], 
            (ListView) bindings[3], 
            (TextView) bindings[2], 
            (FrameLayout) bindings[0]);
        // Clears the frame's binding tag now that mapping is done.
        this.frameLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Built before the first pass so that executeBindings() can attach it. Id 1 comes back as sourceId,
        // which the callback ignores.
        mItemClickCallback = new IndexedClickListener(this, 1);
        synchronized(this) {
            // Bit 0x2 means the click callback still has to be attached. invalidateAll() sets the
            // same bit so the callback is attached again.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the listener variable is accepted; any other id returns false and changes nothing.
        if (BR.listener == variableId) {
            setListener((CoinHistoryListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object,int fieldId) {
        return false;
    }
    @Override
    public void setListener(CoinHistoryListener listener) {
        this.mListener = listener;
        synchronized(this) {
            // Only 0x1 is set here, and executeBindings() tests only 0x2. Nothing is re-applied; the callback
            // reads mListener at click time.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnItemClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        CoinHistoryListener listener = mListener;
        boolean listenerJavaLangObjectNull = false;

        // With no listener set, a tap on the frame does nothing.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
            listener.onRefresh();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock keeps bits that another thread raises during
            // this pass for the next one.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {
            this.frameLayout.setOnClickListener(mItemClickCallback);
        }
    }

    /**
     * Assigned in the constructor before it requests the first rebind, so the first pass can
     * attach it.
     */
    private final View.OnClickListener mItemClickCallback; // callback impl
}
