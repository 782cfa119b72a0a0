/*
 * Abstract base that keeps the views of a form screen as public final fields: a header, a scroll
 * area, several label and value text pairs, two text inputs, a hint and a submit button. The
 * constructor forwards the component, root and local field count to ViewDataBinding and stores
 * each of its nineteen views as given. It declares no bound variables and no rebinding logic of
 * its own.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import jp.co.draredex.novelchan.view.BillingHeader;

public abstract class SettingsFormBinding extends ViewDataBinding {
    public final TextView descriptionView;
    public final EditText emailInput;
    public final TextView emailLabel;
    public final TextView emailView;
    public final BillingHeader header;
    public final TextView hintView;
    public final TextView labelView;
    public final LinearLayout linearLayout;
    public final RelativeLayout rootLayout;
    public final EditText nameInput;
    public final TextView nameLabel;
    public final TextView nameView;
    public final TextView priceLabel;
    public final TextView priceView;
    public final ScrollView scrollView;
    public final TextView submitButton;
    public final TextView titleView;
    public final FrameLayout frameLayout;
    public final TextView valueView;

    /**
     * Parameters come in a different order from the fields, and many neighbours share a type
     * (TextView, EditText), so a caller that swaps two of them still compiles but stores a
     * different view in each field.
     */
    protected SettingsFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout rootLayout, TextView titleView, TextView descriptionView,
        FrameLayout frameLayout, ScrollView scrollView, TextView labelView, TextView valueView,
        LinearLayout linearLayout, BillingHeader header, TextView priceView, TextView priceLabel,
        TextView nameView, TextView nameLabel, TextView emailView, TextView emailLabel,
        EditText nameInput, TextView hintView, EditText emailInput, TextView submitButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.descriptionView = descriptionView;
        this.emailInput = emailInput;
        this.emailLabel = emailLabel;
        this.emailView = emailView;
        this.header = header;
        this.hintView = hintView;
        this.labelView = labelView;
        this.linearLayout = linearLayout;
        this.rootLayout = rootLayout;
        this.nameInput = nameInput;
        this.nameLabel = nameLabel;
        this.nameView = nameView;
        this.priceLabel = priceLabel;
        this.priceView = priceView;
        this.scrollView = scrollView;
        this.submitButton = submitButton;
        this.titleView = titleView;
        this.frameLayout = frameLayout;
        this.valueView = valueView;
    }
}
