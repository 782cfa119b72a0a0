/*
 * Renders one row per NovelInfo in an author's novel list, filling the title and five counters
 * with Japanese labels. Rows are recycled: a layout is inflated only when the list passes no
 * convertView, and the one-off sizing of the row frame happens at that moment. All text sizes are
 * pixel values multiplied by the shared ResourceHolder.scaleFactor, so that factor must be set
 * before the first row is drawn.
 */
package app.list.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class AuthorNovelAdapter extends ArrayAdapter<NovelInfo> {
	
	private LayoutInflater inflater;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param novelItems
	 */
	public AuthorNovelAdapter(Context context, List<NovelInfo> novelItems) {
		super(context, 0, novelItems);
		// The inflater is fetched once here and reused for every row that getView has to create.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 指定されたポジションにあるデータ群をもとにViewを作って返す
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the layout root's XML layout params are not applied;
			// the frame below is set up only when a new view is created, not on recycled ones.
			view = inflater.inflate(R.layout.listview_author_novel_list, null);
			c_2.i0(view.findViewById(R.id.anthor_novel_list_fl), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, (int) (30.0f * ResourceHolder.scaleFactor));
		}
		
		// このPositionに対応するデータを取得する
		NovelInfo novelItem = getItem(position);
		Context context = parent.getContext(); 
		
		// With a null item the labels keep whatever text the recycled view already showed; only
		// the sizes below are refreshed.
		if (novelItem != null) {
			((TextView)view.findViewById(R.id.novel_list_title)).setText(novelItem.novelTitle);
			((TextView)view.findViewById(R.id.novel_list_version)).setText("バージョン：" + novelItem.version);
			((TextView)view.findViewById(R.id.novel_list_scene_count)).setText("総シーン数：" + novelItem.sceneCount);
			((TextView)view.findViewById(R.id.novel_list_dl_count)).setText("DL数：" + novelItem.dlCount);
			((TextView)view.findViewById(R.id.novel_list_rating)).setText("いいね：" + novelItem.rating);
			((TextView)view.findViewById(R.id.novel_list_comment_count)).setText("コメント数：" + novelItem.commentCount);
		}

		//ノベルタイトル
		TextView novelTitleTv = (TextView)view.findViewById(R.id.novel_list_title);
		int novelTitlePixelSize = 28;
		// Sizes are reapplied on every call, including recycled rows. With scaleFactor 1.5 the
		// title becomes 42 px and each of the counter labels 30 px.
		novelTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * novelTitlePixelSize);

		//バージョン
		TextView verNoTv = (TextView)view.findViewById(R.id.novel_list_version);
		int verPixelSize = 20;
		verNoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
		
		//シーン数
		TextView sceneCntTv = (TextView)view.findViewById(R.id.novel_list_scene_count);
		sceneCntTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
		
		//DL数
		TextView dlCountTv = (TextView)view.findViewById(R.id.novel_list_dl_count);
		dlCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
		
		//いいね
		TextView ratingTv = (TextView)view.findViewById(R.id.novel_list_rating);
		ratingTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
		
		//コメント数
		TextView commentCountTv = (TextView)view.findViewById(R.id.novel_list_comment_count);
		commentCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * verPixelSize);
		
		return view;
	}

}
