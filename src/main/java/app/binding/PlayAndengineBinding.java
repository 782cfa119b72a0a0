/*
 * Binds the play screen layout and keeps one variable, menuVisible, applied to playMenuView. The
 * constructor finds every view of the layout once and hands it to a PlayMenuBaseBinding field.
 * setMenuVisible() and invalidateAll() set bits in dirtyFlags under the instance lock and call
 * requestRebind(). The data binding runtime later calls executeBindings(), which snapshots and
 * clears the bits and, when either is set, passes menuVisible to
 * PlayAndengineActivity.hideMenuButton. A bit set while a pass is running is kept for the next
 * pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

public class PlayAndengineBinding extends PlayMenuBaseBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings() fills. Slots 0 and 1
     * (rootContainer and playMenuView) have no entry here and are found by their binding tags
     * instead. For example, R.id.home goes to slot 2, which the constructor casts and passes on as
     * homeFrame.
     */
    private static final SparseIntArray viewIdToIndex = new SparseIntArray();
    static {
        viewIdToIndex.put(R.id.home, 2);
        viewIdToIndex.put(R.id.renderSurfaceView, 3);
        viewIdToIndex.put(R.id.bg, 4);
        viewIdToIndex.put(R.id.image_section, 5);
        viewIdToIndex.put(R.id.text_window_fl, 6);
        viewIdToIndex.put(R.id.text_window_tv, 7);
        viewIdToIndex.put(R.id.icon_next_iv, 8);
        viewIdToIndex.put(R.id.choice_s, 9);
        viewIdToIndex.put(R.id.choice_s_window, 10);
        viewIdToIndex.put(R.id.choice_s_text, 11);
        viewIdToIndex.put(R.id.choice_s_btns, 12);
        viewIdToIndex.put(R.id.choice_s_block1, 13);
        viewIdToIndex.put(R.id.choice_s_btn1, 14);
        viewIdToIndex.put(R.id.choice_s_btntext1, 15);
        viewIdToIndex.put(R.id.choice_s_block2, 16);
        viewIdToIndex.put(R.id.choice_s_btn2, 17);
        viewIdToIndex.put(R.id.choice_s_btntext2, 18);
        viewIdToIndex.put(R.id.choice_l, 19);
        viewIdToIndex.put(R.id.choice_l_window, 20);
        viewIdToIndex.put(R.id.choice_l_text, 21);
        viewIdToIndex.put(R.id.choice_l_btns_upper, 22);
        viewIdToIndex.put(R.id.choice_l_block1, 23);
        viewIdToIndex.put(R.id.choice_l_btn1, 24);
        viewIdToIndex.put(R.id.choice_l_btntext1, 25);
        viewIdToIndex.put(R.id.choice_l_block2, 26);
        viewIdToIndex.put(R.id.choice_l_btn2, 27);
        viewIdToIndex.put(R.id.choice_l_btntext2, 28);
        viewIdToIndex.put(R.id.choice_l_btns_lower, 29);
        viewIdToIndex.put(R.id.choice_l_block3, 30);
        viewIdToIndex.put(R.id.choice_l_btn3, 31);
        viewIdToIndex.put(R.id.choice_l_btntext3, 32);
        viewIdToIndex.put(R.id.choice_l_block4, 33);
        viewIdToIndex.put(R.id.choice_l_btn4, 34);
        viewIdToIndex.put(R.id.choice_l_btntext4, 35);
        viewIdToIndex.put(R.id.menu_iv, 36);
        viewIdToIndex.put(R.id.parameter_window_fl, 37);
        viewIdToIndex.put(R.id.parameter_item_lv, 38);
        viewIdToIndex.put(R.id.back_log_window_fl, 39);
        viewIdToIndex.put(R.id.back_log_lv, 40);
        viewIdToIndex.put(R.id.back_log_close_btn_fl, 41);
        viewIdToIndex.put(R.id.btn_back_log_close_iv, 42);
        viewIdToIndex.put(R.id.back_log_close_tv, 43);
    }
    // 0x1: menuVisible changed, 0x2: initial binding
    private long dirtyFlags = -1;
    /**
     * mapBindings() walks root once and returns a 44-slot array, one slot per view, which the
     * private constructor unpacks.
     */
    public PlayAndengineBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 44, null, viewIdToIndex));
    }

    /**
     * Casts each slot to its view type and passes it in PlayMenuBaseBinding's parameter order, not
     * slot order, so reordering either list binds the wrong view to a field. The leading 0 is the
     * local field count: no observable object is registered, which is why onFieldChange() can
     * return false.
     */
    private PlayAndengineBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[41]
            , (android.widget.TextView) bindings[43]
            , (android.widget.ListView) bindings[40]
            , (android.widget.FrameLayout) bindings[39]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.FrameLayout) bindings[26]
            , (android.widget.FrameLayout) bindings[30]
            , (android.widget.FrameLayout) bindings[33]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[21]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.ImageView) bindings[36]
            , (jp.co.draredex.novelchan.view.PlayMenuView) bindings[1]
            , (android.widget.ListView) bindings[38]
            , (android.widget.FrameLayout) bindings[37]
            , (org.andengine.opengl.view.RenderSurfaceView) bindings[3]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // Clears the binding tags on the two views that mapBindings() located by tag.
        this.playMenuView.setTag(null);
        this.rootContainer.setTag(null);
        // Stores this binding on the root under R.id.dataBinding, where
        // DataBindingUtil.getBinding() looks it up.
        root.setTag(R.id.dataBinding, this);
        // Replaces the -1 start value with the initial bit alone, so the first pass calls
        // hideMenuButton while menuVisible is still false.
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        // The views are not updated until that scheduled pass runs or executePendingBindings() is
        // called.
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
            // Resetting to the initial bit also drops a pending 0x1, but the next pass still
            // applies menuVisible because its mask tests both bits.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only BR.menuVisible is accepted, and any other id returns false with nothing changed.
        // The cast unboxes, so the variable must be a non-null Boolean.
        if (BR.menuVisible == variableId) {
            setMenuVisible((boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setMenuVisible(boolean MenuVisible) {
        // The field is written before the bit is set, so the pass that the bit triggers reads the
        // new value.
        this.menuVisible = MenuVisible;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a setter that runs afterwards keeps
        // its bit for the next pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean menuVisible = this.menuVisible;
        // Mask 0x3 covers both bits. After construction the flags are 0x2, and after
        // setMenuVisible(true) alone they are 0x1. Either way flags & 0x3 is non-zero and
        // hideMenuButton runs; with flags 0, nothing is touched.
        if ((dirtyFlags & 0x3L) != 0) {

            jp.co.draredex.novelchan.activity.PlayAndengineActivity.hideMenuButton(this.playMenuView, menuVisible);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
