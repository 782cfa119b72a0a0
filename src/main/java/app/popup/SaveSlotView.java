/*
 * Shows a save or load slot picker over the screen, backed by a list read from a file whose key
 * combines AppState.title with the given title. Row taps, backdrop taps and the new-slot button
 * are passed to SlotListener. Row deletions are handled here by removing the entry and writing the
 * whole list back under the same key. The savemode flag picks the heading and enables the new-slot
 * button with its five-slot limit; when false, a banner ad is loaded instead.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import app.AppState;
import app.dialog.ConfirmDialog;
import app.list.adapter.SaveListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SaveSlotView extends RelativeLayout {
	public static interface SlotListener {
		public void onItemSelected(int index, SaveSlotView view);

		public void onBackgroundClick();

		public void onNewSlot();
	}

	/**
	 * Null until setListener is called; taps are dropped while it is unset.
	 */
	private SlotListener listener;

	/**
	 * title selects which slot file is read; savemode true means saving and false means loading.
	 */
	public SaveSlotView(final Context context, String title, final boolean savemode) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.page_save_slot, this, true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onBackgroundClick();
				}
			}
		});

		// コンテンツ
		View content = findViewById(R.id.content);
		// データの取得
		final String key = AppState.title + String.format("%s_dnss_1", title);
		final List slots = (List) BitmapUtils.readObjectFromFile(key);
		final List slot;
		// When the read returns null, an empty list is used; nothing is written to the file until
		// a delete happens.
		if (slots == null) {
			slot = new ArrayList();
		} else {
			slot = slots;
		}
		Bitmap bg = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/bg_sc_create.png");
		content.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
		// Swallowing touches on the panel keeps taps inside it from triggering the backdrop's
		// onBackgroundClick.
		content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.width = bg.getWidth();
		lp.height = bg.getHeight();
		content.setLayoutParams(lp);
		// 一覧
		ListView list = (ListView) findViewById(R.id.save_lv);
		// A delete removes the entry from slot and rewrites the full list under the same key, so
		// the file always holds the remaining entries.
		SaveListAdapter adapter = new SaveListAdapter(context, slot, new SaveListAdapter.OnDeleteListener() {
			// セーブデータの内容を消す。
			@Override
			public void delete(int position) {
				slot.remove(position);
				BitmapUtils.writeObjectToFile(slot, key);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// Passes the tapped row index together with this view.
					listener.onItemSelected(position, SaveSlotView.this);
				}
			}
		});
		list.setAdapter(adapter);
		// タイトル
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 20);
		if (savemode) {
			titleTv.setText("セーブするスロットを選択してください。");
			BitmapUtils.loadBitmap(context, "");
			// 新しくセーブボタン
			Bitmap bmBtn = BitmapUtils.loadBitmap(context, "Common/btn_novel_save_new.png");
			ImageView newTv = (ImageView) findViewById(R.id.new_iv);
			newTv.setImageBitmap(bmBtn);
			LayoutParams pTv = (LayoutParams) newTv.getLayoutParams();
			pTv.topMargin = (int) (ResourceHolder.scaleFactor * 20);
			if (savemode) {
				newTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Five is the slot cap: with 5 or more entries, a notice is shown instead
						// of calling onNewSlot.
						if (slot.size() >= 5) {
							new ConfirmDialog(context, "", false, "スロットがいっぱいです。\n既存のスロットを削除するか上書きしてください。").show();
						} else if (listener != null) {
							listener.onNewSlot();
						}
					}
				});
			}
		} else {
			titleTv.setText("ロードするスロットを選択してください。");
		}
		// スロット数
		TextView level = (TextView) findViewById(R.id.count_tv);
		// Shows the count taken at construction time, e.g. "[3 / 5]" for three slots.
		level.setText(String.format("[%d / 5]", slot.size()));
		level.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 15);
		// ロードにのみ広告を表示
		if (!savemode) {
			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	public void setListener(SlotListener listener) {
		this.listener = listener;
	}
}
