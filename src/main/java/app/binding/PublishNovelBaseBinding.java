/*
 * Hands the inflated activity_user_novel_list views to the data-binding runtime and exposes them
 * as typed fields. The mapper builds PublishNovelBinding for that layout.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.view.NovePointView;

/**
 * Base binding for the my-novels layout (activity_user_novel_list). It holds the views as final
 * fields; the layout has no variables.
 */
public abstract class PublishNovelBaseBinding extends ViewDataBinding {

    public final ImageView background;
    public final LinearLayout content;
    public final LinearLayout linearLayout;
    public final FrameLayout novecoinLt;
    public final NovePointView novePointView;
    public final ListView publishNovelLv;
    public final RelativeLayout rootLayout;

    /**
     * The subclass finds each view and passes it in this parameter order. The first three
     * arguments go straight to ViewDataBinding, and each final field is set once, here.
     */
    protected PublishNovelBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView background, LinearLayout content, LinearLayout linearLayout, FrameLayout novecoinLt
        , NovePointView novePointView, ListView publishNovelLv, RelativeLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.background = background;
        this.content = content;
        this.linearLayout = linearLayout;
        this.novecoinLt = novecoinLt;
        this.novePointView = novePointView;
        this.publishNovelLv = publishNovelLv;
        this.rootLayout = rootLayout;
    }
}
