package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Abstract binding for a support layout. Title, point value, both visibility flags and the submit
 * listener are variables whose setters subclasses implement.
 */
public abstract class SupportLayoutBinding extends ViewDataBinding {
    protected String title;
    public final View closeButton;
    public final View doneButton;
    public final View backgroundView;
    public final RelativeLayout rootLayout;
    public final ImageView iconView;
    public final EditText pointInput;
    public final FrameLayout footerLayout;
    /**
     * Boxed Integer and Boolean fields stay null until their setters run, so readers must handle
     * null.
     */
    protected Integer pointValue;
    protected Boolean pointVisible;
    protected Boolean noticeVisible;
    protected View.OnClickListener submitListener;
    public final TextView noticeText;

    protected SupportLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View closeButton
        , View doneButton
        , View backgroundView
        , RelativeLayout rootLayout
        , ImageView iconView
        , EditText pointInput
        , FrameLayout footerLayout
        , TextView noticeText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.doneButton = doneButton;
        this.backgroundView = backgroundView;
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.pointInput = pointInput;
        this.footerLayout = footerLayout;
        this.noticeText = noticeText;
    }
    public abstract void setTitle(String title);
    /**
     * Returns the stored title, which is null until a subclass's setTitle stores one.
     */
    public String getTitle() {
        return title;
    }
    public abstract void setPointValue(Integer pointValue);
    public abstract void setPointVisible(Boolean pointVisible);
    public abstract void setNoticeVisible(Boolean noticeVisible);
    public abstract void setSubmitListener(View.OnClickListener submitListener);
}
