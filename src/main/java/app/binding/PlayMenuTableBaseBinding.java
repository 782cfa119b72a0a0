/*
 * Base binding that stores the two views of the play menu table layout, the root container and the
 * PlayMenuTableView, as public final fields that the subclass sets once.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.view.PlayMenuTableView;

public abstract class PlayMenuTableBaseBinding extends ViewDataBinding {
    public final FrameLayout container;
    public final PlayMenuTableView menuTable;

    protected PlayMenuTableBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container
        , PlayMenuTableView menuTable
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.menuTable = menuTable;
    }
}
