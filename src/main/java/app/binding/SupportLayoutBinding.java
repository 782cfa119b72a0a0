/*
 * Abstract base for a support layout binding. It stores eight views as public final fields and
 * declares setters for five variables: title, pointValue, pointVisible, noticeVisible and
 * submitListener. Their values live in the protected m-prefixed fields.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SupportLayoutBinding extends ViewDataBinding {
    protected String mTitle;
    /**
     * closeButton, doneButton and backgroundView are typed as plain View, so callers get only View
     * methods without a cast.
     */
    public final View closeButton;
    public final View doneButton;
    public final View backgroundView;
    public final RelativeLayout rootLayout;
    public final ImageView submitView;
    public final EditText titleInput;
    public final FrameLayout footerLayout;
    /**
     * These are boxed types, so each starts out null and can stay null.
     */
    protected Integer mPointValue;
    protected Boolean mPointVisible;
    protected Boolean mNoticeVisible;
    protected View.OnClickListener mSubmitListener;
    public final TextView titleText;

    protected SupportLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View closeButton
        , View doneButton
        , View backgroundView
        , RelativeLayout rootLayout
        , ImageView submitView
        , EditText titleInput
        , FrameLayout footerLayout
        , TextView titleText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.doneButton = doneButton;
        this.backgroundView = backgroundView;
        this.rootLayout = rootLayout;
        this.submitView = submitView;
        this.titleInput = titleInput;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
    }
    public abstract void setTitle(String title);
    /**
     * Returns the stored title, or null before any assignment. Title is the only variable with a
     * concrete getter here.
     */
    public String getTitle() {
        return mTitle;
    }
    public abstract void setPointValue(Integer pointValue);
    public abstract void setPointVisible(Boolean pointVisible);
    public abstract void setNoticeVisible(Boolean noticeVisible);
    public abstract void setSubmitListener(View.OnClickListener submitListener);
}
