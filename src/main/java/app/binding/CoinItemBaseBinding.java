/*
 * Abstract base that keeps the views of a priced row as public final fields: an image, a title
 * text, a price text with its own layout, and the root layout. The constructor forwards the
 * component, root and local field count to ViewDataBinding and stores each view reference as
 * given.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CoinItemBaseBinding extends ViewDataBinding {
    public final ImageView coinView;
    public final RelativeLayout priceLayout;
    public final TextView priceView;
    public final RelativeLayout rootLayout;
    public final TextView titleView;

    protected CoinItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView coinView, RelativeLayout priceLayout, TextView priceView,
        RelativeLayout rootLayout, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coinView = coinView;
        this.priceLayout = priceLayout;
        this.priceView = priceView;
        this.rootLayout = rootLayout;
        this.titleView = titleView;
    }
}
