/*
 * Shows a list of volume percentages and reports the picked level through VolumeListener as a
 * fraction from 0 to 1, then closes. The constructor only builds the view. show must be called to
 * attach it, and setListener before a pick for the value to be delivered.
 */
package app.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.list.adapter.VolumeAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class VolumePopup extends BalloonPopup {
	private NovelHomeActivity homeActivity;
	public VolumePopup(NovelHomeActivity activity) {
		super(activity);
		homeActivity=activity;
		LayoutInflater inflater = homeActivity.getLayoutInflater();
		view = inflater.inflate(R.layout.page_script_play_bgm_volume, null);
		view.setClickable(true);
		((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);
		bitmap= BitmapUtils.loadBitmap(homeActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
		((FrameLayout) view.findViewById(R.id.what_frame))
				.setBackgroundDrawable(new BitmapDrawable(homeActivity.getResources(), bitmap));
		((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(
				new LinearLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight()));

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setOnClickListener(null);
				close();
			}
		});

		//リストのデータを作成
		List<String> vlist=new ArrayList<>();
		// Each value is inserted at the head, so the 25 rows end in descending order: 100%, 95%
		// ... 10%, then 5%, 4% ... 0%. Values of i from 0 to 5 give 0% to 5%, and values from 6 to
		// 24 give (i-4)*5, that is 10% to 100%.
		for(int i=0;i<=24;i++) {
			if(i<=5){
				vlist.add(0, String.format("%d%%", i));
			}else{
				vlist.add(0, String.format("%d%%", (i-4)*5));
			}
		}

		ArrayAdapter<String> adapter = new VolumeAdapter(homeActivity);
		adapter.addAll(vlist);
		((ListView) view.findViewById(R.id.volume_lv)).setAdapter(adapter);
		androidx.core.app.c_2.e0((ListView) view.findViewById(R.id.volume_lv), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (50 * ResourceHolder.scaleFactor), (int) (130 * ResourceHolder.scaleFactor),
				0, (int) (10 * ResourceHolder.scaleFactor));

		//リストの項目を選択した時
		((ListView) view.findViewById(R.id.volume_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				//選択した音量を通知
				if(listener!=null) {
					// Row p holds the value built at i = 24 - p. Rows 20 to 24 are the 4% to 0%
					// steps, so p=20 gives 0.04. Rows 0 to 19 are multiples of 5, so p=0 gives 1.0
					// and p=19 gives 0.05.
					if(position>=20){
						float vol=(float)(24-position)/100;
						listener.onVolumeChanged(vol);
					}else{
						float vol=(float)((20-position)*5)/100;
						listener.onVolumeChanged(vol);
					}
				}
				// Closes whether or not a listener was set.
				close();
			}});

	}

	/**
	 * Null until setListener is called; a pick without a listener only closes the popup.
	 */
	private VolumeListener listener;

	public void setListener(VolumeListener listener) {
		this.listener = listener;
	}

	public interface VolumeListener {
		public void onVolumeChanged(float vol);
	}


	public void show(){
		((FrameLayout) homeActivity.findViewById(R.id.root)).addView(view);
		((FrameLayout) view.findViewById(R.id.what_frame))
				.startAnimation(AnimationUtils.loadAnimation(homeActivity, R.anim.popup));
		view.startAnimation(AnimationUtils.loadAnimation(homeActivity, R.anim.fadein));
	}
}
