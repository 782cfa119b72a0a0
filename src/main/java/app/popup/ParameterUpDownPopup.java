/*
 * Balloon popup over a ScriptListActivity for editing the parameter values of one script effect.
 * The effect is looked up at effectId in the activity's scriptAdapter, and its type picks the
 * prompt text. branchId picks the list shown: the effect's own instructions when it is -1,
 * otherwise the elements of that branch for types 8 and 9. The confirm button refreshes the script
 * list and closes, and a tap outside the frame also closes.
 */
package app.popup;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.list.adapter.ParameterBranchAdapter;
import app.novel.db.NovelDao;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ParameterUpDownPopup extends BalloonPopup {
	private ScriptListActivity scriptActivity;
	public ParameterBranchAdapter paramAdapter;
	public ParameterUpDownPopup(final ScriptListActivity activity, final int branchId, final int effectId) {
		super(activity);
		this.scriptActivity = activity;
		int type = ((Effect) scriptActivity.scriptAdapter.getItem(effectId)).type;
		this.view = scriptActivity.getLayoutInflater().inflate(R.layout.page_parameter_updown_condition, null);
		this.view.setClickable(true);
		((FrameLayout) this.view.findViewById(R.id.what_frame)).setClickable(true);
		if(type == 9) {
			showMessage("分岐の条件となるパラメータの値を設定してください。");
		} else {
			showMessage("各パラメータの増減を設定してください。");
		}
		bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
		int recWidth = bitmap.getWidth();
		int recHeight = bitmap.getHeight();
		((FrameLayout) this.view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(scriptActivity.getResources(), bitmap));
		((FrameLayout) this.view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(
				recWidth, recHeight));

		if(branchId == -1){
			final NovelDao dao = new NovelDao(scriptActivity);
			paramAdapter = new ParameterBranchAdapter(scriptActivity, ((Effect) scriptActivity.scriptAdapter.getItem(effectId)).instructions, branchId, effectId);
		}else{
			if(type == 8 || type == 9) {
				paramAdapter = new ParameterBranchAdapter(scriptActivity, ((Effect) scriptActivity.scriptAdapter.getItem(effectId)).branches.get(branchId).elements, branchId, effectId);
			}
		}

		((ListView) view.findViewById(R.id.parameter_lv)).setAdapter(paramAdapter);
		androidx.core.app.c_2.e0(((ListView)view.findViewById(R.id.parameter_lv)), -2, -2, 
				(int)(20*ResourceHolder.scaleFactor),
				(int)(140*ResourceHolder.scaleFactor),
				(int)(20*ResourceHolder.scaleFactor),
				(int)(100*ResourceHolder.scaleFactor));

		bitmap = BitmapUtils.loadBitmap(scriptActivity.getApplicationContext(), "Common/btn_kettei.png");
		((ImageView) view.findViewById(R.id.confirm_iv)).setImageBitmap(bitmap);
		// The values passed are (recWidth - buttonWidth)/2 and recHeight - buttonHeight - 20; a
		// 600x800 background with a 200x80 button gives 200 and 700.
		androidx.core.app.c_2.c0(((ImageView)view.findViewById(R.id.confirm_iv)), (recWidth - bitmap.getWidth())/2, recHeight - bitmap.getHeight() - 20);
		((ImageView) view.findViewById(R.id.confirm_iv)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The script list's adapter is notified so the list redraws with any parameter
				// changes before the popup closes.
				scriptActivity.scriptAdapter.notifyDataSetChanged();
				close();
			}
		});

		// The frame was made clickable so it takes its own taps. Only taps outside it reach this
		// listener, which clears itself so close runs once.
		this.view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				close();
			}

		});
		
		((FrameLayout)scriptActivity.findViewById(R.id.root)).addView(this.view);
		((FrameLayout)this.view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.popup));
		this.view.startAnimation(AnimationUtils.loadAnimation(scriptActivity, R.anim.fadein));
	}
}
