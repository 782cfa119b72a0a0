/*
 * Lets the user pick a sound for a script entry from a popup list, then writes it into the
 * activity's script adapter. The new entry is appended, or it replaces the entry at the given
 * position. The mode passed to the constructor decides the data and the player. Mode 11 lists the
 * sections of bgmList and uses bgmPlayer. Mode 13 lists the sections of asList, opens one
 * section's elements on the first tap and uses ambientPlayer. All selection logic sits in the
 * listener that bindItemClickListener installs, and the inSubList and clickLocked flags it shares
 * with the back button decide how each tap is handled.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import app.audio.BgmPlayer;
import app.list.adapter.ScriptTitleAdapter;
import app.list.adapter.BgmPlayAdapter;
import app.list.adapter.SoundListAdapter;
import app.novel.db.NovelDao;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class BgmPlayPopup extends BalloonPopup {
	/**
	 * Target index in the activity's script adapter; -1 means the new Effect is appended instead
	 * of replacing the entry at this index.
	 */
	private final int position;
	private ScriptListActivity scriptActivity;
    public int mode;
	private Context context;
	public BgmPlayer bgmPlayer;
	public BgmPlayer ambientPlayer;
	/**
	 * True while mode 13 shows one section's elements instead of the section list; the click
	 * listener reads it at tap time to choose between opening a section and picking an element.
	 */
	public boolean inSubList =false;
	/**
	 * Set once a tap has been handled without an early return, so later taps on the list do
	 * nothing while the popup closes.
	 */
	private boolean clickLocked=false;

	public BgmPlayPopup(final ScriptListActivity activity, int listMode,int position) {
		super(activity);
		scriptActivity=activity;
		this.position=position;
		this.mode=listMode;

		LayoutInflater inflater = scriptActivity.getLayoutInflater();
		view = inflater.inflate(R.layout.page_script_play_bgm, null);
		view.setClickable(true);
		((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);

		context = view.getContext();
		// The frame takes the background bitmap's pixel size, so the popup's size follows the
		// image asset.
		bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
		((FrameLayout) view.findViewById(R.id.what_frame))
				.setBackgroundDrawable(new BitmapDrawable(scriptActivity.getResources(), bitmap));
		((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(
				new LinearLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight()));

		if(mode==11){
			showMessage("再生するBGMを選んでください。");
		}else{
			showMessage("再生する環境音を選んでください。");
		}

		new NovelDao(scriptActivity);
		ListAdapter adapter;

		if(mode==11){
			adapter=new SoundListAdapter(context,this);
			List<Section> sections= scriptActivity.bgmList.get(0).sections;
			// Sort key 3 is applied before the sections are added, so the rows appear in that
			// order and getItemAtPosition later returns the row the user saw.
			scriptActivity.applySortHistory(3,sections);
			((SoundListAdapter)adapter).addAll(sections);
			((ListView) view.findViewById(R.id.bgm_lv)).setAdapter(adapter);
			bgmPlayer = new BgmPlayer();
		}else if (mode==13) {
			//エフェクトを収集
			ScriptTitleAdapter bgmAdapter = new ScriptTitleAdapter(context, scriptActivity.asList.get(0).sections, this);
			((ListView) view.findViewById(R.id.bgm_lv)).setAdapter(bgmAdapter);
			ambientPlayer = new BgmPlayer();
		}

		//リストのレイアウト
		androidx.core.app.c_2.e0((ListView) view.findViewById(R.id.bgm_lv), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (0 * ResourceHolder.scaleFactor), (int) (140 * ResourceHolder.scaleFactor),
				(int) (0 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor));

		bindItemClickListener();

		// Taps outside the clickable frame stop any playing preview of the current mode's player
		// and close; the listener clears itself first so a second tap during closing does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setOnClickListener(null);

				if(mode==11) {
					if(bgmPlayer.isPlaying()){
						bgmPlayer.release();
					}
				}else if(mode==13){
					if(ambientPlayer.isPlaying()){
						ambientPlayer.release();
					}
				}
				close();
			}
		});

		((FrameLayout) scriptActivity.findViewById(R.id.root)).addView(view);
		((FrameLayout) view.findViewById(R.id.what_frame))
				.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.popup));
		view.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.fadein));

	}

	/**
	 * Installs the one listener that handles both list levels; it is called again after every
	 * adapter swap so the ListView always has it.
	 */
	public void bindItemClickListener(){
		((ListView) view.findViewById(R.id.bgm_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, final int position, long id) {
				if(clickLocked==false) {
					scriptActivity.dirty = true;
					if (mode==11) {
						// The picked row is saved under sort key 3, the same key applySortHistory
						// uses when the list is built.
						scriptActivity.saveSortEntry(3, 0, position);
						//アイテムを受け取り変換
						Effect temp = new Effect(11);

						// A preview still playing is released before the popup closes so it stops
						// sounding.
						if (bgmPlayer.isPlaying()) {
							bgmPlayer.release();
						}

						//エフェクトに値をセット
						ListView lv = ((ListView) view.findViewById(R.id.bgm_lv));
						Section item = (Section) lv.getItemAtPosition(position);
						// Only the first element of the chosen section supplies the image and
						// audio URLs, so a section with no elements throws here.
						temp.imageUrl = item.elements.get(0).imageUrl;
						temp.audioUrl = item.elements.get(0).audioUrl;

						//リストビューを更新
						if (BgmPlayPopup.this.position == -1) {
							scriptActivity.scriptAdapter.add(temp);
							close();
						} else {
							// Replacing is a remove followed by an insert at the same index: for
							// position 2 in [A,B,C,D], C is removed and the new Effect lands at
							// index 2, giving [A,B,new,D].
							scriptActivity.scriptAdapter.remove(scriptActivity.scriptAdapter.getItem(BgmPlayPopup.this.position));
							scriptActivity.scriptAdapter.insert(temp, BgmPlayPopup.this.position);
							scriptActivity.scriptAdapter.notifyDataSetChanged();
							close();
						}
					} else if (mode==13) {
						// In the sub-list, the picked item replaces the entry at
						// this.position, or is appended when that is -1.
						if(inSubList==true){
							if(ambientPlayer.isPlaying()){
								ambientPlayer.release();
							}

							ListView lv2 = ((ListView) view.findViewById(R.id.bgm_lv));
							// In the sub-list the adapter is a BgmPlayAdapter, whose rows are cast
							// to BgmItem and read straight from the adapter.
							BgmItem item = (BgmItem) lv2.getAdapter().getItem(position);
							Effect temp = new Effect(13);
							temp.imageUrl = item.imageUrl;
							temp.audioUrl = item.audioUrl;

							//選択したエフェクトをセット
							if (BgmPlayPopup.this.position == -1) {
								scriptActivity.scriptAdapter.add(temp);
							} else {
								scriptActivity.scriptAdapter.remove(scriptActivity.scriptAdapter.getItem(BgmPlayPopup.this.position));
								scriptActivity.scriptAdapter.insert(temp, BgmPlayPopup.this.position);
							}
							close();
							// Returning skips the final clickLocked assignment; close ends
							// interaction anyway.
							return;
						}else {
							inSubList =true;
							// First tap at the top level: the tap position indexes
							// asList.get(0).sections, and that section's elements become the list
							// content.
							BgmPlayAdapter adapter = new BgmPlayAdapter(context,
									scriptActivity.asList.get(0).sections.get(position).elements, BgmPlayPopup.this);
							((ListView) view.findViewById(R.id.bgm_lv)).setAdapter(adapter);
							bindItemClickListener();
							// The lock is cleared so the next tap, now on a sub-list row, is
							// handled.
							clickLocked = false;

							//戻るボタンを表示
							view.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
							androidx.core.app.c_2.e0(((ImageView) view.findViewById(R.id.btn_back)),
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
									(int) (30 * ResourceHolder.scaleFactor), (int) (40 * ResourceHolder.scaleFactor),
									0, (int) (40 * ResourceHolder.scaleFactor));

							bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/btn_sc_close.png");
							((ImageView) view.findViewById(R.id.btn_back)).setImageBitmap(bitmap);
							((ImageView) view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//戻る
									view.findViewById(R.id.btn_back).setVisibility(View.GONE);

									//リストを元に戻す
									inSubList = false;
									// Going back rebuilds the section list from asList and
									// reinstalls the listener; with inSubList false, the next tap
									// opens a section again.
									ScriptTitleAdapter bgmAdapter = new ScriptTitleAdapter(context, scriptActivity.asList.get(0).sections, BgmPlayPopup.this);
									((ListView) (view.findViewById(R.id.bgm_lv))).setAdapter(bgmAdapter);
									bindItemClickListener();
								}
							});
							// Returning here keeps clickLocked false so the sub-list stays
							// selectable.
							return;
						}
					}
				}
				// Reached only by taps that did not return early: a mode 11 pick, or any mode
				// other than 11 and 13.
				clickLocked=true;
			}});
	}
}
