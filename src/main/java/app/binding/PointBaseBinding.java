/*
 * Base binding for the point display. It stores the coin images and the point text as public final
 * fields and declares the two variables, pointData and clickHandler, that the subclass sets and
 * binds.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.view.NovePointView;

public abstract class PointBaseBinding extends ViewDataBinding {
    public final ImageView centerCoinImage;
    public final ImageView leftCoinImage;
    /**
     * Both stay null until the subclass setters assign them.
     */
    protected NovePointView.PointViewModel pointData;
    protected NovePointView.PointClickListener clickHandler;
    public final ImageView coinImage;
    public final TextView pointText;

    protected PointBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView centerCoinImage
        , ImageView leftCoinImage
        , ImageView coinImage
        , TextView pointText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.centerCoinImage = centerCoinImage;
        this.leftCoinImage = leftCoinImage;
        this.coinImage = coinImage;
        this.pointText = pointText;
    }
    public abstract void setClickHandler(NovePointView.PointClickListener clickHandler);
    public abstract void setPointData(NovePointView.PointViewModel pointData);
}
