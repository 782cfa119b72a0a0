/*
 * Image view whose background is a bitmap loaded from a path in its first styleable attribute. It
 * swaps to the bitmap from the second attribute on touch down and back to the first on touch up.
 * Because the view is its own touch listener and consumes every event, it calls performClick
 * itself, and only when the finger lifts inside its bounds.
 */
package jp.co.draredex.novelchan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import jp.co.draredex.novelchan.R;

import jp.co.draredex.novelchan.util.BitmapUtils;

public class CustomImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Normal-state path, set from attribute index 0 or from setImagePath. While it is null,
     * ACTION_UP leaves the pressed background in place.
     */
    private String imagePath;
    private String pressedImagePath;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.CustomImageView, 0, 0);
            try {
                // Indexes 0 and 1 are positions in the R.styleable.CustomImageView attribute
                // array, not resource ids.
                imagePath = a.getString(0);
                pressedImagePath = a.getString(1);
                Bitmap bmp = BitmapUtils.loadBitmap(context, imagePath);
                Drawable d = new BitmapDrawable(getResources(), bmp);
                setBackground(d);
            } finally {
                // Recycling in finally returns the TypedArray even if loading the bitmap throws.
                a.recycle();
            }
        }
        this.setOnTouchListener(this);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        Bitmap bmp = BitmapUtils.loadBitmap(getContext(), imagePath);
        setBackground(new BitmapDrawable(getResources(), bmp));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        Bitmap bmp;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (pressedImagePath != null) {
                    bmp = BitmapUtils.loadBitmap(getContext(), pressedImagePath);
                    setBackground(new BitmapDrawable(getResources(), bmp));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (imagePath != null) {
                    bmp = BitmapUtils.loadBitmap(getContext(), imagePath);
                    setBackground(new BitmapDrawable(getResources(), bmp));
                }
                // The lift point must lie inside the view. With a width of 100, an x of 100 counts
                // as outside, so dragging off and releasing gives no click.
                if (event.getX() >= 0 && event.getX() < v.getWidth()
                        && event.getY() >= 0 && event.getY() < v.getHeight()) {
                    v.performClick();
                }
                break;
        }
        // Consuming every action keeps the rest of the gesture, including the ACTION_UP, coming to
        // this listener.
        return true;
    }
}
