/*
 * Popup that lets the user pick a scene and writes the choice into the script list of a
 * ScriptListActivity. With subIndex -1 it works in mode 6 and builds a type-6 Effect holding the
 * scene id in repeatCount and the title in caption. That Effect is appended when index is -1, or
 * replaces the entry at index otherwise. In other modes it edits branch subIndex of the Effect at
 * index, storing the id in number and the title in subtitle. After a pick, a nonzero scene id
 * leads to a fade ON/OFF question.
 */
package app.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ItemChoiceDialogBuilder;
import app.list.adapter.SceneAdapter;
import app.novel.db.NovelDao;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ScriptEditPopup extends BalloonPopup {

	private ScriptListActivity scriptActivity;
	private List<NovelScene> items;
	private int index;
	private int mode;
	private int subIndex;
	private Effect currentItem;
	
	public ScriptEditPopup(final ScriptListActivity listActivity, int index, int subIndex)
	{
		super(listActivity);
		scriptActivity = listActivity;
		items = new ArrayList<>();
		this.index = index;
		this.subIndex = subIndex;
		if(subIndex == -1){
			mode = 6;
		} else {
			// When a branch is edited, index must name an existing entry, because that Effect's
			// type becomes the mode passed to the adapter.
			mode = ((Effect)(listActivity.scriptAdapter.getItem(index))).type;
		}
		NovelDao dao = new NovelDao(listActivity);
		
		// A blank scene goes first, so list position 0 is not a scene from the database; every
		// scene of the current novel follows it.
		NovelScene item = new NovelScene();
		items.add(item);
		ArrayList<NovelScene> selectItems;
		selectItems = (ArrayList<NovelScene>) dao.getScenes(listActivity.novel.userNovelId);
		for(NovelScene i : selectItems){
			items.add(i);
		}

		view = scriptActivity.getLayoutInflater().inflate(R.layout.page_default_listview, null);
		view.setClickable(true);
		showMessage("移動するシーンをえらんでください。");

		((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
		bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
		BitmapDrawable back = new BitmapDrawable(scriptActivity.getResources(),bitmap);
		((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(back);
		((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams
				(bitmap.getWidth(),bitmap.getHeight()));
		
		SceneAdapter adapter = new SceneAdapter(scriptActivity.getApplicationContext(), items, 
				mode);

		((ListView)view.findViewById(R.id.list_view)).setAdapter(adapter);
		((ListView)view.findViewById(R.id.list_view)).setPadding((int)(20*ResourceHolder.scaleFactor),(int)(140*ResourceHolder.scaleFactor),(int)(20*ResourceHolder.scaleFactor),(int)(20*ResourceHolder.scaleFactor));
		((ListView)view.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				listActivity.dirty = true;
				
				if(mode == 6){
					NovelScene item = (NovelScene)((ListView)ScriptEditPopup.this.view.findViewById(R.id.list_view)).getItemAtPosition(position);

					currentItem = new Effect(6);
					currentItem.repeatCount = item.sceneId;
					currentItem.caption = item.title;

					if(ScriptEditPopup.this.index == -1){
						listActivity.scriptAdapter.add(currentItem);
					} else {
						// Replacing removes the old entry and inserts the new one at the same
						// index, so with index 3 the other entries keep their positions.
						listActivity.scriptAdapter.remove(listActivity.scriptAdapter.getItem(ScriptEditPopup.this.index));
						listActivity.scriptAdapter.insert(currentItem,ScriptEditPopup.this.index);
					}
					close();
				}
				else{
					NovelScene item = (NovelScene)((ListView)ScriptEditPopup.this.view.findViewById(R.id.list_view)).getItemAtPosition(position);

					currentItem = (Effect) (listActivity.scriptAdapter.getItem(ScriptEditPopup.this.index));
					// The existing Effect is changed in place, which is why notifyDataSetChanged
					// is called below.
					currentItem.branches.get(subIndex).number = item.sceneId;
					currentItem.branches.get(subIndex).subtitle = item.title;

					close();
				}

				// シーン選択後、フェードのON/OFFを確認
				if(mode == 6){
					// A scene id of 0 forces fade off with no dialog; picking a scene with id 5
					// opens the ON/OFF choice instead.
					if(currentItem.repeatCount == 0){
						currentItem.opacity = 0;
					} else {
						// The dialog can run after close starts, since it uses scriptActivity and
						// currentItem, which dismiss does not clear.
						showOnOffDialog();
					}
				} else {
					if(currentItem.branches.get(subIndex).number == 0) {
						currentItem.branches.get(subIndex).lineCount = 0;
					} else {
						showOnOffDialog();
					}
					listActivity.scriptAdapter.notifyDataSetChanged();
				}
			}});
		// Because what_frame is clickable, it consumes taps inside it, so only taps elsewhere on
		// view reach this listener. Clearing the listener first stops a second tap from restarting
		// close.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setOnClickListener(null);
				close();
			}
		});
		((FrameLayout)(scriptActivity.findViewById(R.id.root))).addView(view);
		((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(
				AnimationUtils.loadAnimation(listActivity, R.anim.popup));			
		view.startAnimation(AnimationUtils.loadAnimation(listActivity, R.anim.fadein));		
	}

	/**
	 * Choice 0 means ON and writes 1, and any other choice writes 0. The value goes into opacity
	 * in mode 6 or into the branch's lineCount otherwise, the same fields the item click set.
	 */
	public void showOnOffDialog(){
		ItemChoiceDialogBuilder builder = new ItemChoiceDialogBuilder(scriptActivity,
				"フェードのON/OFFを選んでください。",new String[]{"ON","OFF"});
		builder.setListener(new ItemChoiceDialogBuilder.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int selectedIndex) {
				scriptActivity.dirty = true;
				if (selectedIndex == 0) { //ON
					if(mode == 6){
						currentItem.opacity = 1;
					} else {
						currentItem.branches.get(subIndex).lineCount = 1;
					}
				} else {
					if(mode == 6){
						currentItem.opacity = 0;
					} else {
						currentItem.branches.get(subIndex).lineCount = 0;
					}
				}
				scriptActivity.scriptAdapter.notifyDataSetChanged();
			}
		});
		builder.create().show();
	}
}
