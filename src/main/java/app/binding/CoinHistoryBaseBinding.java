/*
 * Declares the views of the coin history popup and the listener slot that its concrete binding
 * uses. A subclass passes the root layout, the list, the empty-state text and the outer frame to
 * the constructor, which keeps them in final fields. The subclass also implements setListener() to
 * store the listener that clicks call.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.popup.CoinHistoryView.CoinHistoryListener;

public abstract class CoinHistoryBaseBinding extends ViewDataBinding {

    protected CoinHistoryListener mListener;
    public final RelativeLayout rootLayout;
    public final ListView listView;
    public final TextView noItemText;
    public final FrameLayout frameLayout;

    protected CoinHistoryBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout rootLayout, ListView listView, TextView noItemText
        , FrameLayout frameLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.listView = listView;
        this.noItemText = noItemText;
        this.frameLayout = frameLayout;
    }
    public abstract void setListener(CoinHistoryListener Listener);

}
