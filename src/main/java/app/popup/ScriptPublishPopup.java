/*
 * Shows a tag picker over the host activity: tags parsed from tagJson fill a TagListAdapter in a
 * popup added to the activity's root FrameLayout. What the confirm button does depends on the
 * host's exact class. From a SceneListActivity the chosen tag ids go to a new AuthorCommentPopup
 * with novelId and sceneId; from a NovelListActivity they become a JSON string for
 * NovelApi.searchNovels. Either path needs at least one selected tag and then closes the popup,
 * and tapping the backdrop also closes it.
 */
package app.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.c_2;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfirmDialog;
import app.list.adapter.TagListAdapter;
import app.novel.api.NovelApi;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.NovelListActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.data.Option;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScriptPublishPopup extends BalloonPopup {
    
	private List<Option> tags;
	private Activity hostActivity;

	public ScriptPublishPopup(final NovelHomeActivity activity, String tagJson, final int novelId, final int sceneId) {
		super(activity);
		this.hostActivity = activity;
		tags = new ArrayList<Option>();
		
		// Each tag_data entry becomes an Option of tag_id and name; on a JSONException the loop
		// stops and tags keeps only the entries read so far, so malformed input yields a shorter
		// or empty list rather than an error.
		try{
			JSONArray dataArray = new JSONObject(tagJson).getJSONArray("tag_data");

		   for(int i = 0; i < dataArray.length(); i++){					   

			   int tag_id = ((JSONObject)dataArray.get(i)).getInt("tag_id");
			   String tag_name = ((JSONObject)dataArray.get(i)).getString("name");

			   tags.add(new Option(tag_id, tag_name));
		   }
		}catch(JSONException e){}
		
		view = hostActivity.getLayoutInflater().inflate(R.layout.page_select_tag, null);
		view.setClickable(true);
		
		showMessage("作品のタグを選択してください。");
		
		((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);
		
		bitmap = BitmapUtils.loadBitmap(hostActivity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
		// Both sizes are kept because the confirm button's placement below is computed from them.
		int bgWidth = bitmap.getWidth(), bgHeight = bitmap.getHeight();
		((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(hostActivity.getResources(), bitmap));
		((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bgWidth, bgHeight));

		final TagListAdapter adapter = new TagListAdapter(hostActivity, tags);
		((ListView)view.findViewById(R.id.list_view)).setAdapter(adapter);

		c_2.e0(((ListView)view.findViewById(R.id.list_view)), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 
				(int)(5 * ResourceHolder.scaleFactor), (int)(140 * ResourceHolder.scaleFactor), (int)(5 * ResourceHolder.scaleFactor), (int)(100 * ResourceHolder.scaleFactor));

		// getClass is compared exactly, so a subclass of either activity matches neither branch
		// and publish_iv gets no image or handler.
		if(hostActivity.getClass() == SceneListActivity.class){
			final SceneListActivity sceneListActivity = (SceneListActivity)hostActivity;
			
			bitmap = BitmapUtils.loadBitmap(sceneListActivity.getApplicationContext(), "ScriptList/btn_publish.png");
			((ImageView)view.findViewById(R.id.publish_iv)).setImageBitmap(bitmap);			
			// With a 600x800 frame and a 200x80 button the arguments are (600 - 200) / 2 = 200 and
			// 800 - 80 - 20 = 700.
			c_2.c0((ImageView)view.findViewById(R.id.publish_iv), (bgWidth - bitmap.getWidth()) / 2, bgHeight - bitmap.getHeight() - 20);
			((ImageView)view.findViewById(R.id.publish_iv)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View clickedView) {

					List<Integer> selectedItemIds = new ArrayList<Integer>();
					// The ids are copied into a new list, so what is passed on is not the
					// adapter's selectedIds object.
					for(Integer id : adapter.selectedIds)
						selectedItemIds.add(id);

					if(selectedItemIds.size() > 0){							
						// AuthorCommentPopup is built only for its side effects, and the reference is
						// not kept.
						new AuthorCommentPopup(sceneListActivity, selectedItemIds, novelId, sceneId);
						close();
					}else{
						ConfirmDialog dialog = new ConfirmDialog(sceneListActivity, "ノベルのタグを選択してください");
						dialog.show();
					}					
				}
			});
		}else if(hostActivity.getClass() == NovelListActivity.class){
			final NovelListActivity listActivity = (NovelListActivity)hostActivity;
			
			bitmap = BitmapUtils.loadBitmap(listActivity.getApplicationContext(), "Common/btn_kettei.png");
			((ImageView)view.findViewById(R.id.publish_iv)).setImageBitmap(bitmap);			
			c_2.c0((ImageView)view.findViewById(R.id.publish_iv), (bgWidth - bitmap.getWidth()) / 2, bgHeight - bitmap.getHeight() - 20);
			((ImageView)view.findViewById(R.id.publish_iv)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View clickedView) {

					List<Integer> selectedItemIds = new ArrayList<Integer>();
					for(Integer id : adapter.selectedIds)
						selectedItemIds.add(id);

					if(selectedItemIds.size() > 0){						
						// Ids are sent as one JSON array string, e.g. 3 and 7 become [3,7].
						JSONArray array = new JSONArray(selectedItemIds);
						String tags = array.toString();
							
						NovelApi api = new NovelApi(listActivity);
						api.searchNovels(100, tags, null, 0, 100);
						// The popup closes as soon as searchNovels returns.
						close();
					}else{
						ConfirmDialog dialog = new ConfirmDialog(listActivity, "ノベルのタグを選択してください");
						dialog.show();
					}					
				}
			});
		}
		
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Removing its own listener first means a second tap cannot call close again.
				v.setOnClickListener(null);
				
				close();
			}
		});
		
		((FrameLayout)hostActivity.findViewById(R.id.root)).addView(view);
		
	    ((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.popup));
		// Animations start only after the view is attached: the frame plays popup while the whole
		// view fades in.
		view.startAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.fadein));
	}
}
