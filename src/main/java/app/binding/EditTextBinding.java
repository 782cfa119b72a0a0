/*
 * Declares view references for a text input popup (a clear button, a container frame, a content
 * layout and the edit field) plus a bindable TextInputListener slot. The subclass supplies the
 * views positionally and implements setViewModel; getViewModel returns the last stored listener or
 * null.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.popup.TextInputPopup;

public abstract class EditTextBinding extends ViewDataBinding {

    @NonNull
    public final ImageView clearButton;

    @NonNull
    public final FrameLayout containerFrame;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final EditText editText;

    @Bindable
    protected TextInputPopup.TextInputListener mViewModel;

    /**
     * Views are passed in this parameter order, not in field order, so subclasses must match it
     * position by position.
     */
    protected EditTextBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout contentLayout, EditText editText, ImageView clearButton, FrameLayout containerFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.editText = editText;
        this.clearButton = clearButton;
        this.containerFrame = containerFrame;
    }

    public abstract void setViewModel(@Nullable TextInputPopup.TextInputListener viewModel);

    @Nullable
    public TextInputPopup.TextInputListener getViewModel() {
        return mViewModel;
    }

}
