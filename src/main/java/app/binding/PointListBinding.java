/*
 * Binds the point list popup by mapping six view slots. On each pass with bit 0x4 set, it writes a
 * fixed title into the billing header and turns on the point view's add highlight. The view model
 * arrives through setVariable() or setViewModel() and is kept for getViewModel().
 * executeBindings() never reads it, so setting it raises no dirty bit.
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

import app.popup.BuyMaterialPackView.ContentsSelectListener;
import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.view.BillingHeader;
import jp.co.draredex.novelchan.view.NovePointView;

public class PointListBinding extends PointBaseBinding2 {
    /**
     * Maps ids to slots 3 to 5. Slots 0 to 2 (frame, header and point view) come from binding
     * tags, which the constructor clears.
     */
    private static final SparseIntArray viewIds;
    static
    {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.background, 3);
        viewIds.put(R.id.list_view, 4);
        viewIds.put(R.id.close_btn, 5);
    }

    private long dirtyFlags          = -1;

    public PointListBinding(final DataBindingComponent bindingComponent, final View view) {
        // Six slots, indices 0 through 5.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, null, viewIds));
    }

    // the views are mapped once and handed to the super constructor
    private PointListBinding(final DataBindingComponent bindingComponent, final View view, final Object[] bindings) {
        super(bindingComponent, view,
            0, 
            (RelativeLayout) bindings[3], 
            (TextView) bindings[5], 
            (BillingHeader) bindings[1], 
            (ListView) bindings[4], 
            (NovePointView) bindings[2], 
            (FrameLayout) bindings[0]);
        this.billingHeader.setTag(null);
        this.pointView.setTag(null);
        this.frameLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // 0x4 is the only bit that executeBindings() tests. It marks the fixed header text and the highlight
            // as pending.
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero only between a constructor or invalidateAll() call and the next
            // executeBindings() pass.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Accepts only the view model id; it returns false for any other id and stores nothing.
        if (BR.viewModel == variableId) {
            setViewModel((ContentsSelectListener) variable);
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
    public void setViewModel(ContentsSelectListener viewModel) {
        // Only stores the value. It sets no dirty bit and requests no rebind, because
        // executeBindings() does not read it.
        this.mViewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under one lock keeps a bit that invalidateAll() sets
            // concurrently for the next pass.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x4L) != 0) {
            this.billingHeader.setInputText("オリジナル素材フォルダ購入");
            this.pointView.setAddHighlight(true);
        }
    }
}
