/*
 * Shows a picker of script command types and, once one is chosen, inserts a new Effect of that
 * type into the activity's script list and opens the matching editor for it. The constructor
 * registers each command's numeric id, name and description, inflates the layout, hooks the
 * ListView up through ScriptTypeAdapter to ItemClickListener, and attaches the view to the
 * activity's root frame with entry animations. ItemClickListener later calls addCommand with the
 * chosen id and an insertion index. addCommand adds the row first and takes it out again when the
 * material it needs is missing (backgrounds, characters, audio, saved scenes or parameters),
 * showing a dialog instead. nextImageIndex picks an alignment slot for new background and image
 * rows.
 */
package app.popup;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import app.data.holder.ResponseHolder;
import app.dialog.ConfirmDialog;
import app.list.adapter.ScriptTypeAdapter;
import app.novel.db.NovelDao;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Chapter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class CommandPickerPopup extends BalloonPopup {

	/**
	 * Package-private so ItemClickListener can reach the script adapter, the material lists and
	 * the root view through this popup.
	 */
	ScriptListActivity activity;

    private List<ResponseHolder> items;

	public CommandPickerPopup(ScriptListActivity activity) {

		super(activity);
		this.activity = activity;
		
		// The picker shows commands in the order of the addItem calls below, but addCommand and
		// ItemClickListener branch on the id, so reordering these calls changes only the display
		// order.
		items = new ArrayList<ResponseHolder>();

		// スクリプト登録
		addItem(1, "テキスト", "テキストを追加します。");
		addItem(19, "テキスト（自動）", "自動表示テキストを追加します。\n※通常のテキストとは違い、空行は空行として扱われます。");
		addItem(2, "背景表示", "画面に背景画像を表示します。");
		addItem(3, "画像表示", "画面に画像を表示します。");
		addItem(4, "画像変更", "表示中の画像の画を切り替えたり、表示位置を変更します。");
		addItem(20, "画像移動", "表示中の画像を指定の位置まで移動させます。");
		addItem(21, "画像透過率変更", "表示中の画像の透過率を設定します。");
		addItem(5, "画像消去", "表示中の画像を消去します。");
		addItem(6, "シーン遷移", "別シーンに移動します。\n※以前のスクリプトが実行されなくなるため、スクリプト終端に設置してください。");
		addItem(7, "分岐", "分岐を追加します。");
		addItem(8, "分岐（パラメータ増減あり）", "分岐（パラメータ増減あり）を追加します。");
		addItem(9, "パラメータ分岐", "パラメータの値による分岐を追加します。");
		addItem(10, "パラメータ値増減", "パラメータの値を増減します。");
		addItem(11, "BGM再生", "BGMを再生します。\n※BGMはBGM停止スクリプト実行か、別のBGM再生までループします。");
		addItem(24, "BGM音量変更", "再生中のBGMの音量を変更します。");
		addItem(12, "BGM停止", "BGMを停止します。");
		addItem(13, "環境音再生", "環境を再生します。\r" +
				"環境音は環境音停止スクリプト実行までループします。");
		addItem(25, "環境音音量変更", "再生中の環境音の音量を変更します。");
		addItem(14, "環境音停止", "環境音を停止します。");
		addItem(15, "効果音再生", "効果音を再生します。");
		addItem(16, "効果音停止", "効果音を停止します。");
		addItem(22, "音声再生", "音声を再生します。");
		addItem(23, "音声停止", "音声を停止します。");
		addItem(17, "振動", "画面を振動させます。");
		addItem(18, "待機", "次のスクリプト実行までの待機時間を設定します。");

		// レイアウト定義
		view = activity.getLayoutInflater().inflate(R.layout.page_select_script, null);
		// A clickable overlay takes the touches itself, so taps do not fall through to the script
		// list underneath it.
		view.setClickable(true);

		showMessage("追加するスクリプトをえらんでください。");

		((FrameLayout)view.findViewById(R.id.what_frame)).setClickable(true);

		// 背景画像の読み込み
		bitmap = BitmapUtils.loadBitmap(this.activity.getApplicationContext(), "ScriptCreate/Create/bg_sc_create.png");
		((FrameLayout)view.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), bitmap));
		((FrameLayout)view.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
		
		// The adapter is built from items, so every addItem call has to come before this line; the
		// list padding set next is scaled by ResourceHolder.scaleFactor, so a factor of 1.5 gives
		// a top padding of 210 pixels.
		ScriptTypeAdapter triggerAdapter = new ScriptTypeAdapter(this.activity.getApplicationContext(), items);
		((ListView)view.findViewById(R.id.select_script_lv)).setAdapter(triggerAdapter);
		((ListView)view.findViewById(R.id.select_script_lv)).setPadding((int)(20*ResourceHolder.scaleFactor), (int)(140*ResourceHolder.scaleFactor), (int)(20*ResourceHolder.scaleFactor), (int)(20*ResourceHolder.scaleFactor));
		((ListView)view.findViewById(R.id.select_script_lv)).setOnItemClickListener(new ItemClickListener(this, triggerAdapter));

		// what_frame is clickable and takes the touches inside it, so this listener only fires for
		// taps on the overlay around the frame. Clearing the listener before close() means a
		// second tap during the closing animation cannot call close() again.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				v.setOnClickListener(null);
				
				close();
			}
		});
		
		((AdView)view.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());

		((FrameLayout)activity.findViewById(R.id.root)).addView(view);
		((FrameLayout)view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popup));
		// ItemClickListener ignores choices while view.getAnimation() is not null, so list taps
		// have no effect until this fade-in animation is no longer attached to the view.
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
	}

	// type_item は addItem で登録した種別ID
	public void addCommand(final int type_item, final int index_) {
	
		// Used for the scene count and parameter lookups that the scene-transition, branch and
		// parameter commands need.
		final NovelDao novelDao = new NovelDao(activity);

		String message = activity.getString(R.string.app_material_has_not_yet);
		
		// A single dialog for missing material, shown only by the branches whose material list is
		// empty (ids 2, 3, 11, 13, 15 and 22).
		final ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.app_material_has_not_yet_title), true, message);
		dialog.setCallback(new ReloadDialogCallback(this));
		dialog.setButtonTexts("ジャス庫へ行く", "OK");

		activity.editState.position = 1;
		
		Effect row = new Effect(type_item);
		// The row is inserted before any check, so each branch that rejects the command has to
		// remove it again. Otherwise an empty command stays in the script. For example, index_ 3
		// in a five-row list makes the new row item 3 and moves the old items 3 and 4 to 4 and 5.
		activity.scriptAdapter.scripts.add(index_, row);

		// Refreshes the list so the new row is visible before any editor popup opens over it.
		activity.scriptAdapter.notifyDataSetChanged();
		
		if (type_item == 1) {
		
			activity.showScriptText(index_);
			
		} else if (type_item == 19) {
			
			new AutoTextPopup(activity, index_);
		
		} else if (type_item == 2) {

			// No background material exists yet, so the row is withdrawn and the shared dialog is
			// shown instead of the background picker.
			if(activity.bgList.isEmpty()) {
				
				activity.scriptAdapter.remove(row);

				dialog.show();

			} else {

				// The background takes the alignment slot from nextImageIndex; the image case
				// below sets volume to 0 instead of 1.
				row.alignment = nextImageIndex();
				row.volume = 1;

				activity.backgroundImagePopup = new BackgroundImagePopup(activity, index_, type_item, null);
			}

		} else if (type_item == 3) {
			
			if(activity.charList.isEmpty()) {

				activity.scriptAdapter.remove(row);

				dialog.show();
				
			} else {

				row.alignment = nextImageIndex();
				row.volume = 0;

				activity.showImageCategory(index_, type_item, row);
			}

		} else if (type_item == 4) {

			// Ids 4, 20 and 21 share one editor entry point, and the id is passed along so the
			// activity can tell them apart.
			activity.showImageChange(index_, type_item);
		
		} else if (type_item == 20) {

			activity.showImageChange(index_, type_item);

		} else if (type_item == 21) {

			activity.showImageChange(index_, type_item);

		} else if (type_item == 5) {
			
			new ImageDeletePopup(activity, index_);
	
		} else if (type_item == 6) {
			
			// A count below 1 means there is no saved scene to move to, so the row is removed and
			// an info dialog explains why.
			int nextSceneLimit = novelDao.countScenes(activity.novel.userNovelId);
			if(nextSceneLimit < 1) {
				
				activity.scriptAdapter.remove(row);

				new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("遷移可能なシーンがまだ保存されていません。")
				.setPositiveButton("OK", new NeutralDialogListener(this)).show();
				
			} else {
			
				new ScriptEditPopup(activity, index_, -1);
			}
			
		} else if (type_item == 7 || type_item == 8 || type_item == 9) {

			int nextSceneLimit = novelDao.countScenes(activity.novel.userNovelId);

			// dirty is set before the checks, so it remains true even when the row is removed
			// below.
			activity.dirty = true;

			ArrayList<?> summaries = (ArrayList<?>)novelDao.getParameterSummaries(activity.novel.userNovelId);

			// Only ids 8 and 9 need parameters; id 7 needs only a saved scene. The parameter check
			// comes first, so with neither parameters nor scenes, id 8 shows the parameter
			// message.
			if(summaries.size() == 0 && (type_item == 8 || type_item == 9)) {

				activity.scriptAdapter.remove(row);

				new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("パラメータが設定されていません。")
				.setPositiveButton("OK", new ConfirmDialogListener(this)).show();

			} else if(nextSceneLimit < 1) {

				activity.scriptAdapter.remove(row);

				new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("遷移可能なシーンがまだ保存されていません。")
				.setPositiveButton("OK", new NoOpDialogClickListener(this)).show();

			} else {

				activity.dirty = true;

				// Each branch command starts with two Chapter choices. For id 8 both are built
				// from getParameterListType8. For id 9 only the first carries getParameterList and
				// the second is empty.
				if(row.type == 7) {

					// 選択肢を２つ渡す
					row.branches.add(new Chapter());
					row.branches.add(new Chapter());
					
				} else if(row.type == 8) {

					NovelDao dao = new NovelDao(activity);

					// 選択肢を２つ渡す
					row.branches.add(new Chapter(dao.getParameterListType8(activity.novel.userNovelId)));
					row.branches.add(new Chapter(dao.getParameterListType8(activity.novel.userNovelId)));

				} else if(row.type == 9) {

					NovelDao dao = new NovelDao(activity);

					// 選択肢を２つ渡す
					Chapter branch = new Chapter(dao.getParameterList(activity.novel.userNovelId));
					row.branches.add(branch);

					branch = new Chapter();
					row.branches.add(branch);
				}
				
				// Id 9 skips the question prompt; ids 7 and 8 ask for the branch question text.
				if(row.type != 9) {
					
					final EditText editText = new EditText(activity);
					// The height scales with the screen, so a scaleFactor of 2.0 makes the box 300
					// pixels tall.
					editText.setHeight((int)(150*ResourceHolder.scaleFactor));
					editText.setGravity(Gravity.TOP);
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("分岐の設問を入力してください。（60文字まで）")
					.setView(editText)
					.setPositiveButton("OK", new SaveNovelTitleListener(this, row, editText))
					.setNegativeButton("キャンセル", new CancelDialogListener(this));
						
					AlertDialog alertDialog = builder.create();
					// Requests the soft keyboard together with the dialog, so typing can start at
					// once.
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					alertDialog.show();

					// The watcher is attached after show() and receives the created dialog
					// together with the EditText.
					editText.addTextChangedListener(new TitleLengthWatcher(this, editText, alertDialog));
				}
			}
			
		} else if (type_item == 10) {

			activity.dirty = true;

			// The parameter list is stored on the row before the summaries check, which may still
			// remove the row.
			row.instructions = novelDao.getParameterListType8(activity.novel.userNovelId);

			ArrayList<?> summaries = (ArrayList<?>)novelDao.getParameterSummaries(activity.novel.userNovelId);

			if(summaries.size() == 0) {

				activity.scriptAdapter.remove(row);

				new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("パラメータが設定されていません。")
				.setPositiveButton("OK", new DismissDialogListener(this)).show();

			} else {

				activity.dirty = true;
				new ParameterUpDownPopup(activity, -1, index_);
			}

		} else if (type_item == 11) {

			// BGM playback needs at least one BGM entry; otherwise the row is withdrawn and the
			// shared dialog is shown.
			if(activity.bgmList.isEmpty()) {

				activity.scriptAdapter.remove(row);

				dialog.show();

			} else {

				// Ids 11 and 13 share BgmPlayPopup, and the id passed in selects BGM or ambient
				// sound.
				new BgmPlayPopup(activity, 11, index_);
			}

		} else if (type_item == 12) {
			
			// The stop commands 12 and 14 open no editor; the row stays as inserted, with opacity
			// set to 0, and the script is marked dirty.
			activity.dirty = true;
			row.opacity = 0;

		} else if (type_item == 13) {

			if(activity.asList.isEmpty()) {

				activity.scriptAdapter.remove(row);

				dialog.show();

			} else {

				new BgmPlayPopup(activity, 13, index_);
			}
			
		} else if (type_item == 14) {
			
			activity.dirty = true;
			row.opacity = 0;
			
		} else if (type_item == 15) {

			if(activity.seList.isEmpty()) {

				activity.scriptAdapter.remove(row);

				dialog.show();

			} else {
	
				// The popup is kept in an activity field instead of being discarded like the other
				// popups.
				activity.seCategoryPopup = new SeCategoryPopup(activity, index_);
			}
			
		} else if (type_item == 16) {
			
			// Ids 16 and 17 need no settings, so the row is kept as it is and the script is only
			// marked dirty.
			activity.dirty = true;
	
		} else if (type_item == 17) {

			activity.dirty = true;

		} else if (type_item == 18) {

			activity.showWaitTime(index_);

		} else if(type_item == 22) {
			
			// Voice playback checks cvList and then uses SePlayPopup for its settings.
			if(activity.cvList.isEmpty()) {

				activity.scriptAdapter.remove(row);

				dialog.show();

			} else {
	
				new SePlayPopup(activity, index_);
			}
			
		} else if(type_item == 23) {
			

		} else if(type_item == 24) {
			
			// Ids 24 and 25 share the volume popup with the new row's index.
			activity.showVolumePopup(index_);
			
		} else if(type_item == 25) {
			
			activity.showVolumePopup(index_);
		}
		
	}

    /**
     * Wraps one picker entry in a ResponseHolder and appends it, so the call order sets the list
     * order.
     */
    public void addItem(int id, String name, String description) {
		ResponseHolder data = new ResponseHolder();
		data.setId(id);
		data.setName(name);
		data.setDescription(description);
		items.add(data);
    }
    
	/**
	 * Unlike close(), this only hides the view. ItemClickListener uses it when ScriptInsertDialog
	 * takes over, after which addCommand can still be called on this popup.
	 */
	public void hidePopup() {
		((ViewGroup)view.findViewById(R.id.what_frame)).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popin));
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				// GONE keeps the view attached to the root frame; it is only no longer drawn or
				// touchable.
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * Gathers the alignment of each background (2) and image (3) row, then returns the smallest
	 * value from 1 to n that is not taken, where n is the number gathered, or n + 1 when all are
	 * taken. For example, [1, 3] gives 2, [1, 2] gives 3, an empty list gives 1, and the duplicate
	 * case [1, 1] gives 2.
	 */
	public int nextImageIndex() {
		
		int imageIndex = 0;
		
		ArrayList<Integer> aligments = new ArrayList<Integer>();

		int imageCount = activity.scriptAdapter.getCount();
		for(int i = 0; i < imageCount; i ++) {

			Effect effect = activity.scriptAdapter.getItem(i);
			if(effect.type == 2 || effect.type == 3) {

				aligments.add(effect.alignment);
			} 
		}
		
		int imageSize = aligments.size();
		// Checking 1 to n is enough, because n values can fill at most n of the slots 1 to n + 1.
		for(int i = 1; i <= imageSize; i ++) {

			if(!aligments.contains(i)) {

				imageIndex = i;
				break;
			}
		}
		
		// Zero means no gap was found below n + 1, so the next slot after the last one is used.
		if(imageIndex == 0) {
			
			imageIndex = aligments.size() + 1;
		}

		return imageIndex;
	}

}
