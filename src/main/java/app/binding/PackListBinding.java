/*
 * Declares view references for a material pack list popup: a billing header, a point view, the
 * list, an empty message, a progress bar and two text buttons. It also declares two bindable
 * slots, a header click listener and a PackListener. The subclass receives the views positionally
 * and implements both setters; only the PackListener has a getter here.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.popup.MaterialPackView;
import jp.co.draredex.novelchan.view.BillingHeader;
import jp.co.draredex.novelchan.view.NovePointView;

public abstract class PackListBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout backgroundLayout;

    @NonNull
    public final BillingHeader billingHeader;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final TextView firstButton;

    /**
     * The subclass pushes this into billingHeader.setListener on the next bind after
     * setHeaderData.
     */
    @Bindable
    protected BillingHeader.ClickListener mHeaderData;

    /**
     * The subclass reads this at click time for both buttons, so a null value makes those clicks
     * do nothing.
     */
    @Bindable
    protected MaterialPackView.PackListener mViewModel;

    @NonNull
    public final NovePointView pointView;

    @NonNull
    public final ListView packList;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView secondButton;

    @NonNull
    public final FrameLayout rootFrame;

    /**
     * Parameter order differs from field order, so subclasses must pass the views position by
     * position.
     */
    protected PackListBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout backgroundLayout, TextView firstButton, TextView secondButton, BillingHeader billingHeader, TextView emptyText, NovePointView pointView, ListView packList, ProgressBar progressBar, FrameLayout rootFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundLayout = backgroundLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.billingHeader = billingHeader;
        this.emptyText = emptyText;
        this.pointView = pointView;
        this.packList = packList;
        this.progressBar = progressBar;
        this.rootFrame = rootFrame;
    }

    public abstract void setHeaderData(@Nullable BillingHeader.ClickListener headerData);

    public abstract void setViewModel(@Nullable MaterialPackView.PackListener viewModel);

    @Nullable
    public MaterialPackView.PackListener getViewModel() {
        return mViewModel;
    }

}
