/*
 * Abstract base that keeps three text views and their root layout as public final fields. The
 * constructor takes dateView before coinView, unlike the field order, so subclasses must pass
 * slots in parameter order.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CoinDescBaseBinding extends ViewDataBinding {
    public final TextView coinView;
    public final TextView dateView;
    public final TextView descriptionView;
    public final RelativeLayout rootLayout;

    protected CoinDescBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView dateView, TextView coinView, TextView descriptionView, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coinView = coinView;
        this.dateView = dateView;
        this.descriptionView = descriptionView;
        this.rootLayout = rootLayout;
    }
}
