/*
 * Binds the publish-novel layout, which has no variables. It locates seven views once and, on the
 * first pass after construction or invalidateAll(), turns on the point view's add highlight.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.R;

public class PublishNovelBinding extends PublishNovelBaseBinding {
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        // Ids map to slots 3–6. Slots 0–2 (rootLayout, linearLayout, novePointView) are located by
        // binding tags, which the constructor clears.
        viewIdToIndex.put(R.id.background, 3);
        viewIdToIndex.put(R.id.novecoin_lt, 4);
        viewIdToIndex.put(R.id.content, 5);
        viewIdToIndex.put(R.id.publish_novel_lv, 6);
    }
    private long dirtyFlags = -1;
    public PublishNovelBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdToIndex));
    }

    private PublishNovelBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order, so each cast
        // must match the field it fills.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (jp.co.draredex.novelchan.view.NovePointView) bindings[2]
            , (android.widget.ListView) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            );
        this.linearLayout.setTag(null);
        this.novePointView.setTag(null);
        this.rootLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // 0x1 is the only bit and stands for the one-time setup in executeBindings().
                dirtyFlags = 0x1L;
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
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This binding has no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Runs when 0x1 is pending, which only the constructor and invalidateAll() set.
        if ((dirtyFlags & 0x1L) != 0) {

            this.novePointView.setAddHighlight(true);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so no change needs handling.
        return false;
    }
}
