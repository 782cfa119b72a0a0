/*
 * Balloon popup over a SceneListActivity for managing the parameters of the novel being edited.
 * The constructor loads default params, reads parameter summaries from NovelDao into params, and
 * shows them through ParameterListAdapter2. The new button opens a name dialog that appends an
 * Instruction with the next free sequence. The confirm button escapes all names, saves them,
 * applies them to the scenes, and passes setUser a FailingStub whose fail() stores the activity's
 * flagParams in SharedPreferences and closes the popup. A tap outside the frame closes without
 * saving.
 */
package app.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import app.list.adapter.ParameterListAdapter2;
import app.novel.db.NovelDao;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.data.FailingStub;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SceneParameterPopup extends BalloonPopup {
	private SceneListActivity sceneActivity;
	/**
	 * params goes to the adapter at construction; the name dialog appends to it and confirm saves
	 * it.
	 */
	public List<Instruction> params;
	public ParameterListAdapter2 paramAdapter;
	public List<Integer> selectedIds;
	public List<Integer> removedIds;
	public SceneParameterPopup(final SceneListActivity activity) {
		super(activity);
		this.sceneActivity = activity;
		final NovelDao dao = new NovelDao(activity);
		this.sceneActivity.loadDefaultParams();
		this.params = dao.getParameterSummaries(sceneActivity.editingNovel.userNovelId);
		this.selectedIds = new ArrayList<Integer>();
		this.removedIds = new ArrayList<Integer>();
		this.view = sceneActivity.getLayoutInflater().inflate(R.layout.page_parameter_manage, null);
		this.view.setClickable(true);
		((FrameLayout) this.view.findViewById(R.id.what_frame)).setClickable(true);
		bitmap = BitmapUtils.loadBitmap(sceneActivity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
		int recWidth = bitmap.getWidth();
		int recHeight = bitmap.getHeight();
		((FrameLayout) this.view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(sceneActivity.getResources(), bitmap));
		((FrameLayout) this.view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(
				recWidth, recHeight));

		paramAdapter = new ParameterListAdapter2(sceneActivity, this.params);
		((ListView) view.findViewById(R.id.parameter_lv)).setAdapter(paramAdapter);
		androidx.core.app.c_2.e0(((ListView)view.findViewById(R.id.parameter_lv)), -2, -2, 
				(int)(20*ResourceHolder.scaleFactor),
				(int)(120*ResourceHolder.scaleFactor),
				(int)(20*ResourceHolder.scaleFactor),
				(int)(100*ResourceHolder.scaleFactor));
		
		((ListView) view.findViewById(R.id.parameter_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,
					View clickedView, int position, long id) {
			}
		});
		
		bitmap = BitmapUtils.loadBitmap(sceneActivity.getApplicationContext(), "NovelList/btn_novel_new.png");
		((ImageView) view.findViewById(R.id.new_iv)).setImageBitmap(bitmap);
		androidx.core.app.c_2.c0(((ImageView)view.findViewById(R.id.new_iv)), (recWidth - bitmap.getWidth())/2, (int)(40*ResourceHolder.scaleFactor));
		((ImageView) view.findViewById(R.id.new_iv)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText input = new EditText(sceneActivity); 

				// The height of 150 is in pixels, and gravity TOP keeps the text at the top of
				// that box.
				input.setHeight(150);
				input.setGravity(Gravity.TOP);
				input.setInputType(InputType.TYPE_CLASS_TEXT);

				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(sceneActivity);
				alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("パラメータ名を入力してください。（15文字まで）")
				.setView(input)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The name is escaped with escapeDoubleColon before it is stored, and
						// confirm escapes every name again before saving.
						String text = BitmapUtils.escapeDoubleColon(input.getText().toString());
						// The new sequence is one more than the largest existing one, or 1 for an
						// empty list; sequences 1 and 3 give 4.
						int maxSeq = 1;
						for (Instruction param : params) {
							if (param.sequence >= maxSeq) {
								maxSeq = param.sequence + 1;
							}
						}
						Instruction newFlag = new Instruction(-1, text, maxSeq); // 新規追加なので -1 にしておく。
						params.add(newFlag);
						paramAdapter.notifyDataSetChanged();
					}
				})  
				.setNegativeButton("キャンセル",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});
				final AlertDialog dialog = alertDialogBuilder.create();
				// Asks the window to show the soft keyboard when the dialog opens.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
				// The dialog's buttons exist only after show(), so OK is disabled here. It starts
				// disabled because the field is empty.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				input.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						// The later branch overrides this result, so OK ends up enabled only for 1
						// to 15 characters.
						if(input.getText().toString().equals("")) {
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						}
						else {
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						}
						if(input.getText().toString().length()>15) {
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
						}
						else {
							// Newlines are replaced with spaces. setText fires this watcher again,
							// and that pass finds no newline and sets the button.
							if (input.getText().toString().contains("\n")) {
								input.setText(input.getText().toString().replaceAll("\n", " "));	
							}
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!input.getText().toString().equals(""));
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

				});
			}
		});
		
		bitmap = BitmapUtils.loadBitmap(sceneActivity.getApplicationContext(), "Common/btn_kettei.png");
		((ImageView) view.findViewById(R.id.confirm_iv)).setImageBitmap(bitmap);
		androidx.core.app.c_2.c0(((ImageView)view.findViewById(R.id.confirm_iv)), (recWidth - bitmap.getWidth())/2, recHeight - bitmap.getHeight() - 20);
		((ImageView) view.findViewById(R.id.confirm_iv)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every name is escaped here before saving, including names loaded from the
				// database.
				for(int i=0;i<params.size();i++) {
					params.get(i).text = BitmapUtils.escapeDoubleColon(params.get(i).text);
				}
				
				NovelDao novelDao = new NovelDao(sceneActivity);
				novelDao.saveParameters(sceneActivity.editingNovel.userNovelId, params,selectedIds);
				// Scenes are updated from the adapter's items together with removedIds.
				sceneActivity.applyParamsToScenes(sceneActivity.sceneAdapter.scenes,
				paramAdapter.items,
				removedIds);
		    	// The popup closes only inside fail(), so it stays open unless setUser calls that
		    	// method.
		    	sceneActivity.setUser(new FailingStub(){@Override
				public void fail() {
                    SharedPreferences sharedPreferences = sceneActivity.getSharedPreferences("defaultParam",
                            Activity.MODE_PRIVATE);
                    // Defaults are stored per novel under the userNovelId as a string key, as the
                    // string form of flagParams; commit writes synchronously.
                    String defaultParamKey = String.valueOf(sceneActivity.editingNovel.userNovelId);
                            String paramString = sharedPreferences.getString(defaultParamKey, "");
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(defaultParamKey, sceneActivity
                            .flagParams.toString()).commit();
					close();
				}});
			}
		});

		// Same outside-tap rule as above: the listener clears itself and the popup closes without
		// saving.
		this.view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				close();
			}

		});

		((AdView)view.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
		((FrameLayout)sceneActivity.findViewById(R.id.root)).addView(this.view);
		((FrameLayout)this.view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(sceneActivity, R.anim.popup));
		this.view.startAnimation(AnimationUtils.loadAnimation(sceneActivity, R.anim.fadein));
	}
}
