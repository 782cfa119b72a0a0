/*
 * Binds the birthday settings form to the views that SettingsFormBinding holds and sets the
 * header's fixed title. The public constructor maps the inflated view tree once using the viewIds
 * table. The private constructor then passes each view slot to the superclass, marks the header as
 * pending and requests a rebind. executeBindings() takes and clears the dirty bits, but it tests
 * only bit 0x1. Because setVariable() accepts nothing, later passes change the screen only after
 * invalidateAll() sets that bit again.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.view.BillingHeader;

public class BirthdayBinding extends SettingsFormBinding {
    /**
     * Maps layout view ids to slot indexes in the bindings array. Slots 0 and 1 are absent, so
     * mapBindings fills them from the views' binding tags instead.
     */
    private static final SparseIntArray viewIds;
    static
    {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.background, 2);
        viewIds.put(R.id.setting_birthday_content, 3);
        viewIds.put(R.id.setting_birthday_description_tv, 4);
        viewIds.put(R.id.setting_birthday_description_annotation_tv, 5);
        viewIds.put(R.id.setting_birthday_year_et, 6);
        viewIds.put(R.id.setting_birthday_year_unit_tv, 7);
        viewIds.put(R.id.setting_birthday_month_et, 8);
        viewIds.put(R.id.setting_birthday_month_unit_tv, 9);
        viewIds.put(R.id.setting_birthday_limit_1_tv, 10);
        viewIds.put(R.id.setting_birthday_limit_2_tv, 11);
        viewIds.put(R.id.setting_birthday_limit_3_tv, 12);
        viewIds.put(R.id.setting_birthday_limit_4_tv, 13);
        viewIds.put(R.id.setting_birthday_limit_5_tv, 14);
        viewIds.put(R.id.setting_birthday_limit_6_tv, 15);
        viewIds.put(R.id.setting_birthday_footer, 16);
        viewIds.put(R.id.btn_close_iv, 17);
        viewIds.put(R.id.btn_done_iv, 18);
    }

    /**
     * The constructor overwrites this -1 with 1 before the first pass, and executeBindings()
     * clears it to 0.
     */
    private long dirtyFlags          = -1;

    public BirthdayBinding(final DataBindingComponent bindingComponent, final View view) {
        // 19 is the slot count: the highest index in viewIds is 18, so the array spans 0 through
        // 18.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 19, null, viewIds));
    }

    // the views are mapped once and handed to the super constructor
    private BirthdayBinding(final DataBindingComponent bindingComponent, final View view, final Object[] bindings) {
        super(bindingComponent, view,
            0, 
            (RelativeLayout) bindings[2], 
            (TextView) bindings[17], 
            (TextView) bindings[18], 
            (FrameLayout) bindings[0], 
            (ScrollView) bindings[3], 
            (TextView) bindings[5], 
            (TextView) bindings[4], 
            (LinearLayout) bindings[16], 
            (BillingHeader) bindings[1], 
            (TextView) bindings[10], 
            (TextView) bindings[11], 
            (TextView) bindings[12], 
            (TextView) bindings[13], 
            (TextView) bindings[14], 
            (TextView) bindings[15], 
            (EditText) bindings[8], 
            (TextView) bindings[9], 
            (EditText) bindings[6], 
            (TextView) bindings[7]);
        // frameLayout and header are slots 0 and 1, the views found by tag, so their binding tags
        // are cleared once mapping is done.
        this.frameLayout.setTag(null);
        this.header.setTag(null);
        // Registers this binding on the root view under the dataBinding tag so the data binding
        // library can find it from the view.
        view.setTag(R.id.dataBinding, this);
        // Bit 0x1 marks the header text as pending, so the first executeBindings() pass sets it.
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, so this returns true from construction until the
            // first executeBindings() pass.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returning false tells the caller that the id was not accepted, and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This binding has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object,int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a bit set by invalidateAll() during this
            // pass is kept for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;

            this.dirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x1L) != 0) {
            // Runs on the first pass and after each invalidateAll(), writing the same fixed text
            // every time.
            this.header.setInputText("年齢確認");
        }
    }
}
