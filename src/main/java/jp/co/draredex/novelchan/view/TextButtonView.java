/*
 * Text view styled as a dialog button: its background comes from a fixed bitmap path, and its text
 * is centered, bold, white and 20px scaled by ResourceHolder.scaleFactor (1.5 gives 30px). These
 * calls run after super has read the XML attributes, so they override any gravity, size, typeface
 * or color given there.
 */
package jp.co.draredex.novelchan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class TextButtonView extends AppCompatTextView {

    public TextButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Bitmap loadBitmap = BitmapUtils.loadBitmap(getContext(), "Common/AlertDialog/btn_pa_s.png");
        Drawable d = new BitmapDrawable(getResources(), loadBitmap);
        setBackground(d);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f * ResourceHolder.scaleFactor);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.rgb(255, 255, 255));
    }

}
