/*
 * Abstract base that keeps the four views of the ad history layout as public final fields, along
 * with a protected presenter slot. The constructor passes the binding component, root and local
 * field count to ViewDataBinding, then stores each view exactly as given.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.popup.AdHistoryView;

public abstract class AdHistoryBaseBinding extends ViewDataBinding {
    public final ListView adListView;
    public final FrameLayout backgroundLayout;
    public final TextView emptyText;
    public final RelativeLayout rootLayout;
    // variables
    protected AdHistoryView.Callback mPresenter;


    protected AdHistoryBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ListView adListView, RelativeLayout rootLayout, TextView emptyText,
        FrameLayout backgroundLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adListView = adListView;
        this.emptyText = emptyText;
        this.backgroundLayout = backgroundLayout;
        this.rootLayout = rootLayout;
    }
    public abstract void setPresenter(AdHistoryView.Callback Presenter);
}
