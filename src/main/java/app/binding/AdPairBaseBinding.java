/*
 * Abstract base that keeps a date text view, a point text view and their root layout as public
 * final fields, set once in the constructor after ViewDataBinding receives the component, root and
 * local field count.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AdPairBaseBinding extends ViewDataBinding {
    public final TextView adDateView;
    public final TextView adPointView;
    public final RelativeLayout rootLayout;

    protected AdPairBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView adDateView, TextView adPointView, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adDateView = adDateView;
        this.adPointView = adPointView;
        this.rootLayout = rootLayout;
    }
}
