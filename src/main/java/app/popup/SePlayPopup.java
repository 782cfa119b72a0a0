/*
 * Lets the user pick a sound effect in two steps and writes its image and audio URLs into the
 * existing script entry at itemIndex. The category list from cvList comes first. A category tap
 * swaps the same ListView to that category's elements and shows the back button, and a second tap
 * on an element applies it and closes. currentState tracks which level the ListView holds. The
 * element adapter shares the RepeatPlayer in seController, so the exit paths that call isPlaying
 * and release can stop a playing preview.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import app.audio.RepeatPlayer;
import app.list.adapter.SeCategoryAdapter;
import app.list.adapter.SeCategoryAdapter2;
import app.list.adapter.SeListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SePlayPopup extends BalloonPopup {
	private ScriptListActivity scriptActivity;
	/**
	 * Index of the script entry changed in place; nothing is inserted or removed.
	 */
	private int itemIndex;
	private int defaultState=0;
	private int activeState=1;
	/**
	 * defaultState means categories are shown; activeState means one category's elements are
	 * shown.
	 */
	private int currentState=defaultState;
	/**
	 * Category index chosen at the first level, kept so the sort entry can be saved when an
	 * element is picked.
	 */
	private int selectedIndex=-1;
	public RepeatPlayer seController;

	public SePlayPopup(final ScriptListActivity activity, int itemIndex) {
		super(activity);
		scriptActivity=activity;
		LayoutInflater inflater = scriptActivity.getLayoutInflater();
		view = inflater.inflate(R.layout.page_script_play_cv_1, null);
		view.setClickable(true);
        seController = new RepeatPlayer();

		this.itemIndex=itemIndex;
		showMessage("再生する効果音を選んでください。");
		((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);
        bitmap= BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
		((FrameLayout) view.findViewById(R.id.what_frame))
				.setBackgroundDrawable(new BitmapDrawable(scriptActivity.getResources(), bitmap));
		((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(
				new LinearLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight()));

//		カテゴリ一覧を表示
		ArrayAdapter<Section> adapter=new SeCategoryAdapter2(scriptActivity);
		List<Section> seasonList= scriptActivity.cvList.get(0).sections;
		// Sort key 6 is applied before addAll, so adapter row i is seasonList.get(i) and the later
		// cvList.get(0).sections.get(position) lookup finds the category the user saw.
		scriptActivity.applySortHistory(6, seasonList);
		adapter.addAll(seasonList);
		((ListView) view.findViewById(R.id.se_category_lv)).setAdapter(adapter);
		androidx.core.app.c_2.e0((ListView) view.findViewById(R.id.se_category_lv), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (0 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor),
				(int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor));

		((ListView) view.findViewById(R.id.se_category_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Row taps go through onCategoryClicked, which decides what to do from
				// currentState.
				onCategoryClicked(position);
			}
		});
		// Outside taps stop the preview and close; the listener removes itself so a repeated tap
		// does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setOnClickListener(null);
				if(seController.isPlaying()){
					seController.release();
				}
				close();
			}
		});

		//戻るボタンのスタイル設定
		androidx.core.app.c_2.e0(((ImageView) view.findViewById(R.id.btn_back)),ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (30 * ResourceHolder.scaleFactor), (int) (60 * ResourceHolder.scaleFactor),
				0, (int) (40 * ResourceHolder.scaleFactor));

		bitmap= BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/btn_sc_close.png");
		((ImageView) view.findViewById(R.id.btn_back)).setImageBitmap(bitmap);
		((ImageView) view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(seController.isPlaying()){
                    seController.release();
                }
				// Back returns to the category level, rebuilds the list with SeCategoryAdapter and
				// sort key 6, and hides the button again.
				currentState=defaultState;
				ArrayAdapter<Section > adapter=new SeCategoryAdapter(scriptActivity);
				List<Section> seasonList= scriptActivity.cvList.get(0).sections;
				scriptActivity.applySortHistory(6, seasonList);
				adapter.addAll(seasonList);
				((ListView) view.findViewById(R.id.se_category_lv)).setAdapter(adapter);
				v.setVisibility(View.INVISIBLE);
			}});
		// Hidden at start because the category level has nothing to go back to.
		view.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);

		((FrameLayout) scriptActivity.findViewById(R.id.root)).addView(view);
		((FrameLayout) view.findViewById(R.id.what_frame))
				.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.popup));
		view.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.fadein));
	}

	/**
	 * The first tap switches state and content; a tap at the second level writes the choice.
	 * Example: tapping category 2 and then element 0 saves sort entry (6, 0, 2) and copies element
	 * 0's URLs into the entry at itemIndex.
	 */
	private void onCategoryClicked(int position) {
		if(currentState==defaultState){
			currentState=activeState;
			selectedIndex=position;
//		　サブリストに切り替え
			final SeListAdapter adapter = new SeListAdapter(scriptActivity,
				scriptActivity.cvList.get(0).sections.get(position).elements, seController);
			((ListView) view.findViewById(R.id.se_category_lv)).setAdapter(adapter);
			view.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		}else{
			//再生を停止して選択した効果音をセット
			if (seController.isPlaying()) {
                seController.release();
            }
			scriptActivity.saveSortEntry(6,0,selectedIndex);
			scriptActivity.dirty =true;

			// At the second level the adapter holds BgmItem elements, so the row is cast to
			// BgmItem.
			BgmItem item=(BgmItem)((ListView) view.findViewById(R.id.se_category_lv)).getItemAtPosition(position);
			// The existing Effect object is changed directly, so notifyDataSetChanged is enough to
			// redraw it.
			Effect effect=scriptActivity.scriptAdapter.getItem(itemIndex);
            effect.imageUrl=item.imageUrl;
            effect.audioUrl=item.audioUrl;
            scriptActivity.scriptAdapter.notifyDataSetChanged();
            close();
		}
	}

}
