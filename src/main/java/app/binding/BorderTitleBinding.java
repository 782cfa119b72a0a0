/*
 * Binds five values onto a titled layout that has an editable and a read-only title view: a submit
 * click listener, a point value, a notice flag, a title and a point-visibility flag. Each setter
 * stores its value, sets its own dirty bit, notifies the change and requests a rebind.
 * executeBindings then reads all five fields, derives visibilities and a maximum title length, and
 * updates only the views whose own bit or the full-refresh bit is set. setVariable routes generic
 * variable ids to the same setters.
 */
package app.binding;

import android.os.Build;
import android.text.InputFilter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.BR;
import jp.co.draredex.novelchan.R;

public class BorderTitleBinding extends SupportLayoutBinding  {

    /**
     * Covers slots 4 to 7 only. Slots 0 to 3, cast in the private constructor to RelativeLayout,
     * TextView, EditText and ImageView, are filled by mapBindings outside this table.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.border_left_v, 4);
        sViewsWithIds.put(R.id.title_lt, 5);
        sViewsWithIds.put(R.id.border_middle_v, 6);
        sViewsWithIds.put(R.id.border_right_v, 7);
    }

    public BorderTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private BorderTitleBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[4], (View) bindings[6], (View) bindings[7], (RelativeLayout) bindings[0], (ImageView) bindings[3], (EditText) bindings[2], (FrameLayout) bindings[5], (TextView) bindings[1]);
        this.rootLayout.setTag(null);
        this.submitView.setTag(null);
        this.titleInput.setTag(null);
        this.titleText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
                // 0b100000 is the full-refresh bit. Every mask in executeBindings() includes it, so the first
                // pass applies all five values.
                mDirtyFlags = 0b100000;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0b100000;
        }
        requestRebind();
    }

    /**
     * Returns false for any id it does not handle, so callers can tell the value was ignored; a
     * value of the wrong type for a known id throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.submitListener == variableId) {
            setSubmitListener((View.OnClickListener) variable);
        }
        else if (BR.pointValue == variableId) {
            setPointValue((Integer) variable);
        }
        else if (BR.noticeVisible == variableId) {
            setNoticeVisible((Boolean) variable);
        }
        else if (BR.title == variableId) {
            setTitle((String) variable);
        }
        else if (BR.pointVisible == variableId) {
            setPointVisible((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object , int fieldId) {
        return false;
    }

    @Override
    public void setSubmitListener(View.OnClickListener SubmitListener) {
        this.mSubmitListener = SubmitListener;
        synchronized(this) {
            // Setter bits: 0b1 listener, 0b10 point value, 0b100 notice, 0b1000 title, 0b10000
            // point visibility. Each bit must match the masks in executeBindings().
            mDirtyFlags |= 0b1;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setPointValue(Integer pointValue) {
        // Null is accepted and treated like zero, which yields the default maximum length of 30 in
        // executeBindings.
        this.mPointValue = pointValue;
        synchronized(this) {
            mDirtyFlags |= 0b10;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setNoticeVisible(Boolean noticeVisible) {
        this.mNoticeVisible = noticeVisible;
        synchronized(this) {
            mDirtyFlags |= 0b100;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setTitle(String title) {
        this.mTitle = title;
        synchronized(this) {
            mDirtyFlags |= 0b1000;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setPointVisible(Boolean pointVisible) {
        this.mPointVisible = pointVisible;
        synchronized(this) {
            mDirtyFlags |= 0b10000;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so every view update in this pass uses the same
        // value for it; a setter that runs meanwhile sets a new bit and causes another pass.
        View.OnClickListener submitListener = mSubmitListener;
        Integer pointValue = mPointValue;
        Boolean noticeVisible = mNoticeVisible;
        String title = mTitle;
        Boolean pointVisible = mPointVisible;
        // These defaults stay in place only when their mask is clear, and in that case the same
        // mask also keeps them from reaching any view.
        boolean hasPointValue = false;
        int noticeVisibility = 0;
        int inputVisibility = 0;
        int textVisibility = 0;
        int maxLength = 0;

        if ((dirtyFlags & 0b100010) != 0) {
            // Null and zero both count as no point value: null gives 0 and false, 0 gives false,
            // and 15 gives true.
            hasPointValue = (pointValue == null ? 0 : pointValue.intValue()) != 0;
            if (hasPointValue) {
                    dirtyFlags |= 0b1000000000L;
            }
            else {
                    dirtyFlags |= 0b100000000L;
            }
        }
        if ((dirtyFlags & 0b100100) != 0) {
            // Null counts as false, so the submit view stays GONE until a true value is set.
            boolean noticeVisibleBoolean = noticeVisible != null && noticeVisible;
            if (noticeVisibleBoolean) {
                    dirtyFlags |= 0b10000000L;
            }
            else {
                    dirtyFlags |= 0b1000000L;
            }
            noticeVisibility = noticeVisibleBoolean ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0b110000) != 0) {
            // Null counts as false, which shows the read-only title and hides the editable one;
            // true swaps the two, so exactly one of them is visible.
            boolean pointVisibleBoolean = pointVisible != null && pointVisible;
            if (pointVisibleBoolean) {
                    dirtyFlags |= 0b100000000000L | 0b10000000000000L;
            }
            else {
                    dirtyFlags |= 0b10000000000L | 0b1000000000000L;
            }
            inputVisibility = pointVisibleBoolean ? View.VISIBLE : View.GONE;
            textVisibility = pointVisibleBoolean ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0b100010) != 0) {
            // A nonzero point value becomes the input's maximum length, otherwise 30: 12 gives 12,
            // while null or 0 gives 30. The unboxing is reached only when hasPointValue is true,
            // so pointValue is non-null there.
            maxLength = hasPointValue ? pointValue.intValue() : 30;
        }

        if ((dirtyFlags & 0b100100) != 0) {
            this.submitView.setVisibility(noticeVisibility);
        }
        // A null listener replaces any earlier one on the submit view.
        if ((dirtyFlags & 0b100001) != 0) {
            this.submitView.setOnClickListener(submitListener);
        }
        if ((dirtyFlags & 0b101000) != 0) {
            // Both title views receive the same string, so whichever one is visible shows the
            // current title.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleInput, title);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0b100010) != 0) {
            // apply the max length, reusing an existing LengthFilter where there is one
            TextView input = this.titleInput;
            InputFilter[] filters = input.getFilters();
            if (filters != null) {
                boolean found = false;
                for (int index = 0; index < filters.length; index++) {
                    InputFilter filter = filters[index];
                    if (filter instanceof InputFilter.LengthFilter) {
                        // getMax exists only from API 21, so below that level an existing
                        // LengthFilter is always replaced. On 21 and up it is kept if it already
                        // has this max: a max of 30 stays when 30 is wanted, and 30 is replaced
                        // when 50 is wanted.
                        if (!(Build.VERSION.SDK_INT >= 21 && ((InputFilter.LengthFilter) filter).getMax() == maxLength)) {
                            // Replacing in place keeps every other filter at its position.
                            filters[index] = new InputFilter.LengthFilter(maxLength);
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Appending leaves the existing filters first, in their original order.
                    InputFilter[] newFilters = new InputFilter[filters.length + 1];
                    System.arraycopy(filters, 0, newFilters, 0, filters.length);
                    newFilters[filters.length] = new InputFilter.LengthFilter(maxLength);
                    filters = newFilters;
                }
            } else {
                // getFilters returned null, so the length filter becomes the only filter.
                filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            }
            // The array is written back even when the existing filter was kept unchanged.
            input.setFilters(filters);
        }
        if ((dirtyFlags & 0b110000) != 0) {
            this.titleInput.setVisibility(inputVisibility);
            this.titleText.setVisibility(textVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
