/*
 * Builds the rows of the user's own novel list from a mixed list in which UserNovel entries are
 * novels and Integer entries mark section headers. getItemViewType turns each entry into one of
 * five row kinds, and getView switches on that kind to inflate a fresh layout, style it with
 * BitmapCache images and sizes scaled by ResourceHolder.scaleFactor, and attach click or touch
 * handlers. The handlers call back into the hosting UserNovelListActivity for its presenter,
 * nickname and saved-object helpers, so the adapter must be created with that activity as its
 * context. Deleting a novel removes it from the adapter only after the server call completes.
 */
package app.list.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Map;

import app.dialog.AppDialog;
import app.dialog.ConfirmDialog;
import app.novel.api.NovelApi;
import app.novel.db.NovelDao;
import app.novel.db.NovelExporter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.PlayAndengineActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.activity.UserNovelListActivity;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.util.BitmapCache;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONException;

public class NovelListAdapter extends ArrayAdapter<Object> {
	
	/**
	 * Same object as context, cast once so the row handlers can reach the activity's presenter,
	 * nickname, startActivity and saved-object helpers.
	 */
	private UserNovelListActivity activity;
	private Context context;
	private LayoutInflater inflater;
	private List<Object> items;
	/**
	 * Scratch holder reassigned by each getBitmap call in getView; it only holds the last image
	 * fetched.
	 */
	private Bitmap bitmap = null;
	
	/**
	 * Maps a novel id to a contest name; a published novel whose id is a key gets a contest
	 * banner.
	 */
	private Map<Integer,String> contestNames;
	/**
	 * Row kinds returned by getItemViewType. The section values 2 and 4 match the raw Integer
	 * markers stored in the list, while any other marker number is treated as the new-novel
	 * section.
	 */
	public static final int TYPE_PUBLISHED_NOVEL = 0;	//公開しているノベル
	public static final int TYPE_PRIVATE_NOVEL = 1;		//公開していないノベル
	public static final int TYPE_NOVEL_PUBLISH_OK_SECTION = 2;		//公開ノベルセクション
	public static final int TYPE_NOVEL_NEW_SECTION = 3;		//新しいノベルを作るセクション
	public static final int TYPE_NOVEL_PUBLISH_N_SECTION = 4;		//公開ノベルセクション（なし）
	
	public NovelListAdapter(Context c, List<Object> o, Map<Integer,String> contestNames) {
		super(c, 0, o);
		
		context = c;
		// Throws ClassCastException unless the context passed in is a UserNovelListActivity.
		activity = (UserNovelListActivity) c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read by getItemViewType to classify entries by position.
		this.items = o;
		this.contestNames = contestNames;
	}

	/**
	 * 指定されたポジションにあるデータの表示タイプを返す
	 */
	@Override
	public int getItemViewType(int position) {
		int listType;
		// A novel counts as published only when publishStatus is exactly 1; 0 or any other value
		// yields the private row with edit, delete and play buttons.
		if (items.get(position).getClass() == UserNovel.class) {
			if (((UserNovel)items.get(position)).publishStatus == 1) {
				listType = TYPE_PUBLISHED_NOVEL;
			}else {
				listType = TYPE_PRIVATE_NOVEL;
			}
		}else{
			// Non-novel entries must be Integer markers; the cast unboxes them, so any other
			// object type throws here. Example: marker 2 gives the published header, 4 the empty
			// published header, and 3 or any other number the new-novel section.
			int sectionType = (int) items.get(position);
			
			if (sectionType == 2) {
				listType = TYPE_NOVEL_PUBLISH_OK_SECTION;
			}
			else if(sectionType == 4){
				listType = TYPE_NOVEL_PUBLISH_N_SECTION;
			}
			else{
				listType = TYPE_NOVEL_NEW_SECTION;
			}
		}
		return listType;
	}
	
	/**
	 * 指定されたポジションにあるデータ群をもとにViewを作って返す
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each branch below replaces v with a newly built view, so convertView is never reused and
		// every call inflates or creates a view.
		View v = convertView;
		
		//レイアウトを決める
		int listType = getItemViewType(position);
		switch (listType) {
		case TYPE_PUBLISHED_NOVEL:
			UserNovel  novel = (UserNovel) getItem(position);

			v = inflater.inflate(R.layout.listview_user_novel_publish, parent, false);

			bitmap = BitmapCache.getBitmap("NovelList/bg_p_novel_cell.png");
			v.findViewById(R.id.novel_list_ll).setBackground(new BitmapDrawable(activity.getResources(), bitmap));

			//大会タイトルバナー
			if(contestNames.containsKey(novel.novelId)){
				v.findViewById(R.id.contest_ribbon_iv).setVisibility(View.VISIBLE);
				ImageView contestFl = (ImageView)v.findViewById(R.id.contest_ribbon_iv);
				Glide.with(context)
						.load(String.format("https://img.service.example/" + "contest/banner/%s.png", contestNames.get(novel.novelId)))
						.apply(new RequestOptions().override((int) ((float) 640 * ResourceHolder.scaleFactor), (int) ((float) 88 * ResourceHolder.scaleFactor)))
						.into(contestFl);
			}else{
				v.findViewById(R.id.contest_ribbon_iv).setVisibility(View.GONE);
			}

			//タイトル
			int titlePixelSize = 28;
			((TextView)v.findViewById(R.id.novel_title_tv)).setText(novel.novelTitle);
			((TextView)v.findViewById(R.id.novel_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * titlePixelSize);

			//バージョン
			TextView verTv = (TextView)v.findViewById(R.id.ver_tv);
			// Shared pixel size for the version label and all three counter labels in this row.
			int verPixelSize = 22;
			verTv.setText("バージョン："+novel.version);
			verTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
			
			//ダウンロード数
			ImageView dlIv = (ImageView) v.findViewById(R.id.dl_count_iv);
			bitmap = BitmapCache.getBitmap("Common/download_white.png");
			dlIv.setImageBitmap(bitmap);
			c_2.i0(dlIv, -2, -2, (int)(ResourceHolder.scaleFactor * 10), (int)(ResourceHolder.scaleFactor * 0));
			TextView dlCountTv = (TextView)v.findViewById(R.id.dl_count_tv);
			dlCountTv.setText("DL："+String.valueOf(novel.downloadCount));
			dlCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
			c_2.i0(dlCountTv, -2, -2, (int)(ResourceHolder.scaleFactor * 10), (int)(ResourceHolder.scaleFactor * 0));
			
			//評価
			int width = 0;
			int height = 0;
			ImageView rtIv = (ImageView) v.findViewById(R.id.rating_iv);
			bitmap = BitmapCache.getBitmap("Common/heart_white.png");
			rtIv.setImageBitmap(bitmap);
			c_2.i0(rtIv, -2, -2, (int)(ResourceHolder.scaleFactor * 20), (int)(ResourceHolder.scaleFactor * 0));
			TextView rtTv = (TextView)v.findViewById(R.id.rating_tv);
			rtTv.setText("いいね："+String.valueOf(novel.rating));
			rtTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
			c_2.i0(rtTv, -2, -2, (int)(ResourceHolder.scaleFactor * 10), (int)(ResourceHolder.scaleFactor * 0));
			
			ImageView ccIv = (ImageView) v.findViewById(R.id.comment_count_iv);
			bitmap = BitmapCache.getBitmap("Common/comment_white.png");
			// The comment icon's pixel width and height are kept here and later passed to c_2.l0
			// for the ad point icon.
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			ccIv.setImageBitmap(bitmap);
			c_2.i0(ccIv, -2, -2, (int)(ResourceHolder.scaleFactor * 20), (int)(ResourceHolder.scaleFactor * 0));
			TextView ccTv = (TextView)v.findViewById(R.id.comment_count_tv);
			c_2.i0(ccTv, -2, -2, (int)(ResourceHolder.scaleFactor * 10), (int)(ResourceHolder.scaleFactor * 0));
			ccTv.setText("コメント："+String.valueOf(novel.commentCount));
			ccTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
			
			//広告ポイント
			if(novel.adPoint != 0){
				v.findViewById(R.id.ad_point_lt).setVisibility(View.VISIBLE);
				bitmap = BitmapCache.getBitmap("Common/icon_ad_point.png");
				v.findViewById(R.id.ad_point_iv).setBackground(new BitmapDrawable(context.getResources(), bitmap));
				c_2.l0(v.findViewById(R.id.ad_point_iv), width, height);
				c_2.a0(v.findViewById(R.id.ad_point_iv), (int)(ResourceHolder.scaleFactor * 10), 0);
				TextView adPointTv = (TextView)v.findViewById(R.id.ad_point_tv);
				c_2.a0(adPointTv, (int)(ResourceHolder.scaleFactor * 10), 0);
				adPointTv.setText("みてね："+String.valueOf(novel.adPoint));
				adPointTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
			}else{
				v.findViewById(R.id.ad_point_lt).setVisibility(View.GONE);
			}
			break;
		case TYPE_PRIVATE_NOVEL:
			// Declared final so the edit, delete and play listeners below can capture this novel.
			final UserNovel  userNovel = (UserNovel) getItem(position);
			
			v = inflater.inflate(R.layout.listview_user_novel_unpublish, parent, false);

			bitmap = BitmapCache.getBitmap("Common/bg_cell_1.png");
			v.findViewById(R.id.novel_list_ll).setBackgroundDrawable(new BitmapDrawable(bitmap));

			int novelTitlePixelSize = 28;
			((TextView)v.findViewById(R.id.novel_title_tv)).setText(userNovel.novelTitle);
			((TextView)v.findViewById(R.id.novel_title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * novelTitlePixelSize);

			// The button strip gets fresh layout params of 640x80 scaled, for example 960x120 px
			// at scaleFactor 1.5, replacing those from the XML.
			LinearLayout.LayoutParams bLayout = new LinearLayout.LayoutParams((int)( (float)640* ResourceHolder.scaleFactor ), (int)( (float) 80 * ResourceHolder.scaleFactor));
			((LinearLayout)v.findViewById(R.id.btns_ll)).setLayoutParams(bLayout);
			
			c_2.j0(v.findViewById(R.id.edit_iv), -2, -2, (int)(ResourceHolder.scaleFactor * 20), (int)(ResourceHolder.scaleFactor * 5), (int)(ResourceHolder.scaleFactor * 13), (int)(ResourceHolder.scaleFactor * 15));
			c_2.j0(v.findViewById(R.id.delete_iv), -2, -2, (int)(ResourceHolder.scaleFactor * 14), (int)(ResourceHolder.scaleFactor * 5), (int)(ResourceHolder.scaleFactor * 14), (int)(ResourceHolder.scaleFactor * 15));
			c_2.j0(v.findViewById(R.id.play_iv), -2, -2, (int)(ResourceHolder.scaleFactor * 13), (int)(ResourceHolder.scaleFactor * 5), (int)(ResourceHolder.scaleFactor * 20), (int)(ResourceHolder.scaleFactor * 15));
			
			bitmap = BitmapCache.getBitmap("NovelList/btn_edit.png");
			((ImageView)v.findViewById(R.id.edit_iv)).setImageBitmap(bitmap);

			bitmap = BitmapCache.getBitmap("NovelList/btn_delete.png");
			((ImageView)v.findViewById(R.id.delete_iv)).setImageBitmap(bitmap);

			bitmap = BitmapCache.getBitmap("ScriptCreate/Create/btn_sc_play.png");
			((ImageView)v.findViewById(R.id.play_iv)).setImageBitmap(bitmap);
			
			((ImageView)v.findViewById(R.id.edit_iv)).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
                    // Only ACTION_UP opens the scene list. Returning true for other actions,
                    // including ACTION_DOWN, keeps this view receiving the gesture, which is what
                    // lets the UP event arrive at all.
                    switch (e.getAction()){
                    case MotionEvent.ACTION_UP:
                    	// Opens the scene list for this novel with transType 1 and publishType 0,
                    	// passing the activity's nickname as authorName.
                    	Intent intent = new Intent(activity, SceneListActivity.class);
                        intent.putExtra("nowEditNovel", userNovel);
                        intent.putExtra("transType", 1);
                        intent.putExtra("publishType", 0);
                        intent.putExtra("authorName", activity.nickname);
                        activity.startActivity(intent);
                        return false;
                    }
                    
					return true;
				}
			});
			
			((ImageView)v.findViewById(R.id.delete_iv)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        // Deletion asks for confirmation first; the Cancel button only closes the
			        // dialog.
			        new AlertDialog.Builder(activity)
			        .setIcon(android.R.drawable.ic_dialog_info)
			        .setTitle("このノベルを削除しますか？")
			        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	// The server-side delete runs first. Local cleanup happens only
			                	// inside onComplete, so a call that never completes leaves both
			                	// the row and the local copy in place.
			                	activity.presenter.deleteUserNovel(userNovel.userNovelId, new NovelApi.ResultCallback() {
									
									@Override
									public void onComplete() {
										try{
					                    	// ArrayAdapter.remove drops the row from the backing
					                    	// list and refreshes the list view before the local
					                    	// database row is deleted.
					                    	remove(userNovel);
					                    	
					                    	NovelDao userNovelDao = new NovelDao(activity);
					                    	userNovelDao.deleteNovel(userNovel.userNovelId);
					                    	
					                    	//覚えてる作成中の素材ID
					                    	Map<Integer,List<Integer>> nowMaterialList = (Map<Integer,List<Integer>>) activity.loadObject("createNovelUsedMaterialList");
											if(nowMaterialList != null && nowMaterialList.containsKey(userNovel.userNovelId)){
												nowMaterialList.remove(userNovel.userNovelId);
												activity.saveObject(nowMaterialList, "createNovelUsedMaterialList");
											}
											(new ConfirmDialog(activity, "ノベルを削除しました。")).show();
										}catch (Exception e) {}
									}
								});
			                }
		                })
		                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
	                		@Override
	                		public void onClick(DialogInterface dialog, int which) {
	                		}
		                })
		                .show();
				}
			});
			
			((ImageView)v.findViewById(R.id.play_iv)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//ノベルデータ出力
					NovelExporter novelExp = new NovelExporter(activity);
					
					try {
						novelExp.exportNovel(userNovel.userNovelId);
					} catch (JSONException e) {
					}
					
					Intent intent = new Intent(activity, PlayAndengineActivity.class);
					intent.putExtra("playType", 1);
					intent.putExtra("userNovelId", userNovel.userNovelId);
					activity.startActivity(intent);
				}
			});
			break;
		case TYPE_NOVEL_PUBLISH_OK_SECTION:
			// This header is a bare ImageView created in code, with no inflated layout.
			ImageView  niv = new ImageView(context);
			v = niv;
			
			bitmap = BitmapCache.getBitmap("NovelList/section_public.png");
			niv.setImageBitmap(bitmap);
			break;
		case TYPE_NOVEL_PUBLISH_N_SECTION:
			// Header image plus a placeholder text cell on the common cell background, with 28 px
			// scaled text and 20 px scaled top and left padding.
			v = inflater.inflate(R.layout.listview_user_novel_publish_nav, parent, false);

			bitmap = BitmapCache.getBitmap("NovelList/section_public.png");
			((ImageView)v.findViewById(R.id.section_publish)).setImageBitmap(bitmap);

			((TextView)v.findViewById(R.id.empty_item)).setText("まだありません");

			bitmap = BitmapCache.getBitmap("Common/bg_cell_1.png");
			((TextView)v.findViewById(R.id.empty_item)).setBackgroundDrawable(new BitmapDrawable(bitmap));

			int txtSize = 28;
			((TextView)v.findViewById(R.id.empty_item)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * txtSize);
			((TextView)v.findViewById(R.id.empty_item)).setPadding((int)(ResourceHolder.scaleFactor * 20), (int)(ResourceHolder.scaleFactor * 20), 0, 0);
			c_2.j0(v.findViewById(R.id.empty_item), ViewGroup.LayoutParams.MATCH_PARENT, (int)(ResourceHolder.scaleFactor * 110), (int)(ResourceHolder.scaleFactor * 0),
					(int)(ResourceHolder.scaleFactor * 0), (int)(ResourceHolder.scaleFactor * 0), (int)(ResourceHolder.scaleFactor * 0));
			break;
		case TYPE_NOVEL_NEW_SECTION:
			// The new-novel section's button opens an AppDialog input dialog through
			// createInputDialog(1, 30, "").
			v = inflater.inflate(R.layout.listview_user_novel_unpublish_nav, parent, false);

			bitmap = BitmapCache.getBitmap("NovelList/section_create.png");
			((ImageView)v.findViewById(R.id.section_create)).setImageBitmap(bitmap);
			
			bitmap = BitmapCache.getBitmap("Common/bg_cell_new.png");
			((FrameLayout)v.findViewById(R.id.new_fl)).setBackgroundDrawable(new BitmapDrawable(bitmap));
			
			bitmap = BitmapCache.getBitmap("NovelList/btn_novel_new.png");
			((ImageView)v.findViewById(R.id.btn_novel_new)).setImageBitmap(bitmap);
			c_2.e0(v.findViewById(R.id.btn_novel_new), -2, -2, (int)(ResourceHolder.scaleFactor * 195), (int)(ResourceHolder.scaleFactor * 25), (int)(ResourceHolder.scaleFactor * 195), (int)(ResourceHolder.scaleFactor * 25));
			((ImageView)v.findViewById(R.id.btn_novel_new)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppDialog novelCreateDialog = new AppDialog(activity);
					novelCreateDialog.createInputDialog(1, 30, "");
				}
			});
			break;
		}
		// v is always reassigned, because getItemViewType only returns the five kinds handled
		// above.
		return v;
	}
}
