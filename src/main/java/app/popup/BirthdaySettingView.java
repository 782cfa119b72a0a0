/*
 * Shows a birth year and month form, scales its texts and backgrounds, and checks the input before
 * handing it to a BirthdayListener. One header view acts as cancel and one footer view as submit;
 * submit shows a ConfirmDialog when a field is empty or out of range. A one-shot layout listener
 * fixes the root layout's params to the size it first gets.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.binding.SettingsFormBinding;
import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class BirthdaySettingView extends FrameLayout {
    private BirthdayListener listener;
    private SettingsFormBinding binding;

    public BirthdaySettingView(Context context) {
        super(context);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.page_birthday_setting, this, true);

        // Texts are sized in pixels from the global scale: labels and buttons at 20, the two input
        // fields at 36.
        binding.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.emailInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * ResourceHolder.scaleFactor);
        binding.submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * ResourceHolder.scaleFactor);
        binding.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
        binding.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);


        // レイアウトの設定
        Bitmap bg = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/bg_sc_create.png");
        binding.rootLayout.setBackground(new BitmapDrawable(context.getResources(), bg));
        Bitmap header = BitmapUtils.loadBitmap(context, "Common/AlertDialog/btn_pa_s.png");
        binding.titleView.setBackground(new BitmapDrawable(context.getResources(), header));
        //決定ボタンの背景
        Bitmap footer = BitmapUtils.loadBitmap(context, "Common/AlertDialog/btn_pa_s.png");
        binding.descriptionView.setBackground(new BitmapDrawable(context.getResources(), footer));


        // The title view serves as the cancel button; clicks are ignored while no listener is set.
        binding.titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        binding.descriptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The year is read from emailInput and the month from nameInput.
                String birthYear = binding.emailInput.getText().toString();
                String birthMonth = binding.nameInput.getText().toString();
                // If either field is empty, only the missing-input dialog is shown and nothing is
                // parsed.
                if (birthYear == null || birthMonth == null || birthYear.length() <= 0 || birthMonth.length() <= 0) {
                    ConfirmDialog dialog = new ConfirmDialog(getContext(), "", false, "未入力の項目があります");
                    dialog.show();

                } else {
                    int birthYearint = Integer.parseInt(birthYear);
                    int birthMonthint = Integer.parseInt(birthMonth);
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
                    // The current year is taken from the device clock, formatted as four digits.
                    int todayYear = Integer.parseInt(simpleDateFormat.format(date));
                    // The year must lie from 1900 through the current year and the month from 1 to
                    // 12; for example 1899 or month 13 shows the input-error dialog.
                    if (1900 <= birthYearint && birthYearint <= todayYear && 1 <= birthMonthint && birthMonthint <= 12) {
                        if (listener != null) {
                            // The raw strings are passed on, so a month typed as "07" stays "07"
                            // although it was checked as 7.
                            listener.onSave(birthYear, birthMonth);
                        }
                    } else {
                        ConfirmDialog dialog = new ConfirmDialog(getContext(), "", false, "入力に誤りがあります" );
                        dialog.show();
                    }
                }
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the body runs on the first layout pass
                // only.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = binding.rootLayout.getLayoutParams();
                // The first measured width and height replace whatever size the layout params
                // declared.
                lp.width = binding.rootLayout.getWidth();
                lp.height = binding.rootLayout.getHeight();

            }
        });

    }

    public void setListener(BirthdayListener l) {
        listener = l;
    }

    public interface BirthdayListener {
        void onCancel();

        void onSave(String input_birthYear, String input_birthMonth);
    }

}
