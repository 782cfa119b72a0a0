/*
 * Builds an overlay that asks for a save name and reports the outcome through SaveNameListener.
 * Taps on the backdrop call onDismiss, the cancel button calls onCancel, and the OK button calls
 * onSave with the text field's current contents. Until setListener is called, every tap is
 * ignored.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SaveNameView extends RelativeLayout {
	public static interface SaveNameListener {
		public void onDismiss();

		public void onCancel();

		public void onSave(String name);
	}

	/**
	 * May stay null; each handler checks it before calling.
	 */
	private SaveNameListener listener;

	public SaveNameView(final Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.page_save_name, this, true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});

		// コンテンツ
		final View content = findViewById(R.id.content);
		// Consuming every touch on the content panel stops taps inside it from reaching the
		// backdrop's click listener and dismissing the overlay.
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		Bitmap bg = BitmapUtils.loadBitmap(getContext(), "ScriptCreate/Create/bg_sc_create.png");
		content.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
		// Width follows the background bitmap, while height is fixed at 250 scaled pixels, e.g.
		// 375 px with a scaleFactor of 1.5.
		LayoutParams layoutParams = (LayoutParams) content.getLayoutParams();
		layoutParams.width = bg.getWidth();
		layoutParams.height = (int) (250 * ResourceHolder.scaleFactor);
		content.setLayoutParams(layoutParams);

		TextView title = (TextView) findViewById(R.id.title_tv);
		// The size is in raw pixels, so it scales with ResourceHolder.scaleFactor and not with the
		// system font scale: 20 * 1.5 gives 30 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 20);

		// ボタン(背景)
		Bitmap bmBtn = BitmapUtils.loadBitmap(context, "Common/AlertDialog/btn_pa_s.png");
		// キャンセルボタン
		TextView cancel = (TextView) findViewById(R.id.btn_cancel);
		// Both buttons share one background bitmap and take its exact pixel size.
		LayoutParams cancelParams = (LayoutParams) cancel.getLayoutParams();
		cancelParams.width = bmBtn.getWidth();
		cancelParams.height = bmBtn.getHeight();
		cancel.setLayoutParams(cancelParams);
		cancel.setBackgroundDrawable(new BitmapDrawable(getResources(), bmBtn));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		// OKボタン
		TextView ok = (TextView) findViewById(R.id.btn_ok);
		LayoutParams okParams = (LayoutParams) ok.getLayoutParams();
		okParams.width = bmBtn.getWidth();
		okParams.height = bmBtn.getHeight();
		ok.setLayoutParams(okParams);
		ok.setBackgroundDrawable(new BitmapDrawable(getResources(), bmBtn));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The name is read at tap time, so onSave gets whatever is typed then; empty
					// text is passed through unchanged.
					EditText name = (EditText) findViewById(R.id.save_name_et);
					listener.onSave(name.getText().toString());
				}
			}
		});
	}

	public void setListener(SaveNameListener listener) {
		this.listener = listener;
	}
}
