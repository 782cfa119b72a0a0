/*
 * Popup that offers a list of thirty type-18 Effects and puts the tapped one into the script list
 * of a ScriptListActivity. It reuses the BalloonPopup message and closing flow. The list is drawn
 * on a background image sized to that bitmap, and a tap outside the framed list closes the popup.
 * An index of -1 appends the chosen Effect and scrolls to the end; any other index replaces the
 * entry at that position.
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

import app.list.adapter.SecondsAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class WaitTimePopup extends BalloonPopup {

	private ScriptListActivity scriptActivity;
	private List<Effect> items;

	public WaitTimePopup(final ScriptListActivity listActivity, final int index)
	{
		super(listActivity);
		scriptActivity = listActivity;
		items = new ArrayList<>();
		
		// Row values run from 0.1 to 3.0 in steps of 0.1 and are stored in startAlpha, so list
		// position p holds (p + 1) / 10: position 0 is 0.1 and position 29 is 3.0.
		Effect effectSimple = new Effect(18);
		effectSimple.startAlpha = 0.1f;
		items.add(effectSimple);
		Effect effectSimple2 = new Effect(18);
		effectSimple2.startAlpha = 0.2f;
		items.add(effectSimple2);
		Effect effectSimple3 = new Effect(18);
		effectSimple3.startAlpha = 0.3f;
		items.add(effectSimple3);
		Effect effectSimple4 = new Effect(18);
		effectSimple4.startAlpha = 0.4f;
		items.add(effectSimple4);
		Effect effectSimple5 = new Effect(18);
		effectSimple5.startAlpha = 0.5f;
		items.add(effectSimple5);
		Effect effectSimple6 = new Effect(18);
		effectSimple6.startAlpha = 0.6f;
		items.add(effectSimple6);
		Effect effectSimple7 = new Effect(18);
		effectSimple7.startAlpha = 0.7f;
		items.add(effectSimple7);
		Effect effectSimple8 = new Effect(18);
		effectSimple8.startAlpha = 0.8f;
		items.add(effectSimple8);
		Effect effectSimple9 = new Effect(18);
		effectSimple9.startAlpha = 0.9f;
		items.add(effectSimple9);
		// Values from 1.0 upward continue the same step. Each row is a separate Effect, so
		// changing one does not alter the others.
		Effect effectSimple10 = new Effect(18);
		effectSimple10.startAlpha = 1.0f;
		items.add(effectSimple10);
		Effect effectSimple11 = new Effect(18);
		effectSimple11.startAlpha = 1.1f;
		items.add(effectSimple11);
		Effect effectSimple12 = new Effect(18);
		effectSimple12.startAlpha = 1.2f;
		items.add(effectSimple12);
		Effect effectSimple13 = new Effect(18);
		effectSimple13.startAlpha = 1.3f;
		items.add(effectSimple13);
		Effect effectSimple14 = new Effect(18);
		effectSimple14.startAlpha = 1.4f;
		items.add(effectSimple14);
		Effect effectSimple15 = new Effect(18);
		effectSimple15.startAlpha = 1.5f;
		items.add(effectSimple15);
		Effect effectSimple16 = new Effect(18);
		effectSimple16.startAlpha = 1.6f;
		items.add(effectSimple16);
		Effect effectSimple17 = new Effect(18);
		effectSimple17.startAlpha = 1.7f;
		items.add(effectSimple17);
		Effect effectSimple18 = new Effect(18);
		effectSimple18.startAlpha = 1.8f;
		items.add(effectSimple18);
		Effect effectSimple19 = new Effect(18);
		effectSimple19.startAlpha = 1.9f;
		items.add(effectSimple19);
		Effect effectSimple20 = new Effect(18);
		effectSimple20.startAlpha = 2.0f;
		items.add(effectSimple20);
		Effect effectSimple21 = new Effect(18);
		effectSimple21.startAlpha = 2.1f;
		items.add(effectSimple21);
		Effect effectSimple22 = new Effect(18);
		effectSimple22.startAlpha = 2.2f;
		items.add(effectSimple22);
		Effect effectSimple23 = new Effect(18);
		effectSimple23.startAlpha = 2.3f;
		items.add(effectSimple23);
		Effect effectSimple24 = new Effect(18);
		effectSimple24.startAlpha = 2.4f;
		items.add(effectSimple24);
		Effect effectSimple25 = new Effect(18);
		effectSimple25.startAlpha = 2.5f;
		items.add(effectSimple25);
		Effect effectSimple26 = new Effect(18);
		effectSimple26.startAlpha = 2.6f;
		items.add(effectSimple26);
		Effect effectSimple27 = new Effect(18);
		effectSimple27.startAlpha = 2.7f;
		items.add(effectSimple27);
		Effect effectSimple28 = new Effect(18);
		effectSimple28.startAlpha = 2.8f;
		items.add(effectSimple28);
		Effect effectSimple29 = new Effect(18);
		effectSimple29.startAlpha = 2.9f;
		items.add(effectSimple29);
		Effect effectSimple30 = new Effect(18);
		effectSimple30.startAlpha = 3.0f;
		items.add(effectSimple30);

		// view must exist before showMessage runs, since showMessage looks up the balloon and text
		// views inside it.
		view = scriptActivity.getLayoutInflater().inflate(R.layout.page_default_listview, null);
		view.setClickable(true);
		showMessage("待機する時間を設定してください。");
		
		((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
		// The bitmap field is reused here, replacing the character image showMessage stored. The
		// frame takes this bitmap's pixel width and height as its size.
		bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
		BitmapDrawable back = new BitmapDrawable(scriptActivity.getResources(),bitmap);
		((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(back);
		((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams
				(bitmap.getWidth(),bitmap.getHeight()));
		
		// SecondsAdapter gets the thirty Effects. The list below is padded in scaled units, so at
		// scaleFactor 1.5 its top padding of 60 becomes 90 and the sides and bottom become 30.
		SecondsAdapter adapter = new SecondsAdapter(scriptActivity.getApplicationContext(), items);
		((ListView)view.findViewById(R.id.list_view)).setAdapter(adapter);
		((ListView)view.findViewById(R.id.list_view)).setPadding((int)(20*ResourceHolder.scaleFactor),(int)(60*ResourceHolder.scaleFactor),(int)(20*ResourceHolder.scaleFactor),(int)(20*ResourceHolder.scaleFactor));
		((ListView)view.findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Taps are ignored while the popup view has an animation set, so a tap during a
				// fade cannot add or replace an entry a second time.
				if(WaitTimePopup.this.view.getAnimation() != null) {
					return;
				}
				listActivity.dirty = true;
				Effect item = (Effect)(((ListView)WaitTimePopup.this.view.findViewById(R.id.list_view))
						.getItemAtPosition(position));
				// Appending resets the script list's adapter and selects position getCount() to
				// bring the new last row into view.
				if(index == -1){
					listActivity.scriptAdapter.add(item);
					((ListView)listActivity.findViewById(R.id.script_lv)).setAdapter(listActivity.scriptAdapter);
					((ListView)listActivity.findViewById(R.id.script_lv)).setSelection(listActivity.scriptAdapter.getCount());
				} else {
					// Replacing removes the old entry and inserts the new one at the same index;
					// with index 3 only that entry is swapped and the rest keep their positions.
					listActivity.scriptAdapter.remove(listActivity.scriptAdapter.getItem(index));
					listActivity.scriptAdapter.insert(item,index);
				}
				// close only starts the fade-out, and the popup is removed when that animation
				// ends.
				close();
			}});
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the listener before close means further taps on the background cannot
				// start the closing animation again.
				v.setOnClickListener(null);
				close();
			}
		});
		((FrameLayout)(scriptActivity.findViewById(R.id.root))).addView(view);
		((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(
				AnimationUtils.loadAnimation(listActivity, R.anim.popup));			
		// Opening mirrors close: the frame runs the popup animation while the whole view fades in.
		view.startAnimation(AnimationUtils.loadAnimation(listActivity, R.anim.fadein));		
	}
}
