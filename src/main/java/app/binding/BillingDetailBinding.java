/*
 * Holds final references to the views of a billing detail screen, all handed in once through the
 * constructor by a concrete ViewDataBinding subclass, plus a bindable header click listener. The
 * subclass implements setHeaderData and decides how that listener reaches the views. This class
 * only declares the slot and the contract for it.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.view.BillingHeader;
import jp.co.draredex.novelchan.view.NovePointView;

public abstract class BillingDetailBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final BillingHeader billingHeader;

    @NonNull
    public final NovePointView pointView;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final LinearLayout leftRow;

    @NonNull
    public final LinearLayout rightRow;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final EditText inputEdit;

    /**
     * Only setHeaderData writes this bindable slot for the header click listener. This class
     * exposes no getter for it, so callers keep their own reference if they need it back.
     */
    @Bindable
    protected BillingHeader.ClickListener mHeaderData;

    @NonNull
    public final TextView positiveText;

    @NonNull
    public final TextView negativeText;

    /**
     * Views arrive in a fixed parameter order that differs from the field declaration order, so a
     * subclass must match this signature position by position. Swapping two TextView arguments
     * would still compile but would bind the wrong view. _localFieldCount goes to the base class
     * as the number of observable fields it tracks.
     */
    protected BillingDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout, TextView titleText, TextView subtitleText, BillingHeader billingHeader, NovePointView pointView, FrameLayout contentFrame, TextView priceText, LinearLayout leftRow, LinearLayout rightRow, TextView labelText, EditText inputEdit, TextView positiveText, TextView negativeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.billingHeader = billingHeader;
        this.pointView = pointView;
        this.contentFrame = contentFrame;
        this.priceText = priceText;
        this.leftRow = leftRow;
        this.rightRow = rightRow;
        this.labelText = labelText;
        this.inputEdit = inputEdit;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public abstract void setHeaderData(@Nullable BillingHeader.ClickListener headerData);

}
