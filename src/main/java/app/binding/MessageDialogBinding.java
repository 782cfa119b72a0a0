/*
 * Declares view references for a message dialog layout: a content frame, a message area and its
 * text, a logo image and a parameter list, plus a bindable EmbedParameterListener slot. Views come
 * in once through the constructor in its parameter order. The subclass implements setViewModel,
 * and getViewModel returns whatever it stored, or null.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.popup.EmbedParameterView;

public abstract class MessageDialogBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final RelativeLayout messageLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final ListView parameterList;

    /**
     * The subclass's executeBindings never reads this field, so it is only a holder reached
     * through getViewModel.
     */
    @Bindable
    protected EmbedParameterView.EmbedParameterListener mViewModel;

    protected MessageDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout contentFrame, RelativeLayout messageLayout, TextView messageText, ImageView logoImage, ListView parameterList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentFrame = contentFrame;
        this.messageLayout = messageLayout;
        this.messageText = messageText;
        this.logoImage = logoImage;
        this.parameterList = parameterList;
    }

    public abstract void setViewModel(@Nullable EmbedParameterView.EmbedParameterListener viewModel);

    @Nullable
    public EmbedParameterView.EmbedParameterListener getViewModel() {
        return mViewModel;
    }

}
