/*
 * Inflates a data-binding layout as its own children, loads a help icon into the submit view, and
 * copies each edit of the title input into the binding's title property. getText and setInputText
 * both read and write that title. A click on the submit view goes through the binding's submit
 * listener to the registered ClickListener, if one is set. setEnabledFlag, setVisibleFlag and
 * setMode only write binding properties (notice visibility, point visibility and point value), so
 * their visible effect depends on the layout.
 */
package jp.co.draredex.novelchan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import app.binding.SupportLayoutBinding;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * Header view built on a data-binding layout. The bound title property, not the field text, is
 * what getText returns.
 */
public class BillingHeader extends RelativeLayout {
    /**
     * Null until setListener is called. The click forwarder reads it on every click, so a listener
     * set or replaced after construction takes effect on the next click.
     */
    private ClickListener listener;
    SupportLayoutBinding binding;

    public interface ClickListener {
        void onClick();
    }

    public BillingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this header rather than a
        // detached tree.
        binding = DataBindingUtil.inflate(inflater, R.layout.billing_header, this, true);
        
        Bitmap bm = BitmapUtils.loadBitmap(context, "Common/btn_icon_help.png");
        binding.submitView.setImageBitmap(bm);
        
        binding.titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Keep the bound title in sync with the input
                binding.setTitle(s.toString());
            }
        });
        
        // Apply scaled text sizes
        binding.titleInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            36f * ResourceHolder.scaleFactor);
        // Both sizes are raw pixels: a scaleFactor of 1.5 gives 36 * 1.5 = 54px for both the input
        // and the title text.
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
            36f * ResourceHolder.scaleFactor);
        
        // Forward clicks to the registered listener
        binding.setSubmitListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public String getText() {
        return binding.getTitle();
    }

    /**
     * The flag is written to the binding's notice visibility. Nothing here enables or disables a
     * view directly.
     */
    public void setEnabledFlag(boolean flg) {
        binding.setNoticeVisible(flg);
    }

    /**
     * The flag is written to the binding's point visibility.
     */
    public void setVisibleFlag(boolean flg) {
        binding.setPointVisible(flg);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Writes the bound title directly. getText returns this value until the next edit of the input
     * overwrites it through the text watcher.
     */
    public void setInputText(String text) {
        binding.setTitle(text);
    }

    /**
     * The mode integer is stored as the binding's point value unchanged.
     */
    public void setMode(int mode) {
        binding.setPointValue(mode);
    }
}
