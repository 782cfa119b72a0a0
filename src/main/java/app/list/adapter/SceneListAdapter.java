/*
 * Binds each scene of a novel to a list row and wires the row's buttons to editing, deleting, test
 * play, copying and epilogue editing. getView reuses rows through ViewHolder and clears what the
 * previous scene left. It then parses the scene's script JSON to list the scenes it branches to by
 * name and to mark rows that end the novel. Much of the state lives on the owning
 * SceneListActivity: the open novel, scene and material names, the selection count that gates edit
 * and delete, and the used-material map that copy and delete keep in step.
 */
package app.list.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.novel.db.NovelDao;
import app.novel.db.NovelExporter;
import app.novel.db.SceneDbWriter;
import app.popup.BgmPickerPopup;

import common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.PlayAndengineActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneListAdapter extends ArrayAdapter<NovelScene> {

    /**
     * Caches the five button views of a row; it is stored as the row's tag, so a reused row skips
     * findViewById for them.
     */
    public class ViewHolder {
	    ImageView playButton, editButton, deleteButton, copyButton, epilogueButton;
    }
    
	private LayoutInflater inflater;
	/**
	 * Holds the row being bound by the current getView call; each call overwrites it, so it only
	 * means something during that call.
	 */
	private View itemView;
	/**
	 * Scratch slot for the bitmap most recently taken from BitmapCache; each image assignment
	 * below reloads it first.
	 */
	private Bitmap bitmap = null;
	/**
	 * The same list handed to ArrayAdapter, so getItem, remove and the copy callback's add all act
	 * on it.
	 */
	public List<NovelScene> scenes;
	private Context context;
	SceneListActivity activity;
	
	public SceneListAdapter(Context context, List<NovelScene> objects) {
    	super(context, 0, objects);

    this.context = context;
    scenes = objects;
    // The context must be a SceneListActivity; any other context fails this cast with a
    // ClassCastException.
    activity = (SceneListActivity) context;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Builds the row for position in a fixed order: reuse or inflate, reset recycled state, title,
	 * branch list from the script, then buttons. A null item skips all binding and returns the row
	 * as it was.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup tempParent) {
		final ViewHolder holder;
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// buttons are looked up once; otherwise the holder comes from the tag.
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.listview_scene_list, null);
			holder = new ViewHolder();
			holder.editButton = (ImageView)itemView.findViewById(R.id.edit_iv);		
			holder.playButton = (ImageView)itemView.findViewById(R.id.play_iv);
			holder.deleteButton = (ImageView)itemView.findViewById(R.id.delete_iv);
			holder.copyButton = (ImageView)itemView.findViewById(R.id.copy_iv);
			holder.epilogueButton = (ImageView)itemView.findViewById(R.id.edit_epilogue_iv);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		final NovelScene singleScene = this.getItem(position);
		if (singleScene != null) {
			// replaceAll takes a regex, so this pattern matches a single backslash and every
			// backslash in this scene's epilogue text is removed.
			if(singleScene.sceneId == 37) {
				singleScene.epilogueText = singleScene.epilogueText.replaceAll("\\\\", "");
			}
			((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).removeAllViews(); //前の項目が持っているマスターシーン判定を削除
			((ImageView)itemView.findViewById(R.id.icon_start_iv)).setVisibility(View.GONE);
			((ImageView)itemView.findViewById(R.id.icon_end_iv)).setVisibility(View.GONE);
			if(position == 0) { //先頭行
				// Only the first row shows the start icon.
				bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("ScriptList/icon_start.png");
				((ImageView)itemView.findViewById(R.id.icon_start_iv)).setImageBitmap(bitmap);
				// All sizes are design pixels times ResourceHolder.scaleFactor, cut to int: at a
				// factor of 1.5 the top margin of 15 becomes 22.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 21.0f);
				params.setMargins(0, (int)(15 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), 0);
				((ImageView)itemView.findViewById(R.id.icon_start_iv)).setLayoutParams(params);
				((ImageView)itemView.findViewById(R.id.icon_start_iv)).setVisibility(View.VISIBLE);
			}
			
			//シーン基本情報
			bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("Common/bg_cell_1.png");
			((LinearLayout)itemView.findViewById(R.id.scene_list_ll)).setBackgroundDrawable(new BitmapDrawable(bitmap));
			// The title cell is 640 by 70 design pixels, so at a factor of 0.5 it is 320 by 35.
			FrameLayout.LayoutParams frltScene = new FrameLayout.LayoutParams((int)(640*ResourceHolder.scaleFactor), (int)(70*ResourceHolder.scaleFactor));
			((TextView)itemView.findViewById(R.id.scene_title_tv)).setLayoutParams(frltScene);
			((TextView)itemView.findViewById(R.id.scene_title_tv)).setPadding( (int)(20*ResourceHolder.scaleFactor),  (int)(0*ResourceHolder.scaleFactor), (int)(20*ResourceHolder.scaleFactor), (int)(0*ResourceHolder.scaleFactor));
			((TextView)itemView.findViewById(R.id.scene_title_tv)).setText(singleScene.title);
			((TextView)itemView.findViewById(R.id.scene_title_tv)).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 26 * ResourceHolder.scaleFactor);
			
			//派生シーン情報
			bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("ScriptList/icon_next_scene.png");
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.setMargins((int)(5 * ResourceHolder.scaleFactor), (int)(-3 * ResourceHolder.scaleFactor), 0, 0);
			((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).setLayoutParams(params2);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.setMargins((int)(20 * ResourceHolder.scaleFactor), 0, 0, (int)(10 * ResourceHolder.scaleFactor));
			((ImageView)itemView.findViewById(R.id.icon_next_scene_iv)).setLayoutParams(params3);
			((ImageView)itemView.findViewById(R.id.icon_next_scene_iv)).setImageBitmap(bitmap);
			
			//Json読み込み
			try {
				NovelScene currentScene = (NovelScene) this.getItem(position);
				// script is a JSON array of "type::payload" strings. A parse or number error
				// jumps to the catch, which stops filling this row's branch list; the buttons
				// below are still bound.
				JSONArray rawSceneList = new JSONArray(((NovelScene) this.getItem(position)).script);
				
				// One dialog is built per bound row. It is shown only from the ED-track labels
				// below, when activity.materialGroups is empty, and its confirm button calls
				// openOsozaiPage.
				final ConfirmDialog confirm  = new ConfirmDialog(activity, activity.getString(R.string.app_material_has_not_yet_title), true, activity.getString(R.string.app_material_has_not_yet));
				confirm.setCallback(new ConfirmDialog.ConfirmCallback() {
					@Override
					public void onConfirm() {
						activity.openOsozaiPage();
					}
				});
				confirm.setButtonTexts("ジャス庫へ行く", "OK");
				// sceneCount counts branch entries of the four known types, not branch targets;
				// endFlag turns true as soon as any target is 0.
				int sceneCount = 0;	// シーン数
				boolean endFlag = false;	// 終端判定(ルートが切れている)
				for (int i = 0; i < rawSceneList.length(); i++) {
					// The limit of 2 keeps any later :: inside the payload. An entry without ::
					// has no sceneInfo[1], so the known types then throw into the catch.
					String[] sceneInfo = rawSceneList.getString(i).split("::", 2);
					if(sceneInfo[0].equals("sc")) { //単体シーン
						// The first field before "z*z*z" is the next scene id. "0" (no next scene)
						// makes the scene an ending, as a choice with target 0 does.
						String[] nextSceneInfo2 = sceneInfo[1].split("z\\*z\\*z");
						// Counted before the target is checked, so an sc entry with target 0 still
						// makes sceneCount nonzero and the row takes the endFlag branch below.
						++sceneCount;
						TextView scene = new TextView(context);
				        if(nextSceneInfo2[0].equals("0")) { // 次にシーンがない
							endFlag = true;
						}
						else {
							// Example: sc::12z*z*z... gives 12, and the label is
							// activity.sceneNames looked up with 12. A non-numeric field throws
							// NumberFormatException into the catch.
							int tempScene = Integer.parseInt(nextSceneInfo2[0]);
							scene.setText(activity.sceneNames.get(tempScene));
							scene.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
							((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene);
						}
					}
					else if(sceneInfo[0].equals("select")) { //選択肢
						++sceneCount;
						String[] nextSceneInfo2;
						// With z*z*z present, each segment but the last names its target after its
						// last comma: Q,Go,5z*z*zrest gives the single target 5.
						if(sceneInfo[1].contains("z*z*z")) {
							nextSceneInfo2 =  sceneInfo[1].split("z\\*z\\*z");
							for(int l = 0; l < nextSceneInfo2.length - 1; ++l) { // 最後の要素には路線変更情報がないので除外
								TextView scene = new TextView(context);
						        if(nextSceneInfo2[l].substring(nextSceneInfo2[l].lastIndexOf(",")+1).equals("0")) { // 次にシーンがない
									endFlag = true;
								}
								else {
									int tempScene = Integer.parseInt(nextSceneInfo2[l].substring(nextSceneInfo2[l].lastIndexOf(",")+1));
									scene.setText(activity.sceneNames.get(tempScene));
									scene.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
									((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene);
								}
							}
						}
						else {
							// Without z*z*z the payload is a head field followed by label,target
							// pairs. Q,Left,3,Right,0 yields (Left,3) and (Right,0), so 3 is
							// listed and 0 sets endFlag; a trailing unpaired field is dropped by
							// the division by 2.
							String[] nextSceneInfo =  sceneInfo[1].split(",", 2);
							nextSceneInfo = nextSceneInfo[1].split(",");
							for(int l = 0; l < nextSceneInfo.length / 2; ++l) {
								TextView scene = new TextView(context);
						        if(nextSceneInfo[l * 2 + 1].equals("0")) { // 次にシーンがない
									endFlag = true;
								}
								else {
									int tempScene = Integer.parseInt(nextSceneInfo[(l * 2) + 1]);
									scene.setText(activity.sceneNames.get(tempScene));
									scene.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
									((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene);
								}
							}
							
						}
					}
					
					else if(sceneInfo[0].equals("select_w_pc")) { //選択肢
						++sceneCount;
						
						String[] nextSceneInfo2;
						
						// Targets are read as in the z*z*z form of select; a payload with no z*z*z
						// splits to one segment and lists nothing.
						nextSceneInfo2 = sceneInfo[1].split("z\\*z\\*z");

						for(int l = 0; l < nextSceneInfo2.length - 1; ++l) { // 最後の要素には路線変更情報がないので除外							
							TextView scene = new TextView(context);
					        if(nextSceneInfo2[l].substring(nextSceneInfo2[l].lastIndexOf(",")+1).equals("0")) { // 次にシーンがない
								endFlag = true;
							}
							else {
								int tempSceneId = Integer.parseInt(nextSceneInfo2[l].substring(nextSceneInfo2[l].lastIndexOf(",")+1) );
								scene.setText(activity.sceneNames.get(tempSceneId));
								scene.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
								((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene);
							}
						}
					}
					else if(sceneInfo[0].equals("param_select")) { //選択肢(動的パラメータ処理用)
						++sceneCount;
						// Same target rule as select_w_pc.
						String[] nextSceneInfo2 = sceneInfo[1].split("z\\*z\\*z");
						for(int l = 0; l < nextSceneInfo2.length - 1; ++l) { // 最後の要素には路線変更情報がないので除外
							TextView scene = new TextView(context);
					        if(nextSceneInfo2[l].substring(nextSceneInfo2[l].lastIndexOf(",")+1).equals("0")) { // 次にシーンがない
								endFlag = true;
							}
							else {
								int tempSceneId = Integer.parseInt(nextSceneInfo2[l].substring(nextSceneInfo2[l].lastIndexOf(",") + 1));
								scene.setText(activity.sceneNames.get(tempSceneId));
								scene.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
								((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene);
							}
						}
					}
					
				}

				// With no branch entry at all the scene ends the novel. The end icon shows, and
				// the branch list holds the ED-track label and the epilogue flag instead of scene
				// names.
				if(sceneCount == 0) {	//終端
					bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("ScriptList/icon_end.png");
					((ImageView)itemView.findViewById(R.id.icon_end_iv)).setImageBitmap(bitmap);
					LinearLayout.LayoutParams paramsImgEnd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 21.0f);
					paramsImgEnd.setMargins(0, (int)(15 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), 0);
					((ImageView)itemView.findViewById(R.id.icon_end_iv)).setLayoutParams(paramsImgEnd);
					((ImageView)itemView.findViewById(R.id.icon_end_iv)).setVisibility(View.VISIBLE);

					TextView scene = new TextView(context);
					// The track name is looked up by the scene's epilogueType. In a novel of type
					// 2 a missing name shows as UnTitled; otherwise a missing name shows the none
					// text.
					String materialName = activity.materialNames.get(((NovelScene) this.getItem(position)).epilogueType);
					NovelDao nd = new NovelDao(activity);
	    			if( nd.getNovelType(activity.editingNovel.userNovelId) == 2 && materialName == null){
	    				materialName = "UnTitled";
	    			}
					scene.setText("なし (ノベル終端) - ED曲 : " + ((materialName == null) ? "なし" : materialName));
					scene.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
					// Tapping the ED-track label shows the dialog when the activity has no
					// material groups; otherwise it creates BgmPickerPopup for this row's
					// position.
					scene.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							switch (action) {
								case MotionEvent.ACTION_DOWN:
									return true;
								case MotionEvent.ACTION_UP :
									if(activity.materialGroups.isEmpty()) confirm.show();
									else new BgmPickerPopup(activity, position);
									break;
							}
							return false;
						}
					});
					TextView scene2 = new TextView(context);
					scene2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
					// An empty epilogueText picks the none label; any other text picks the present
					// label.
					if(((NovelScene) this.getItem(position)).epilogueText.equals("")) scene2.setText("エピローグ：なし");
					else scene2.setText("エピローグ：あり");
					
					((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene);
					((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene2);
				}
				else if(endFlag) { //分岐先にノベル終端を含む
					bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("ScriptList/icon_end.png");
					((ImageView)itemView.findViewById(R.id.icon_end_iv)).setImageBitmap(bitmap);
					LinearLayout.LayoutParams paramsImgEnd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 21.0f);
					paramsImgEnd.setMargins(0, (int)(15 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), 0);
					((ImageView)itemView.findViewById(R.id.icon_end_iv)).setLayoutParams(paramsImgEnd);
					((ImageView)itemView.findViewById(R.id.icon_end_iv)).setVisibility(View.VISIBLE);

					TextView scene = new TextView(context);
					String materialName = activity.materialNames.get(((NovelScene) this.getItem(position)).epilogueType);
	    			NovelDao nd = new NovelDao(activity);
	        		// Unlike the no-branch case, an empty name also becomes UnTitled here.
	        		if( nd.getNovelType(activity.editingNovel.userNovelId) == 2 && (materialName == null || materialName.isEmpty())){
	        			materialName = "UnTitled";
	        		}
					scene.setText("ノベル終端" + " - ED曲 : " + ( (materialName == null) ? "なし" : materialName ));
					scene.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
					scene.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							switch (action) {
								case MotionEvent.ACTION_DOWN:
									return true;
								case MotionEvent.ACTION_UP :
									if(activity.materialGroups.isEmpty()) confirm.show();
									else new BgmPickerPopup(activity, position);
									break;
							}
							return false;
						}
					});
					TextView scene2 = new TextView(context);
					scene2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);
					if(((NovelScene) this.getItem(position)).epilogueText.equals("")) scene2.setText("エピローグ：なし");
					else scene2.setText("エピローグ：あり");
					
					((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene);
					((LinearLayout)itemView.findViewById(R.id.branch_list_ll)).addView(scene2);
				}
			}
			catch(Exception e){
			}

			//Button Onclick
			LinearLayout.LayoutParams buttonslp = new LinearLayout.LayoutParams((int)(640 * ResourceHolder.scaleFactor), (int)(84 * ResourceHolder.scaleFactor));
			((LinearLayout)itemView.findViewById(R.id.btns_ll)).setLayoutParams(buttonslp);
	
			/*全ボタン縦位置統一*/
			androidx.core.app.c_2.h0(holder.editButton, (int)(20 * ResourceHolder.scaleFactor), (int)(10 * ResourceHolder.scaleFactor));		
			androidx.core.app.c_2.h0(holder.deleteButton, (int)(27 * ResourceHolder.scaleFactor), (int)(10 * ResourceHolder.scaleFactor));
			androidx.core.app.c_2.h0(holder.playButton, (int)(27 * ResourceHolder.scaleFactor), (int)(10 * ResourceHolder.scaleFactor));
			androidx.core.app.c_2.j0(holder.copyButton, -2, -2, (int)(20 * ResourceHolder.scaleFactor), (int)(10 * ResourceHolder.scaleFactor), 0, (int)(10 * ResourceHolder.scaleFactor));
			androidx.core.app.c_2.j0(holder.epilogueButton, -2, -2, (int)(20 * ResourceHolder.scaleFactor), (int)(10 * ResourceHolder.scaleFactor), 0, (int)(10 * ResourceHolder.scaleFactor));
			
			//パーツ画像読み込み処理
			bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("NovelList/btn_edit.png");
			holder.editButton.setImageBitmap(bitmap);
			bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("NovelList/btn_delete.png");
			holder.deleteButton.setImageBitmap(bitmap);
			bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("ScriptCreate/Create/btn_sc_script_play.png");
			holder.playButton.setImageBitmap(bitmap);
			bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("ScriptList/btn_scene_copy.png");
			holder.copyButton.setImageBitmap(bitmap);
			bitmap = jp.co.draredex.novelchan.util.BitmapCache.getBitmap("ScriptList/btn_epilogue.png");
			holder.epilogueButton.setImageBitmap(bitmap);
					
			/* シーン編集 */
			holder.editButton.setTag(new Integer(position));
			holder.editButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Edit and delete react only while activity.selectedCount is 0; otherwise
					// false is returned and the touch is not consumed.
					if(activity.selectedCount==0) {
						int action = event.getAction();
						switch(action) {
							case MotionEvent.ACTION_DOWN:
								return true;
							case MotionEvent.ACTION_UP:
								Intent intent = new Intent(activity, ScriptListActivity.class);
								// putExtra with these objects requires their types to be
								// Serializable or Parcelable.
								intent.putExtra("nowEditNovel", activity.editingNovel);
								intent.putExtra("nowEditScene", singleScene);
                                intent.putExtra("transType", 2);
								activity.startActivity(intent);
								return true;
						}
					}
					return false;
				}
			});
			
			final ViewHolder holderRef = holder;
			
			/* シーン削除 */
			holder.deleteButton.setTag(new Integer(position));
			holder.deleteButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(activity.selectedCount==0) {
						int action = event.getAction();
						switch(action) {
							case MotionEvent.ACTION_DOWN:
								return true;
							case MotionEvent.ACTION_UP:
								{
								for (NovelScene scene : scenes) {
									String json = scene.script;
								}
								// A novel must keep at least one scene, so with a single scene
								// left only a message dialog is shown.
								if (SceneListAdapter.this.scenes.size() > 1) {
									final AlertDialog dialog = new ConfirmDialog(activity, "シーンを削除します。", true, null);
									dialog.setMessage("シーンを削除すると削除シーンに遷移するシーン全てに影響が出ます。\nよろしいですか？");
									ConfirmDialog cd = (ConfirmDialog) dialog;
									cd.setCallback (new ConfirmDialog.ConfirmCallback() {
										@Override
										public void onConfirm() {
												final Integer itemIndex = (Integer) holderRef.deleteButton.getTag();
												final NovelScene editingScene = (NovelScene) SceneListAdapter.this.getItem(itemIndex);
												// remove changes scenes as well, so the loop below
												// sees only the remaining scenes.
												SceneListAdapter.this.remove(editingScene);

												SceneDbWriter sceneDao = new SceneDbWriter(SceneListAdapter.this.activity);
												// 削除したシーンへの遷移先をノベル終端(0)に置き換える
												List<NovelScene> moList = SceneListAdapter.this.scenes;
												String deletedSceneId = String.valueOf(editingScene.sceneId);
												// Each remaining scene's script is rebuilt entry by
												// entry. A JSONException leaves newJson as the old
												// script, which finally writes back unchanged.
												for (int i = 0; i < moList.size(); i++) {
													String newJson = moList.get(i).script;
													try {
														JSONArray rawList = new JSONArray(moList.get(i).script);
														ArrayList<String> newList = new ArrayList<String>();
														for (int j = 0; j < rawList.length(); j++) {
															String[] info = rawList.getString(j).split("::", 2);
															if (info[0].equals("sc")) {
																// A matching sc entry is replaced as a whole by
																// sc::0z*z*z0, which drops the rest of its payload.
																if (info[1].split("z*z*z", 2)[0].equals(deletedSceneId)) {
																	newList.add("sc::0z*z*z0");
																} else {
																	newList.add(rawList.getString(j));
																}
															} else if (info[0].equals("select")) {
																// The head field is kept. In the branch list, even
																// indices are labels copied as is and odd indices
																// are targets. Example, head Q, branches
																// Left,7,Right,3, deleted id 7:
																// select::Q,Left,0z*z*z0,Right,3.
																String[] head = info[1].split(",", 2);
																String[] branches = head[1].split(",");
																StringBuilder sb = new StringBuilder();
																sb.append("select::");
																sb.append(head[0]);
																for (int k = 0; k < branches.length; k++) {
																	if ((k + 1) % 2 != 0) {
																		sb.append(",");
																		sb.append(branches[k]);
																	} else if (branches[k].split("z*z*z")[0].equals(deletedSceneId)) {
																		sb.append(",0z*z*z0");
																	} else {
																		sb.append(",");
																		sb.append(branches[k]);
																	}
																}
																newList.add(sb.toString());
															} else if (info[0].equals("select_w_pc")) {
																// Layout: a head before the first **, then choices
																// split by **, each a target part, ++, and the rest.
																// The id is the text after the target part's first
																// comma, up to z*z*z. A matching choice keeps the
																// text before that comma, takes ,0z*z*z0 and loses
																// the rest of its target part.
																String[] head = info[1].split("\\*\\*", 2);
																String[] choices = head[1].split("\\*\\*");
																StringBuilder sb = new StringBuilder();
																sb.append("select_w_pc::");
																sb.append(head[0]);
																for (int k = 0; k < choices.length; k++) {
																	String[] choice = choices[k].split("\\+\\+", 2);
																	String[] target = choice[0].split(",", 2);
																	String[] targetInfo = target[1].split("z*z*z", 2);
																	sb.append("**");
																	if (targetInfo[0].equals(deletedSceneId)) {
																		sb.append(target[0]);
																		sb.append(",0z*z*z0");
																	} else {
																		sb.append(choice[0]);
																	}
																	sb.append("++");
																	sb.append(choice[1]);
																}
																newList.add(sb.toString());
															} else if (info[0].equals("param_select")) {
																// Same choice layout without a head. ** goes only
																// between choices, and ++ with its rest is kept only
																// when the choice has one.
																String[] choices = info[1].split("\\*\\*");
																StringBuilder sb = new StringBuilder();
																sb.append("param_select::");
																for (int k = 0; k < choices.length; k++) {
																	String[] choice = choices[k].split("\\+\\+", 2);
																	String[] target = choice[0].split(",", 2);
																	String[] targetInfo = target[1].split("z\\*z\\*z", 2);
																	if (!sb.toString().equals("param_select::")) {
																		sb.append("**");
																	}
																	if (!targetInfo[0].equals(deletedSceneId)) {
																		sb.append(choice[0]);
																	} else {
																		sb.append(target[0]);
																		sb.append(",0z*z*z0");
																	}
																	if (choice.length != 1) {
																		sb.append("++");
																		sb.append(choice[1]);
																	}
																}
																newList.add(sb.toString());
															} else {
																newList.add(rawList.getString(j));
															}
														}
														newJson = new JSONArray(newList).toString();
													} catch (JSONException e) {
													} finally {
														moList.get(i).script = newJson;
													}
												}
												// The rewritten scripts of all remaining scenes are
												// saved before the deleted scene itself is removed
												// from storage.
												new SceneDbWriter(SceneListAdapter.this.activity).replaceScenes(SceneListAdapter.this.activity.editingNovel, moList);
												for (NovelScene scene : SceneListAdapter.this.scenes) {
													String json = scene.script;
												}
												sceneDao.deleteScene(SceneListAdapter.this.activity.editingNovel, editingScene.sceneId);
												
												//シーン数
												TextView sceneCount = (TextView) SceneListAdapter.this.activity.findViewById(R.id.total_scene_count_tv);
												sceneCount.setText(StringUtils.newBuilder("総シーン数：").append(SceneListAdapter.this.scenes.size()).toString());

												// usedMaterialMap is keyed by user novel id, then by
												// scene id. The deleted scene's entry is dropped and
												// the map is saved again.
												if(SceneListAdapter.this.activity.usedMaterialMap.containsKey(SceneListAdapter.this.activity.editingNovel.userNovelId)) {
													SceneListAdapter.this.activity.usedMaterialMap.get(SceneListAdapter.this.activity.editingNovel.userNovelId).remove(Integer.valueOf(editingScene.sceneId));
													SceneListAdapter.this.activity.saveObject(SceneListAdapter.this.activity.usedMaterialMap, "createNovelUsedMaterialList");
												}
												
										}
									});
									dialog.show();
								}else {
									final AlertDialog dialog1 = new ConfirmDialog(activity, "");
									dialog1.setMessage("ノベルには１つ以上のシーンが必要なため、\nシーンを削除できません。");
									dialog1.show();
								}
								break;
								}
						}
					}
					return false;
				}
			});

			/* シーンテスト再生 */
			holder.playButton.setTag(new Integer(position));
			// Test play is not gated by selectedCount. The whole novel is exported, and
			// PlayAndengineActivity starts at this row's scene id, passed as a string, with the
			// activity's flagParams as text.
			holder.playButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch(action) {
					case MotionEvent.ACTION_DOWN:
						return true;
					case MotionEvent.ACTION_UP:
						NovelExporter exporter = new NovelExporter(activity);
						Map<String, Object> data = null;
						try {
							data = exporter.exportNovel(activity.editingNovel.userNovelId);
						} catch (JSONException e1) {
						}
						Map<String, JSONObject> params = new HashMap<String, JSONObject>();
						params.put("novel_data", new JSONObject(data));
						final Intent tmpShowIntent = new Intent(activity, PlayAndengineActivity.class);
						tmpShowIntent.putExtra("playType", 2);
						tmpShowIntent.putExtra("userNovelId", activity.editingNovel.userNovelId);
						tmpShowIntent.putExtra("startSceneId", String.valueOf(singleScene.sceneId));
						tmpShowIntent.putExtra("testDefaultParams", activity.flagParams.toString());
						System.out.println(activity.flagParams.toString());
						
						activity.startActivity(tmpShowIntent);
						break;
					}
					return false;
				}
			});

			holder.copyButton.setTag(new Integer(position));
			// Each bind makes a new listener that holds this call's position, so copying uses the
			// scene the row shows now.
			holder.copyButton.setOnTouchListener(new CopySceneTouchListener(this,position));

			holder.epilogueButton.setTag(new Integer(position));
			// The epilogue button hands the bound position to the activity's editor and consumes
			// ACTION_UP.
			holder.epilogueButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch(action) {
					case MotionEvent.ACTION_DOWN:
						return true;
					case MotionEvent.ACTION_UP:
						activity.editEpilogueText(position);
						return true;
					}
					return false;
				}
			});
		}
		
		return itemView;
	}
}
