/*
 * Binds the point display: the text of a PointViewModel goes to pointText, and a
 * PointClickListener becomes the click listener of coinImage. setPointData() also registers the
 * model as observable local field 0, so its property changes reach onFieldChange(), which sets a
 * dirty bit. executeBindings() then applies only the parts whose bits are set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.view.NovePointView;

public class PointBinding extends PointBaseBinding {
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        // Only the two coin images that carry ids are listed. Slots 0–2 (rootLayout, coinImage,
        // pointText) are found by binding tags, which gives mapBindings() a 5-slot array.
        viewIdToIndex.put(R.id.nove_coin_left_iv, 3);
        viewIdToIndex.put(R.id.nove_coin_center_iv, 4);
    }
    /**
     * The root ConstraintLayout is kept private, since the base exposes no field for it.
     */
    private final ConstraintLayout rootLayout;
    /**
     * Created on the first pass that has a non-null clickHandler, then reused with its handler
     * swapped on later changes.
     */
    private OnClickListenerImpl clickListener;
    // 0x1: pointData changed, 0x2: clickHandler changed, 0x4: property of pointData changed, 0x8: initial binding
    private long dirtyFlags = -1;
    public PointBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdToIndex));
    }

    private PointBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field 0 for the observable pointData.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.coinImage.setTag(null);
        this.pointText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                dirtyFlags = 0x8L;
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
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.pointData == variableId) {
            setPointData((NovePointView.PointViewModel) variable);
        }
        else if (BR.clickHandler == variableId) {
            setClickHandler((NovePointView.PointClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPointData(NovePointView.PointViewModel PointData) {
        // Swaps the observed object: the old model stops reporting to this binding, and the new
        // one starts reporting if it is non-null.
        updateRegistration(0, PointData);
        this.pointData = PointData;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.pointData);
        super.requestRebind();
    }
    @Override
    public void setClickHandler(NovePointView.PointClickListener ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String pointDataText = null;
        NovePointView.PointClickListener clickHandler = this.clickHandler;
        OnClickListenerImpl pointViewClickHandler = null;
        NovePointView.PointViewModel pointData = this.pointData;

        // Mask 0xa is the clickHandler bit 0x2 plus the initial bit 0x8. With a null handler,
        // pointViewClickHandler stays null and setOnClickListener(null) removes any earlier
        // listener.
        if ((dirtyFlags & 0xaL) != 0) {



                if (clickHandler != null) {
                    pointViewClickHandler = (((clickListener == null) ? (clickListener = new OnClickListenerImpl()) : clickListener).setHandler(clickHandler));
                }
        }
        // Mask 0xd is 0x1, 0x4 and 0x8. For example, a property change with fieldId 8 sets only
        // 0x4: 0x4 & 0xd is non-zero, so the text is re-read, while 0x4 & 0xa is 0, so the
        // listener is left alone. A null model passes null to setText.
        if ((dirtyFlags & 0xdL) != 0) {



                if (pointData != null) {
                    pointDataText = pointData.getText();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            this.coinImage.setOnClickListener(pointViewClickHandler);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pointText, pointDataText);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // only local field 0 (pointData) is observed
        if (localFieldId != 0) {
            return false;
        }
        NovePointView.PointViewModel changedPointData = (NovePointView.PointViewModel) object;
        // fieldId 0 reports a change of the whole object and is marked like a new model. fieldId 8
        // sets 0x4, and any other id returns false, so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
        } else {
            if (fieldId != 8) {
                return false;
            }
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
        }
        return true;
    }

    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private NovePointView.PointClickListener value;
        public OnClickListenerImpl setHandler(NovePointView.PointClickListener value) {
            this.value = value;
            return this;
        }
        @Override
        public void onClick(android.view.View view) {
            // executeBindings() attaches this object only after setHandler() with a non-null
            // handler, so value is set whenever the bound view can trigger onClick.
            this.value.onPressed(view); 
        }
    }
}
