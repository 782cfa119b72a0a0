/*
 * Declares view references for a share popup: an ad view, a content frame, three icon images, a
 * message area with its text and a logo image, plus a bindable ShareListener slot. Concrete
 * subclasses pass the views positionally and implement setListener; getListener returns the last
 * stored listener or null.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.popup.ShareLayout;

public abstract class ShareBinding extends ViewDataBinding {

    @NonNull
    public final View admobView;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final ImageView facebookIcon;

    @NonNull
    public final RelativeLayout messageLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ImageView logoImage;

    /**
     * The subclass reads this at click time, so a null value makes the click do nothing.
     */
    @Bindable
    protected ShareLayout.ShareListener mListener;

    @NonNull
    public final ImageView twitterIcon;

    @NonNull
    public final ImageView urlIcon;

    /**
     * Views arrive in constructor parameter order, which places twitterIcon and urlIcon after
     * logoImage; subclasses must match it position by position.
     */
    protected ShareBinding(Object _bindingComponent, View _root, int _localFieldCount, View admobView, FrameLayout contentFrame, ImageView facebookIcon, RelativeLayout messageLayout, TextView messageText, ImageView logoImage, ImageView twitterIcon, ImageView urlIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.admobView = admobView;
        this.contentFrame = contentFrame;
        this.facebookIcon = facebookIcon;
        this.messageLayout = messageLayout;
        this.messageText = messageText;
        this.logoImage = logoImage;
        this.twitterIcon = twitterIcon;
        this.urlIcon = urlIcon;
    }

    public abstract void setListener(@Nullable ShareLayout.ShareListener listener);

    @Nullable
    public ShareLayout.ShareListener getListener() {
        return mListener;
    }

}
