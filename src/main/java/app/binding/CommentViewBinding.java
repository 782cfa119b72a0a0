/*
 * Declares the view references and the bindable listener slot for a comment list popup: an ad
 * area, a back button, the list, an empty-list message and the root frame. The concrete subclass
 * supplies the views and implements setViewModel. getViewModel returns whatever that setter last
 * stored, or null before the first call.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.popup.CommentListView;

public abstract class CommentViewBinding extends ViewDataBinding {

    @NonNull
    public final View adLayout;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ListView commentList;

    @NonNull
    public final RelativeLayout contentLayout;

    /**
     * Written through setViewModel and read by the subclass at click time, so it may still be null
     * when a click arrives.
     */
    @Bindable
    protected CommentListView.CommentListListener mViewModel;

    @NonNull
    public final TextView noCommentText;

    @NonNull
    public final FrameLayout rootFrame;

    /**
     * Parameter order is not field order, since commentList comes before backButton, so subclasses
     * must pass views positionally to this signature.
     */
    protected CommentViewBinding(Object _bindingComponent, View _root, int _localFieldCount, View adLayout, ListView commentList, RelativeLayout contentLayout, ImageView backButton, TextView noCommentText, FrameLayout rootFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adLayout = adLayout;
        this.commentList = commentList;
        this.contentLayout = contentLayout;
        this.backButton = backButton;
        this.noCommentText = noCommentText;
        this.rootFrame = rootFrame;
    }

    public abstract void setViewModel(@Nullable CommentListView.CommentListListener viewModel);

    @Nullable
    public CommentListView.CommentListListener getViewModel() {
        return mViewModel;
    }

}
