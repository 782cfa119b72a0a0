/*
 * Lists the images shown at a chosen point of the script and, on a pick, inserts a type 5 Effect
 * with opacity 0 for that image's alignment. The constructor scans the activity's script adapter
 * up to editIndex, or to its end when editIndex is -1. It collects type 2 and 3 entries that have
 * a background path and drops those already followed by a type 5 of the same alignment. It then
 * shows the rest. When nothing is left it shows a ConfirmDialog instead, and the popup view is
 * never attached.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfirmDialog;
import app.list.adapter.ImageListAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ImageDeletePopup extends BalloonPopup {
	private ScriptListActivity scriptActivity;
	Context context;
	/**
	 * Set on the first pick so that taps during closing add no second entry.
	 */
	private boolean applied=false;

	public ImageDeletePopup(final ScriptListActivity activity,final int editIndex) {
		super(activity);
		scriptActivity=activity;
		LayoutInflater inflater = scriptActivity.getLayoutInflater();
		view = inflater.inflate(R.layout.page_script_delete_image, null);
		view.setClickable(true);
		showMessage("消去する画像をえらんでください。");

		context = view.getContext();
		((FrameLayout) view.findViewById(R.id.what_frame)).setClickable(true);
		bitmap= BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(),"ScriptCreate/Create/bg_sc_create.png");
		((FrameLayout) view.findViewById(R.id.what_frame))
				.setBackgroundDrawable(new BitmapDrawable(scriptActivity.getResources(), bitmap));
		((FrameLayout) view.findViewById(R.id.what_frame)).setLayoutParams(
				new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));

		final ImageListAdapter adapter = new ImageListAdapter(context);
		List<Effect> imgSearchList=new ArrayList<>();
		//編集の場合は指定位置まで判定
		int selectedPosition;
		if(editIndex==-1) {
			// With -1 the whole script is scanned and the new entry is appended; otherwise only
			// entries before the edited one count.
			selectedPosition=scriptActivity.scriptAdapter.getCount();
		}else{
			selectedPosition=editIndex;
		}

		//画像表示もしくは背景表示があるか判定
		for(int i=0;i<selectedPosition;i++) {
			if ( ((Effect)scriptActivity.scriptAdapter.getItem(i)).type== 2
					||((Effect)scriptActivity.scriptAdapter.getItem(i)).type== 3) {
				if(((Effect)scriptActivity.scriptAdapter.getItem(i)).backgroundPath != null){
					imgSearchList.add((Effect)scriptActivity.scriptAdapter.getItem(i));
				}
			}
		}

		//除外リスト
		List<Effect> exceptionList = new ArrayList<>(imgSearchList);

		//重複があるものを除外
		for(int i=0;i<imgSearchList.size();i++){
			// Candidates are removed from the copy in exceptionList, so imgSearchList can still be
			// walked by index.
			Effect tempEffect=imgSearchList.get(i);
			// Any type-5 entry in the scanned range with the same alignment drops the candidate.
			// Only entries that come after the image count.
			for(int n=selectedPosition-1;n>=0;n--){
				// The backward walk stops at the candidate itself, compared by reference. Example
				// with entries 0 (type 2, alignment a), 1 (type 5, alignment a), 2 (type 3,
				// alignment b) and selectedPosition 3: candidate 0 meets the type 5 at index 1 and
				// is dropped, while candidate 2 is reached at once at index 2 and kept.
				if (scriptActivity.scriptAdapter.getItem(n)==tempEffect) {
					break;
				}
				if ( ((Effect)scriptActivity.scriptAdapter.getItem(n)).type== 5
						&& ((Effect)scriptActivity.scriptAdapter.getItem(n)).alignment==tempEffect.alignment){
					exceptionList.remove(tempEffect);
					break;
				}
			}
		}

		//処理続行
		if(exceptionList.size()>0) {
			//非表示設定のある画像を保持
            for (int n = 0; n < exceptionList.size(); n++) {
            	// Each remaining candidate is replaced by the latest type 4 entry of the same
            	// alignment found from selectedPosition-1 down to index 1, so the row shows that
            	// entry instead.
            	for(int i= selectedPosition -1;i>0;i--) {
					if ( ((Effect)scriptActivity.scriptAdapter.getItem(i)).type== 4
							&&((Effect)scriptActivity.scriptAdapter.getItem(i)).alignment== exceptionList.get(n).alignment) {
						exceptionList.set(n, ((Effect)scriptActivity.scriptAdapter.getItem(i)));
						break;
					}
				}
			}

			adapter.addAll(exceptionList);
			ListView listView = ((ListView) view.findViewById(R.id.target_image_lv));
			androidx.core.app.c_2.d0(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0,  (int) (140 * ResourceHolder.scaleFactor));
			((ListView) view.findViewById(R.id.target_image_lv)).setAdapter(adapter);
			((ListView) view.findViewById(R.id.target_image_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
					if (applied==false){
						scriptActivity.dirty =true;
						ListView lv = ((ListView) view.findViewById(R.id. target_image_lv));
						//アイテムを受け取り変換
						Effect item = (Effect) lv.getItemAtPosition(position);
						// Only the alignment is taken from the picked row, which may be a
						// substituted type 4 entry; opacity 0 is fixed.
						Effect tempEffect=new Effect(5);
						tempEffect.alignment=item.alignment;
						tempEffect.opacity=0;
						//最後までを判定していれば最後に追加
						if(editIndex==-1) {
							scriptActivity.scriptAdapter.add(tempEffect);
						}else{
							//編集対象を削除し要素を追加
							scriptActivity.scriptAdapter.remove(scriptActivity.scriptAdapter.getItem(editIndex));
							// Editing removes the old entry and inserts directly into the
							// adapter's scripts list at editIndex, so notifyDataSetChanged is
							// called to refresh the view.
							scriptActivity.scriptAdapter.scripts.add(editIndex,tempEffect);
							scriptActivity.scriptAdapter.notifyDataSetChanged();
						}
						//削除ポップを閉じる
						applied=true;
						close();
					}
				}});

			// Taps outside the frame close the popup without changing the script.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.setOnClickListener(null);
					close();
				}
			});
			((FrameLayout) scriptActivity.findViewById(R.id.root)).addView(view);
			((FrameLayout) view.findViewById(R.id.what_frame))
					.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.popup));
			view.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.fadein));
		}else{
			// Without candidates the popup view stays unattached, and only this dialog with its
			// padded message text appears.
			ConfirmDialog tempDialog = new ConfirmDialog(scriptActivity, "画像が表示されていません。");
			TextView tx = new TextView(scriptActivity);
			int pad = (int) (10 * ResourceHolder.scaleFactor);
			tx.setPadding(pad, pad, pad, pad);
			tx.setText("先に「画像表示」または「背景表示」スクリプトを追加してください。");
			tempDialog.setView(tx);
			tempDialog.show();
		}
	}
}
