/*
 * Frame view that shows a point value inside a three-part coin frame made of left, center and
 * right bitmaps. The text lives in an observable PointViewModel bound into the layout. setPoint
 * updates that model, setAddHighlight swaps the right frame bitmap, and setClickListener hands the
 * listener to the binding. On each layout pass the text size is shrunk one pixel at a time until
 * its line height plus padding fits the center frame's height.
 */
package jp.co.draredex.novelchan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingUtil;

import app.binding.PointBaseBinding;
import app.AppState;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;

public class NovePointView extends FrameLayout {

    public interface PointClickListener {
        void onPressed(View v);
    }
    /**
     * setText notifies with the fixed property id 8, so the bound text refreshes only for binding
     * expressions registered under that id.
     */
    public class PointViewModel extends BaseObservable {
        private String text;
        
        public PointViewModel(String text) {
            this.text = text;
        }
        
        public String getText() {
            return text;
        }
        
        public void setText(String text) {
            this.text = text;
            notifyPropertyChanged(8);
        }
    }

    private PointViewModel viewModel;
    private PointBaseBinding binding;

    public NovePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The initial text comes from AppState.fontSize and is shown until setPoint is first
        // called.
        viewModel = new PointViewModel(AppState.fontSize);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.view_nove_point, this, true);
        // Attaching the model to the binding lets its later notifications update the layout.
        binding.setPointData(viewModel);

        Bitmap leftImage = BitmapUtils.loadBitmap(context, "Common/NovePoint/img_novecoin_frame_left.png");
        Drawable d = new BitmapDrawable(context.getResources(), leftImage);
        binding.leftCoinImage.setBackground(d);

        Bitmap centerImage = BitmapUtils.loadBitmap(context, "Common/NovePoint/img_novecoin_frame_center.png");
        Drawable e = new BitmapDrawable(context.getResources(), centerImage);
        binding.centerCoinImage.setBackground(e);

        // Uses the same image as setAddHighlight(false), so that call restores the state set up
        // here.
        Bitmap rightImage = BitmapUtils.loadBitmap(getContext(), "Common/NovePoint/img_novecoin_frame_right.png");
        d = new BitmapDrawable(getContext().getResources(), rightImage);
        binding.coinImage.setBackground(d);
    }

    public void setAddHighlight(boolean flg) {
        Bitmap rightImage;
        if (flg) {
            rightImage = BitmapUtils.loadBitmap(getContext(), "Common/NovePoint/img_novecoin_frame_right_add.png");
        } else {
            rightImage = BitmapUtils.loadBitmap(getContext(), "Common/NovePoint/img_novecoin_frame_right.png");
        }
        Drawable d = new BitmapDrawable(getContext().getResources(), rightImage);
        binding.coinImage.setBackground(d);
    }

    public void setClickListener(PointClickListener listener) {
        binding.setClickHandler(listener);
    }

    public void setPoint(String text) {
        viewModel.setText(text);
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        super.onLayout(change, l, t, r, b);
        // This Paint is only used to measure font metrics at candidate sizes.
        Paint paint = new Paint();

        int designatedHeight = binding.centerCoinImage.getHeight();

        float fontSize = binding.pointText.getTextSize();
        paint.setTextSize(fontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Top is negative, so bottom - top is the line height. With top -30, bottom 8 and leading
        // 0, the minimum is 38 + 20 = 58px, so a 50px center frame makes the loop shrink the text.
        float textMinHeight = metrics.bottom - metrics.top + metrics.leading + 20;

        // Shrink the text until it fits the frame height, but not below 10px
        while (designatedHeight < textMinHeight) {

            // The 10px floor ends the loop when the frame can never hold the text. For example, a
            // zero-height center image drives the size down to 10px.
            if (fontSize <= 10) {
                fontSize = 10;
                break;
            }
            fontSize = fontSize - 1;
            paint.setTextSize(fontSize);
            metrics = paint.getFontMetrics();
            textMinHeight = metrics.bottom - metrics.top + metrics.leading + 20;
        }
        // The size is always re-applied. Each pass starts from the current text size, so a shrunk
        // size is never grown back by this method.
        binding.pointText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }
}
