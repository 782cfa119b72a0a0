/*
 * Abstract base that keeps an image view, a second image view named deleteView, and their root
 * layout as public final fields, each assigned once in the constructor after ViewDataBinding
 * receives the component, root and local field count.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ImageItemBaseBinding extends ViewDataBinding {
    public final ImageView deleteView;
    public final ImageView imageView;
    public final RelativeLayout rootLayout;

    protected ImageItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView deleteView, ImageView imageView, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteView = deleteView;
        this.imageView = imageView;
        this.rootLayout = rootLayout;
    }
}
