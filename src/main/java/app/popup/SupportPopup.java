/*
 * Builds the support panel once, in its constructor, and routes every outcome through one
 * SupportListener field. The done button passes the typed points to onSend. The close button and
 * the area around the panel both call onOpenWeb. Until setListener is called, every tap is
 * ignored, because each handler checks the field for null at tap time. Texts are set in code and
 * sized in pixels scaled by the app-wide factor.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import app.binding.SupportBinding;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * Panel for supporting a novel with coins (NovelDetailActivity's support button, shown in a
 * FullScreenDialogFragment tagged "page_support"). The user enters the points; the done button
 * sends them through SupportListener.onSend, the close button and a tap outside the panel call
 * onOpenWeb, which closes the panel. The layout is page_support, bound by SupportBinding, whose
 * fields are named after other views: titleText is the close button, subtitleText the done
 * button, negativeText the title, priceText the description, inputEdit the point field,
 * positiveText its unit label and labelText the notice.
 */
public class SupportPopup extends FrameLayout {
    /**
     * Kept for the done handler, which reads binding.inputEdit when tapped.
     */
    private SupportBinding binding;
    /**
     * Read at each tap, so a listener set or replaced after construction is the one called.
     */
    private SupportListener listener;

    public interface SupportListener {
        void onSend(String point);

        void onOpenWeb();
    }

    public SupportPopup(Context context) {
        super(context);
        // Inflated with this view as the parent and attached at once.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_support, this, true);

        Bitmap bg = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/bg_sc_create.png");
        binding.rootLayout.setBackground(new BitmapDrawable(getResources(), bg));
        // Taps on the panel itself do nothing; taps around it close it.
        binding.rootLayout.setOnClickListener(new EmptyClickListener(this));
        binding.contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenWeb();
                }
            }
        });
        // Scaled like the text sizes; at a factor of 1.5 the value is 375.
        androidx.core.app.c_2.m0(binding.pointView, 250.0f * ResourceHolder.scaleFactor);

        // Shared size for the body texts and both buttons: 24 px at a factor of 1, 36 px at 1.5.
        // The title uses 28 and the notice uses 20 instead.
        float textSize = 24 * ResourceHolder.scaleFactor;
        binding.negativeText.setText("ノベルを応援する");
        binding.negativeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * ResourceHolder.scaleFactor);
        binding.priceText.setText("のべコインを使ってこのノベルを応援できます。\n応援したポイントは作品の「みてね」に加わります。");
        binding.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.positiveText.setText("コイン");
        binding.positiveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.labelText.setText("※応援に使ったのべコインは戻りません。");
        binding.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

        // One button image serves as the background of both the close and done buttons.
        Bitmap button = BitmapUtils.loadBitmap(context, "Common/AlertDialog/btn_pa_s.png");
        binding.titleText.setBackground(new BitmapDrawable(getResources(), button));
        binding.titleText.setText("閉じる");
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenWeb();
                }
            }
        });
        binding.subtitleText.setBackground(new BitmapDrawable(getResources(), button));
        binding.subtitleText.setText("応援する");
        binding.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.subtitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so the latest typed value is the one sent.
                String point = binding.inputEdit.getText().toString();
                // The listener parses the points as an integer, so an empty field sends nothing.
                if (listener != null && !point.isEmpty()) {
                    listener.onSend(point);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null makes the close button, the done button and the
     * surrounding area all do nothing.
     */
    public void setListener(SupportListener listener) {
        this.listener = listener;
    }
}
