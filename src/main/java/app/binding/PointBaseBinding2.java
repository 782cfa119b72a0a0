/*
 * Declares the views of a purchase popup with a billing header, a point view and a list, and holds
 * a ContentsSelectListener as its view model. A concrete binding passes six views to the
 * constructor, which keeps them in final fields, and supplies setViewModel(). getViewModel()
 * returns whatever that setter last stored, or null before any call.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.popup.BuyMaterialPackView.ContentsSelectListener;
import jp.co.draredex.novelchan.view.BillingHeader;
import jp.co.draredex.novelchan.view.NovePointView;

public abstract class PointBaseBinding2 extends ViewDataBinding {

    /**
     * In the shown code, written only by setViewModel(); null until that is called.
     */
    protected ContentsSelectListener mViewModel;
    public final RelativeLayout rootLayout;
    public final TextView titleText;
    public final BillingHeader billingHeader;
    public final ListView listView;
    public final NovePointView pointView;
    public final FrameLayout frameLayout;

    /**
     * The int is the number of observable local fields passed on to ViewDataBinding;
     * PointListBinding passes 0.
     */
    protected PointBaseBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout rootLayout, TextView titleText, BillingHeader billingHeader
        , ListView listView, NovePointView pointView, FrameLayout frameLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.billingHeader = billingHeader;
        this.listView = listView;
        this.pointView = pointView;
        this.frameLayout = frameLayout;
    }
    public abstract void setViewModel(ContentsSelectListener ViewModel);
    public ContentsSelectListener getViewModel() {
        return mViewModel;
    }

}
