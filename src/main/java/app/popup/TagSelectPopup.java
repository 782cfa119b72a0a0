/*
 * Builds a tag selection screen as a RelativeLayout that inflates its layout into itself and
 * removes nothing on its own; both outcomes go to a TagSelectListener. Tags parsed from tagJson
 * fill a TagListAdapter that can start with the caller's selected ids. The list sits beside a
 * speech balloon and a randomly chosen character image. The confirm button passes the selected ids
 * to onTagsSelected, and a tap on the backdrop calls onClose.
 */
package app.popup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.dialog.ConfirmDialog;
import app.list.adapter.TagListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.NovelListActivity;
import jp.co.draredex.novelchan.data.Option;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSelectPopup extends RelativeLayout {

	private List<Option> tags;
	/**
	 * Stored from the constructor, though the click handlers capture the parameter of the same
	 * name; both point to one object.
	 */
	private TagSelectListener listener;

	public TagSelectPopup(final NovelHomeActivity activity, String tagJson, List<Integer> selectedTagIds, final TagSelectListener listener) {
		super(activity);
		
		LayoutInflater.from(getContext()).inflate(R.layout.page_select_search_tag, this, true);

		tags = new ArrayList<Option>();
		this.listener = listener;

		// On a JSONException the loop stops and tags keeps what was read so far, so bad input
		// gives a shorter or empty list.
		try{
			JSONArray dataArray = new JSONObject(tagJson).getJSONArray("tag_data");

		   for(int i = 0; i < dataArray.length(); i++){					   

			   int tag_id = ((JSONObject)dataArray.get(i)).getInt("tag_id");
			   String tag_name = ((JSONObject)dataArray.get(i)).getString("name");

			   tags.add(new Option(tag_id, tag_name));
		   }
		}catch(JSONException e){}
		
		int balloonWidth = BitmapUtils.getBitmapWidth(getContext(), "Common/Balloon.png");
		int balloonHeight = BitmapUtils.getBitmapHeight(getContext(), "Common/Balloon.png");
		int characterWidth = BitmapUtils.getBitmapWidth(getContext(), "Images/c/p_1.png");
		int characterHeight = BitmapUtils.getBitmapHeight(getContext(), "Images/c/p_1.png");
		
		c_2.d0(findViewById(R.id.balloon_iv), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int)(20 * ResourceHolder.scaleFactor), (int)(110 * ResourceHolder.scaleFactor));
		Bitmap bitmap = BitmapUtils.loadBitmap(getContext(), "Common/Balloon.png");
		((ImageView) findViewById(R.id.balloon_iv)).setImageBitmap(bitmap);
		
		TextView message = (TextView) findViewById(R.id.message_tv);
		// The last argument subtracts the scaled balloon height plus 100 from the view width, e.g.
		// viewWidth 960, balloonHeight 200 and factor 1.5 give 960 - 300 * 1.5 = 510.
		c_2.e0((TextView) findViewById(R.id.message_tv), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 
				(int)(50 * ResourceHolder.scaleFactor), (int)(120 * ResourceHolder.scaleFactor), (int)(200 * ResourceHolder.scaleFactor), (int)(ResourceHolder.viewWidth - (100 + balloonHeight) * ResourceHolder.scaleFactor));
		message.setText("作品のタグを選択してください。");
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

		// The third argument counts back from 640: characterWidth 200 at factor 1.5 gives (640 -
		// 200 - 10) * 1.5 = 645.
		c_2.d0(findViewById(R.id.novelchan1_iv), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int) ((640 - characterWidth - 10) * ResourceHolder.scaleFactor), (int)(70 * ResourceHolder.scaleFactor));
		Random rnd = new Random();
		// r is 0 to 5, picking p_2 to p_7 in order; p_1 above only supplies sizes.
		int r = rnd.nextInt(6);
		if(r == 0)
			bitmap = BitmapUtils.loadBitmap(getContext(), "Images/c/p_2.png");
		else if(r == 1)
			bitmap = BitmapUtils.loadBitmap(getContext(), "Images/c/p_3.png");
		else if(r == 2)
			bitmap = BitmapUtils.loadBitmap(getContext(), "Images/c/p_4.png");
		else if(r == 3)
			bitmap = BitmapUtils.loadBitmap(getContext(), "Images/c/p_5.png");
		else if(r == 4)
			bitmap = BitmapUtils.loadBitmap(getContext(), "Images/c/p_6.png");
		else if(r == 5)
			bitmap = BitmapUtils.loadBitmap(getContext(), "Images/c/p_7.png");
		else if(r == 6)
			bitmap = BitmapUtils.loadBitmap(getContext(), "Images/c/p_8.png");
		
		((ImageView)findViewById(R.id.novelchan1_iv)).setImageBitmap(bitmap);
		bitmap = BitmapUtils.loadBitmap(getContext(), "ScriptCreate/Create/bg_sc_create.png");
		int bgWidth = bitmap.getWidth(), bgHeight = bitmap.getHeight();
		findViewById(R.id.what_frame).setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
		findViewById(R.id.what_frame).setLayoutParams(new LinearLayout.LayoutParams(bgWidth, bgHeight));


		final TagListAdapter adapter = new TagListAdapter(getContext(), tags);
		// Assigned by reference, so the adapter and the caller share one list object; a null or
		// empty list leaves the adapter's own selectedIds in place.
		if(selectedTagIds != null && selectedTagIds.size() > 0)
			adapter.selectedIds = selectedTagIds;
		((ListView)findViewById(R.id.list_view)).setAdapter(adapter);

		c_2.e0(findViewById(R.id.list_view), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 
				(int)(5 * ResourceHolder.scaleFactor), (int)(40 * ResourceHolder.scaleFactor), (int)(5 * ResourceHolder.scaleFactor), (int)(100 * ResourceHolder.scaleFactor));

		// activity must be a NovelListActivity at runtime, or this cast throws ClassCastException
		// before the confirm button is set up.
		final NovelListActivity listActivity = (NovelListActivity)activity;
		bitmap = BitmapUtils.loadBitmap(listActivity.getApplicationContext(), "Common/btn_kettei.png");
		((ImageView)findViewById(R.id.publish_iv)).setImageBitmap(bitmap);			
		c_2.c0((ImageView)findViewById(R.id.publish_iv), (bgWidth - bitmap.getWidth()) / 2, bgHeight - bitmap.getHeight() - 20);
		((ImageView)findViewById(R.id.publish_iv)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View clickedView) {

				// Copied into a fresh list so the listener gets its own list rather than the
				// adapter's selectedIds object.
				List<Integer> selectedItemIds = new ArrayList<Integer>();
				for(Integer id : adapter.selectedIds)
					selectedItemIds.add(id);

				// With a selection the ids are only reported, and nothing happens if listener is
				// null; with none, a notice asks for a tag.
				if(selectedItemIds.size() > 0){
					if(listener != null){
						listener.onTagsSelected(selectedItemIds);
					}
				}else{
					ConfirmDialog dialog = new ConfirmDialog(listActivity, "ノベルのタグを選択してください");
					dialog.show();
				}
			}
		});

		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The backdrop clears its own listener first, so further taps on it do not call
				// onClose again.
				v.setOnClickListener(null);

				if(listener != null)
					listener.onClose();
			}
		});		
	}
	
	/**
	 * Callbacks for the two outcomes; onTagsSelected always receives a non-empty list.
	 */
	public interface TagSelectListener{
		void onTagsSelected(List<Integer> selectedItemIds);
		void onClose();
	}
}
