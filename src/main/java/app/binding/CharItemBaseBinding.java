/*
 * Abstract base that keeps the views of a list item layout as public final fields: an image, two
 * text views, a right-side column and two frame layouts. Its constructor forwards the component,
 * root and local field count to ViewDataBinding and stores each view unchanged. The subclass
 * chooses which mapped slot fills which field.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CharItemBaseBinding extends ViewDataBinding {
    public final TextView authorView;
    public final ImageView charImage;
    public final LinearLayout charRight;
    public final TextView charView;
    public final FrameLayout listElement;
    public final FrameLayout rootLayout;

    protected CharItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView authorView, ImageView charImage, LinearLayout charRight, TextView charView,
        FrameLayout listElement, FrameLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.authorView = authorView;
        this.charImage = charImage;
        this.charRight = charRight;
        this.charView = charView;
        this.listElement = listElement;
        this.rootLayout = rootLayout;
    }
}
