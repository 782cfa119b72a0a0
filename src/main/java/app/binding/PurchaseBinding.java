/*
 * Declares view references for a purchase screen: a billing header, an item grid, a progress bar,
 * several TextButtonView buttons, a cancel text and a confirm button row. It also declares two
 * bindable values, a MaterialEventListener and a title string. The subclass receives all views
 * positionally and implements both setters. The getters return what those setters stored, or null
 * before the first call.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.popup.OriginalMaterialView;
import jp.co.draredex.novelchan.view.BillingHeader;
import jp.co.draredex.novelchan.view.TextButtonView;

public abstract class PurchaseBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout backgroundLayout;

    @NonNull
    public final BillingHeader billingHeader;

    @NonNull
    public final TextButtonView confirmButton;

    @NonNull
    public final LinearLayout confirmButtonLayout;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final TextButtonView editButton;

    @NonNull
    public final GridView itemGrid;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout rootFrame;

    @Bindable
    protected OriginalMaterialView.MaterialEventListener mViewModel;

    @NonNull
    public final TextButtonView submitButton;

    /**
     * The subclass writes this into the billing header's text on its next bind after setTitle.
     */
    @Bindable
    protected String mTitle;

    /**
     * Ten views in this exact order, which is not field order. A subclass that swaps two
     * TextButtonView arguments would still compile but would wire the wrong button.
     */
    protected PurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout backgroundLayout, TextView cancelText, TextButtonView submitButton, TextButtonView confirmButton, LinearLayout confirmButtonLayout, TextButtonView editButton, GridView itemGrid, BillingHeader billingHeader, ProgressBar progressBar, FrameLayout rootFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundLayout = backgroundLayout;
        this.cancelText = cancelText;
        this.submitButton = submitButton;
        this.confirmButton = confirmButton;
        this.confirmButtonLayout = confirmButtonLayout;
        this.editButton = editButton;
        this.itemGrid = itemGrid;
        this.billingHeader = billingHeader;
        this.progressBar = progressBar;
        this.rootFrame = rootFrame;
    }

    public abstract void setViewModel(@Nullable OriginalMaterialView.MaterialEventListener viewModel);

    @Nullable
    public OriginalMaterialView.MaterialEventListener getViewModel() {
        return mViewModel;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

}
