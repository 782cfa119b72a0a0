/*
 * Abstract base that exposes the views of the billing screen as public final fields. The
 * constructor hands the component, root and local field count to ViewDataBinding, then stores each
 * view reference unchanged. Subclasses decide which slot of the mapped bindings array becomes
 * which field.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.view.BillingHeader;
import jp.co.draredex.novelchan.view.CustomImageView;
import jp.co.draredex.novelchan.view.NovePointView;

public abstract class BillingBaseBinding extends ViewDataBinding {
    public final FrameLayout contentFrame;
    public final TextView closeButton;
    public final BillingHeader header;
    public final TextView lawText;
    public final ListView listView;
    public final NovePointView pointView;
    public final CustomImageView restoreImage;
    public final TextView settlementText;
    public final RelativeLayout rootLayout;

    /**
     * Parameter order differs from field order, and callers must pass views in parameter order;
     * several parameters share the TextView type, so a swap would still compile.
     */
    protected BillingBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout rootLayout, TextView closeButton, BillingHeader header, TextView lawText,
        ListView listView, NovePointView pointView, CustomImageView restoreImage,
        FrameLayout contentFrame, TextView settlementText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.header = header;
        this.lawText = lawText;
        this.listView = listView;
        this.pointView = pointView;
        this.restoreImage = restoreImage;
        this.contentFrame = contentFrame;
        this.settlementText = settlementText;
    }
}
