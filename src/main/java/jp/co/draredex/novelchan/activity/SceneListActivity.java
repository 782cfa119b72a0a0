/*
 * Shows the scene list of the novel passed in the intent and hosts the dialogs that edit it.
 * onCreate reads the intent extras, lays out views scaled by ResourceHolder.scaleFactor and parses
 * the novel's comment JSON. It then either opens ScriptListActivity or loads the scenes from
 * NovelDao into a SceneListAdapter. onResume rebuilds the material names and groups on a worker
 * thread and refreshes the list on the UI thread through a Handler; onRestart reloads the scenes
 * and leaves edit mode. Scene scripts are JSON arrays whose first string carries the epilogue type
 * and text after "***" markers, which loadScenes reads and editEpilogueText rewrites.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.list.adapter.SceneListAdapter;
import app.popup.ChoicePopup;
import app.popup.EmbedParameterView;
import app.popup.MenuDialog2;
import app.popup.ScenePopupMenu;
import app.popup.SceneParameterPopup;
import app.popup.TextInputPopup;
import app.popup.UserProfileView;
import app.novel.api.NovelApi;
import app.novel.db.NovelDao;
import app.novel.db.SceneDbWriter;
import app.dialog.AppDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CustomProgressDialog;
import app.dialog.FullScreenDialogFragment;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Chapter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.ItemInfo;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.UserData;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapCache;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.util.ScriptExporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneListActivity extends NovelHomeActivity {

	/**
	 * Default flag values filled by loadDefaultParams from shared preferences. Keys are expected
	 * to be "flag_" followed by a parameter sequence number. The field becomes null when the
	 * stored string cannot be parsed, so readers must allow for null.
	 */
	public Map<String, Integer> flagParams = new HashMap<String, Integer>();

    Toast toast;
    Toast fallbackToast;

	/**
	 * Both counters are reset to zero by exitEditMode.
	 */
	public int selectedCount = 0;
	public int checkedCount = 0;

	// 素材IDと素材名
	public Map<Integer, String> materialNames = new HashMap<>();

    /**
     * Loaded in onResume from the stored object "createNovelUsedMaterialList" on a worker thread,
     * and replaced by an empty map when nothing is stored.
     */
    public Map<Integer, Map<Integer, Set<Integer>>> usedMaterialMap;
    /**
     * Loaded in onResume from the stored object "m_03", or an empty list when nothing is stored.
     * buildBgmOptions reads the sections of element 0, so that method needs at least one group.
     */
    public List<Volume> materialGroups;

	public SceneParameterPopup sceneHelper;

	// 編集中のシーン一覧リスト
	public SceneListAdapter sceneAdapter;

	// コメント一覧
	public List<ItemInfo> comments;

	/**
	 * First visible list position and its top offset, saved in onPause and restored in onResume so
	 * the list reopens where it was left.
	 */
	private int scrollPosition;
	private int scrollOffset;

	/**
	 * Chooses between the title-edit button (value 0) and the public statistics panel (any other
	 * value), and is passed on to ScenePopupMenu.
	 */
	public int publishType;
	/**
	 * A value of 0 makes onCreate open ScriptListActivity at once instead of loading the scene
	 * list.
	 */
	public int transType;

	// 編集中のノベル
	public UserNovel editingNovel;

	/**
	 * Shown while applyParamsToScenes runs its worker thread and dismissed from that thread's
	 * finally block.
	 */
	public CustomProgressDialog progressDialog;

	/**
	 * Maps sceneId to title and is filled by loadScenes. No code here clears it, so ids from
	 * earlier loads remain unless a later load overwrites them.
	 */
	public Map<Integer, String> sceneNames = new HashMap<>();

	public int pendingCount = 0;

	/**
	 * Builds the whole screen from the intent extras, then either hands off to ScriptListActivity
	 * or loads the scene list. It wires the button listeners and finally loads the default flag
	 * parameters, which needs editingNovel to be set first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scene_list);

		// プログレスダイアログ設定
		progressDialog = new CustomProgressDialog(this);
		// Not cancellable, so the user cannot dismiss it while a background save is still writing
		// scenes.
		progressDialog.setCancelable(false);

		// 編集中のノベル情報取得
		editingNovel = (UserNovel) this.getIntent().getSerializableExtra("nowEditNovel");

		// 画面遷移のタイプ
		transType = this.getIntent().getIntExtra("transType", 0);

		// ノベルの公開状態（非公開:0）
		publishType = this.getIntent().getIntExtra("publishType", 0);

		setupTitleBar("");

		// 背景画像
		bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "background/common_bg.png");
		// The inherited bitmap field is reused for every image in this method. Each view keeps the
		// bitmap it was given before the field is reassigned.
		final ImageView bgView = (ImageView) findViewById(R.id.background);
		bgView.setImageBitmap(bitmap);


		View contentView = (View) findViewById(R.id.content);
		androidx.core.app.c_2.c0(contentView, (int) (0f * ResourceHolder.scaleFactor), (int) (88f * ResourceHolder.scaleFactor));



		// Every pixel size here is a design value multiplied by ResourceHolder.scaleFactor and
		// truncated to int. For example, 640 at a factor of 1.5 gives 960 and 99 gives 148.
		LinearLayout.LayoutParams btns1Params = new LinearLayout.LayoutParams((int)(640f * ResourceHolder.scaleFactor), (int)(99f * ResourceHolder.scaleFactor));
		FrameLayout btns1Layout = (FrameLayout) findViewById(R.id.btns1_fl);
		btns1Layout.setLayoutParams(btns1Params);


		LinearLayout.LayoutParams btns2Params = new LinearLayout.LayoutParams((int)(640f * ResourceHolder.scaleFactor), (int)(99f * ResourceHolder.scaleFactor));
		FrameLayout btns2Layout = (FrameLayout) findViewById(R.id.btns2_fl);
		btns2Layout.setLayoutParams(btns2Params);




		// An unpublished novel shows only the title-edit button. A public one hides nothing but
		// shows the panel with download, like, comment and ad-point counts instead.
		if (publishType == 0) {
			// ノベルのタイトル編集ボタン
			bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptList/btn_title_edit.png");
			final ImageView btnEditTitleView = (ImageView) findViewById(R.id.btn_edit_title);
			btnEditTitleView.setImageBitmap(bitmap);
			View editTitleView = (View) findViewById(R.id.btn_edit_title);
			androidx.core.app.c_2.c0(editTitleView, (int) (45f * ResourceHolder.scaleFactor), (int) (20f * ResourceHolder.scaleFactor));

			findViewById(R.id.novel_info_lt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.novel_info_lt).setVisibility(View.VISIBLE);

			bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "Common/bg_public_info.png");
			findViewById(R.id.novel_info_lt).setBackground(new BitmapDrawable(getResources(), bitmap));


			View dlCountBg = (View) findViewById(R.id.dl_count_iv);
			androidx.core.app.c_2.a0(dlCountBg, (int) (10f * ResourceHolder.scaleFactor), (int) (0f * ResourceHolder.scaleFactor));

			bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "Common/download_white.png");
			// Width and height of the download icon, kept for sizing the ad-point icon further
			// down.
			int bw_ad = bitmap.getWidth();
			int bh_ad = bitmap.getHeight();
			final ImageView dlImageView = (ImageView) findViewById(R.id.dl_count_iv);
			dlImageView.setImageBitmap(bitmap);

			View dlCountTv = (View) findViewById(R.id.dl_count_tv);
			androidx.core.app.c_2.a0(dlCountTv, (int) (10f * ResourceHolder.scaleFactor), (int) (0f * ResourceHolder.scaleFactor));
			TextView dlCountView = (TextView) findViewById(R.id.dl_count_tv);
			// For example, a downloadCount of 12 shows as "DL：12". The like and comment labels
			// below follow the same pattern.
			dlCountView.setText(new StringBuilder().append("DL：").append(String.valueOf(editingNovel.downloadCount)).toString());
			((TextView) findViewById(R.id.dl_count_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (22f * ResourceHolder.scaleFactor));


			View ratingBg = (View) findViewById(R.id.rating_iv);
			androidx.core.app.c_2.a0(ratingBg, (int) (20f * ResourceHolder.scaleFactor), (int) (0f * ResourceHolder.scaleFactor));

			bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "Common/heart_white.png");
			final ImageView ratingImageView = (ImageView) findViewById(R.id.rating_iv);
			ratingImageView.setImageBitmap(bitmap);

			View ratingTv = (View) findViewById(R.id.rating_tv);
			androidx.core.app.c_2.a0(ratingTv, (int) (10f * ResourceHolder.scaleFactor), (int) (0f * ResourceHolder.scaleFactor));
			TextView ratingView = (TextView) findViewById(R.id.rating_tv);
			ratingView.setText(new StringBuilder().append("いいね：").append(String.valueOf(editingNovel.rating)).toString());
			((TextView) findViewById(R.id.rating_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (22f * ResourceHolder.scaleFactor));


			View commentBg = (View) findViewById(R.id.comment_count_iv);
			androidx.core.app.c_2.a0(commentBg, (int) (20f * ResourceHolder.scaleFactor), (int) (0f * ResourceHolder.scaleFactor));

			bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "Common/comment_white.png");
			final ImageView commentView = (ImageView) findViewById(R.id.comment_count_iv);
			commentView.setImageBitmap(bitmap);

			View commentTv = (View) findViewById(R.id.comment_count_tv);
			androidx.core.app.c_2.a0(commentTv, (int) (10f * ResourceHolder.scaleFactor), (int) (0f * ResourceHolder.scaleFactor));
			TextView commentTV = (TextView) findViewById(R.id.comment_count_tv);
			commentTV.setText(new StringBuilder().append("コメント：").append(String.valueOf(editingNovel.commentCount)).toString());
			((TextView) findViewById(R.id.comment_count_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (22f * ResourceHolder.scaleFactor));


			// The ad-point row appears only when adPoint is nonzero. A value of 0 removes the row
			// from the layout with GONE.
			if(editingNovel.adPoint != 0) {
                findViewById(R.id.ad_point_lt).setVisibility(View.VISIBLE);

                androidx.core.app.c_2.b0(findViewById(R.id.ad_point_lt), 0, (int) (10f * ResourceHolder.scaleFactor), 0, 0);


                androidx.core.app.c_2.a0(findViewById(R.id.ad_point_iv), (int) (10f * ResourceHolder.scaleFactor), 0);
                androidx.core.app.c_2.l0(findViewById(R.id.ad_point_iv), bw_ad, bh_ad);

                bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "Common/icon_ad_point.png");
                final ImageView adPointImage = (ImageView) findViewById(R.id.ad_point_iv);
                adPointImage.setImageBitmap(bitmap);


                androidx.core.app.c_2.a0(findViewById(R.id.ad_point_tv), (int) (10f * ResourceHolder.scaleFactor), 0);
                TextView adPointTv = (TextView) findViewById(R.id.ad_point_tv);
                adPointTv.setText(new StringBuilder().append("みてね：").append(String.valueOf(editingNovel.adPoint)).toString());
                ((TextView) findViewById(R.id.ad_point_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (22f * ResourceHolder.scaleFactor));
            }else{
                findViewById(R.id.ad_point_lt).setVisibility(View.GONE);
            }
		}



		View menuView = (View) findViewById(R.id.btn_menu);
		androidx.core.app.c_2.c0(menuView, (int) (343f * ResourceHolder.scaleFactor), (int) (20f * ResourceHolder.scaleFactor));

		View newView = (View) findViewById(R.id.btn_new);
		androidx.core.app.c_2.c0(newView, (int) (20f * ResourceHolder.scaleFactor), (int) (15f * ResourceHolder.scaleFactor));

		View editModeView = (View) findViewById(R.id.btn_edit_mode);
		androidx.core.app.c_2.c0(editModeView, (int) (368f * ResourceHolder.scaleFactor), (int) (15f * ResourceHolder.scaleFactor));

		// Left padding of 180 design pixels pushes the count text past the section header image.
		View totalCountView = (View) findViewById(R.id.total_scene_count_tv);
		totalCountView.setPadding(
				(int) (180f * ResourceHolder.scaleFactor),
				(int) (12f * ResourceHolder.scaleFactor),
				(int) (0f * ResourceHolder.scaleFactor),
				(int) (0f * ResourceHolder.scaleFactor)
		);

		// ノベルDao(データベースの操作)
		NovelDao novelDao = new NovelDao(SceneListActivity.this);

		// メニューボタン
		bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptCreate/btn_menu.png");
		final ImageView menuImageView = (ImageView) findViewById(R.id.btn_menu);
		menuImageView.setImageBitmap(bitmap);

		// 新規ページ作成ボタン
		bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "NovelList/btn_novel_new.png");
		final ImageView newImageView = (ImageView) findViewById(R.id.btn_new);
		newImageView.setImageBitmap(bitmap);

		// 編集モードボタン
		bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptCreate/btn_edit_mode.png");
		final ImageView editModeImageView = (ImageView) findViewById(R.id.btn_edit_mode);
		editModeImageView.setImageBitmap(bitmap);

		// シーン一覧セクション
		bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptList/section_scene_list.png");
		final ImageView ssliImageView = (ImageView) findViewById(R.id.section_scene_list_iv);
		ssliImageView.setImageBitmap(bitmap);

		// 総シーン数
		final TextView ssCountTextView = (TextView) findViewById(R.id.total_scene_count_tv);
		// The count comes from the database, not from the adapter. onRestart recomputes it the
		// same way after returning from another screen.
		ssCountTextView.setText(new StringBuilder().append("総シーン数：").append(novelDao.countScenes(editingNovel.userNovelId)).toString());


		final TextView nt = (TextView) findViewById(R.id.novel_title_tv);
		nt.setText(editingNovel.novelTitle);

		((TextView) findViewById(R.id.total_scene_count_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (18f * ResourceHolder.scaleFactor));
		// コメント設定
		comments = new ArrayList<>();
		// Each entry must carry id, name, comment, date, user_id and nc_status. A JSONException in
		// any entry stops parsing and keeps the entries added before it. A null commentJson leaves
		// the list empty.
		try {
			if (editingNovel.commentJson !=null) {
				JSONArray json = new JSONArray(editingNovel.commentJson);
				for (int i = 0; i < json.length(); i++) {
					int id = json.getJSONObject(i).getInt("id");
					String name = json.getJSONObject(i).getString("name");
					String comment = json.getJSONObject(i).getString("comment");
					String date = json.getJSONObject(i).getString("date");
					int userId = json.getJSONObject(i).getInt("user_id");

					int ncStatus = json.getJSONObject(i).getInt("nc_status");
					comments.add(new ItemInfo(id, name, comment, date, userId, ncStatus));
				}
			}
		}catch (JSONException e){}


		// With transType 0 the editor opens immediately and no scenes are loaded here. The list
		// stays without an adapter until onRestart calls loadScenes when the user comes back.
		if (transType == 0) {
			Intent intent = new Intent(SceneListActivity.this, ScriptListActivity.class);
			intent.putExtra("nowEditNovel", editingNovel);
			intent.putExtra("transType", 0);
			startActivity(intent);
		} else {
			// The extra is read again with a default of -1, so only an explicit 1 loads scenes
			// now. Other nonzero values leave the list empty until onRestart.
			if (getIntent().getIntExtra("transType", -1) == 1) {
				loadScenes();
			}
		}

		// 編集モード押下
		((ImageView) findViewById(R.id.btn_edit_mode)).setOnClickListener(new SceneEditClickListener(SceneListActivity.this));

		// リスト押下
		((ListView) findViewById(R.id.scene_lv)).setOnItemClickListener(new SceneMoveItemClickListener(SceneListActivity.this));

		// タイトル編集
		((ImageView) findViewById(R.id.btn_edit_title)).setOnTouchListener(new View.OnTouchListener() {
			// Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP. The input dialog
			// opens on ACTION_UP wherever the finger is lifted. Returning true consumes every
			// event, so no click listener on this view would fire.
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptList/btn_title_edit_o.png");
						((ImageView) findViewById(R.id.btn_edit_title)).setImageBitmap(bitmap);
						break;
					case MotionEvent.ACTION_UP:
						bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptList/btn_title_edit.png");
						((ImageView) findViewById(R.id.btn_edit_title)).setImageBitmap(bitmap);

						// 入力ダイアログ生成
						AppDialog appDialog = new AppDialog(SceneListActivity.this);
						appDialog.createInputDialog(2, 30, editingNovel.novelTitle);

						break;
				}
				return true;
			}
		});

		// ノベルメニュー
		((ImageView) findViewById(R.id.btn_menu)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Same press and release handling as the title button, opening the novel menu with
				// the current publish state on release.
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptCreate/btn_menu_o.png");
						((ImageView) findViewById(R.id.btn_menu)).setImageBitmap(bitmap);
						break;
					case MotionEvent.ACTION_UP:
						bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptCreate/btn_menu.png");
						((ImageView) findViewById(R.id.btn_menu)).setImageBitmap(bitmap);
						// メニュー表示
						new ScenePopupMenu(SceneListActivity.this, publishType, editingNovel);
						break;
				}
				return true;
			}
		});

		// 新規ページ作成
		((ImageView) findViewById(R.id.btn_new)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "NovelList/btn_novel_new_o.png");
						((ImageView) findViewById(R.id.btn_new)).setImageBitmap(bitmap);
						break;
					case MotionEvent.ACTION_UP:
						bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "NovelList/btn_novel_new.png");
						((ImageView) findViewById(R.id.btn_new)).setImageBitmap(bitmap);

						// Opens the script editor with transType 1, unlike the automatic hand-off
						// in onCreate, which passes 0.
						Intent intent = new Intent(SceneListActivity.this, ScriptListActivity.class);
						intent.putExtra("nowEditNovel", editingNovel);
						intent.putExtra("transType", 1);
						startActivity(intent);
						break;
				}
				return true;
			}
		});

        // デフォルトパラメーターの設定
		loadDefaultParams();
	}

	/**
	 * Reads the scenes from the database, records their titles in sceneNames and decodes the
	 * epilogue fields from the first script string. It then binds a fresh adapter. For example,
	 * "...***2***Thanks\nbye", with a literal backslash-n, gives epilogueType 2 and epilogueText
	 * "Thanks", a newline, then "bye". "...***3" gives type 3 and keeps the text read from the
	 * database. "...***2***" gives type 2 and an empty text, because split drops the trailing
	 * empty piece.
	 */
	public void loadScenes(){
		NovelDao novelDao = new NovelDao(SceneListActivity.this);
		List<NovelScene> scenes = novelDao.getScenes(editingNovel.userNovelId);

		for(int i =0; i< scenes.size(); i++){
			sceneNames.put(scenes.get(i).sceneId, scenes.get(i).title);

			// The script is expected to be a JSON array whose first element is a string. get(0) is
			// called without a size check.
			com.google.gson.Gson gson = new com.google.gson.Gson();
			List<String> gsonData = gson.fromJson(scenes.get(i).script, List.class);

			String text =  gsonData.get(0);
			// Without a "***" marker the scene has no epilogue data, and its type and text stay as
			// read from the database.
			if(text.contains("***")){
				String[] sceneTypes = text.split("\\*\\*\\*", 2);
				sceneTypes[1].split("\"", 2);

				if(sceneTypes[1].contains("***")){

					String[] texts = sceneTypes[1].split("\\*\\*\\*");

					scenes.get(i).epilogueType = Integer.parseInt(texts[0]);

					if(texts.length >= 2){
						String result = texts[1];
						if (result.contains("\\n")) {
							result = texts[1].replace("\\n", "\n");
						}

						scenes.get(i).epilogueText = result;
					}else{
						scenes.get(i).epilogueText = "";
					}

				}else{
					// The part after the only marker must be numeric. Otherwise parseInt throws,
					// and the exception is not caught here.
					int tt = Integer.parseInt(sceneTypes[1]);
					scenes.get(i).epilogueType = tt;
				}
			}
		}

		// A new adapter replaces the old one on each call. Scroll position is restored separately
		// in onResume from the values saved in onPause.
		sceneAdapter = new SceneListAdapter(SceneListActivity.this, scenes);
		((ListView) findViewById(R.id.scene_lv)).setAdapter(sceneAdapter);
	}

	// 非公開処理
	public void unpublishNovel(final int novelId) {
		presenter.fetchUserNovel(novelId, new NovelApi.ResultCallback() {
			@Override
			public void onResponse(String response) {
				NovelDao novelDao = new NovelDao(SceneListActivity.this);
				novelDao.unpublishNovel(novelId);

				ConfirmDialog confirmDialog = new ConfirmDialog(SceneListActivity.this, "ノベル非公開処理が完了しました。");
				confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				confirmDialog.show();
			}
		});
	}

	/**
	 * Builds the BGM choices from the first material group. Song ids stored under "sort_bgm" are
	 * moved to the front one after another, so the last stored id ends up first. For example,
	 * sections with indexes [1,2,3] and stored [3,1] become [3,1,2] after [3] → [3,1,2]? No: after
	 * 3 they are [3,1,2] and after 1 they are [1,3,2]. Then entries with indexes 0 and -1 are
	 * prepended, giving [-1,0,1,3,2].
	 */
	public List<Section> buildBgmOptions() {
		// A copy of the section list, so reordering does not change the list held in
		// materialGroups. The Section objects themselves are shared.
		List<Section> bgmSections = new ArrayList<>(materialGroups.get(0).sections);

		if (!bgmSections.isEmpty()) {
			List<Integer> storedSongIds = (List<Integer>) loadObject("sort_bgm");

			if (storedSongIds != null) {
				// The loop walks this separate copy while bgmSections is modified, so the removals
				// and inserts do not disturb the iteration. A stored id with no matching section
				// is skipped.
				ArrayList<Section> remaining = new ArrayList<>(bgmSections);
				for (int order = 0; order < storedSongIds.size(); order++) {
					for (Section section : remaining) {
						if (storedSongIds.get(order) == section.index) {
							bgmSections.remove(section);
							bgmSections.add(0, section);
							break;
						}
					}
				}
			}
		}

		BgmItem silenceItem = new BgmItem();
		silenceItem.title = "なし";
		silenceItem.code = "0";
		bgmSections.add(0, new Section(0, silenceItem));
		// Registering these names is a side effect that onResume relies on after it clears
		// materialNames, even though it discards the returned list.
		materialNames.put(0, silenceItem.title);

		BgmItem continueItem = new BgmItem();
		continueItem.title = "ノベルのBGMを引き継ぐ";
		continueItem.code = "-1";
		// Added after the "なし" entry but also at index 0, so the option to keep the novel's BGM
		// ends up first in the list.
		bgmSections.add(0, new Section(-1, continueItem));
		materialNames.put(-1, continueItem.title);

		return bgmSections;
	}

	/**
	 * Restores the default flag values saved for this novel under the novel id in the
	 * "defaultParam" preferences. The string has the form "{flag_1=3, flag_2=0}", which is parsed
	 * into {flag_1:3, flag_2:0}. Any piece without "=" or with a non-integer value leaves
	 * flagParams null. Keys whose number no longer matches a parameter sequence of this novel are
	 * then removed.
	 */
	public void loadDefaultParams(){
		// 保存されたパラメータを取得
		String flagsJson = getSharedPreferences("defaultParam", Context.MODE_PRIVATE).getString(String.valueOf(editingNovel.userNovelId), "");

		// An empty or "{}" value keeps the current flagParams, which starts as an empty map.
		if(flagsJson.equals("{}") || flagsJson.equals("")){
			System.out.println("null");
		}else{
			// 「{key=value, ...}」形式の文字列をMapに変換する
			flagsJson = flagsJson.replace("{", "");
			flagsJson = flagsJson.replace("}", "");

			String[] jsonArray = flagsJson.split(",");

			// フラグタイプを格納するMapを作成
            Map<String, Integer> checkparamaters = new HashMap<>();
            // The label lets the missing-"=" check leave the outer loop from inside the while. The
            // catch blocks sit in the for body, so their plain break also ends the outer loop.
            paramLoop:
            for (int i=0; i<jsonArray.length; i++) {
				jsonArray[i] = jsonArray[i].trim();

				// A trimmed piece is normally a single line. A piece containing a line break would
				// be read as several lines, each parsed on its own.
				BufferedReader reader = new BufferedReader (new StringReader (jsonArray[i]));
				try {
					// 1行ずつ読み出し
					String str;
					while ((str = reader.readLine ()) != null) {
						int pos = str.indexOf ("=");

						// 「=」が無い場合は変換を中止
						if (pos == -1) {
							checkparamaters = null;
							break paramLoop;
						}
						String key = str.substring(0, pos);
						// The pre-increment skips the "=". Spaces after it are not trimmed, so
						// "flag_1= 3" makes parseInt throw and discards the whole map.
						int value = Integer.parseInt(str.substring(++pos,str.length()));

						checkparamaters.put(key, value);
					}
				} catch (NumberFormatException e) {
					checkparamaters = null;
					break;

				} catch (IOException e) {
					checkparamaters = null;
					break;
				}
			}
			// Assigned even when parsing failed, which sets flagParams to null.
			this.flagParams = checkparamaters;
		}
		// 登録されていないフラグを除外する
		NovelDao novelDao = new NovelDao(SceneListActivity.this);
		List<Instruction> chapterParameterses = novelDao.getParameterSummaries(editingNovel.userNovelId);

		// After a failed parse flagParams stays null and no key filtering takes place.
		if (flagParams == null) {
			return;
		}
		// The keys are copied to an array first, so removing entries inside the loop does not
		// change the set being iterated.
		Object[] paraKeys = flagParams.keySet().toArray();
		for (Object paraLabel : paraKeys) {

			boolean isExist = false;

			for(Instruction param: chapterParameterses){
				// "flag_12" becomes 12 and is compared with each parameter's sequence. A key whose
				// remainder is not an integer makes Integer.valueOf throw here.
				if(param.sequence == Integer.valueOf(((String) paraLabel).replaceAll("flag_", ""))){
					isExist = true;
				}
			}
			if(!isExist){
				this.flagParams.remove(paraLabel);
			}
		}
	}

    /**
     * Clears the selection counters, restores the idle edit-mode image and redraws the list.
     * sceneAdapter must already exist, which is why onRestart calls this after loadScenes.
     */
    public void exitEditMode() {
        selectedCount = 0;
        checkedCount = 0;

        bitmap = BitmapUtils.loadBitmap(SceneListActivity.this, "ScriptCreate/btn_edit_mode.png");
        ((ImageView) findViewById(R.id.btn_edit_mode)).setImageBitmap(bitmap);

        sceneAdapter.notifyDataSetChanged();
        ((ListView) findViewById(R.id.scene_lv)).setDrawSelectorOnTop(false);
    }

	/**
	 * On a worker thread, reloads each scene's effects and aligns every parameter list with
	 * params. The script is then rebuilt and saved. An exception ends the loop silently, and
	 * scenes saved before it keep their changes. The Handler is created on the calling thread,
	 * which must have a Looper, normally the UI thread, so that the finally block's refresh and
	 * dismiss run there.
	 */
	public void applyParamsToScenes(final List<NovelScene> scenes, final List<Instruction> params, final List<Integer> removedIds){

		final NovelDao novelDao = new NovelDao(SceneListActivity.this);
		final SceneDbWriter sceneDbWriter = new SceneDbWriter(SceneListActivity.this);
		final ScriptExporter scriptExporter = new ScriptExporter();

		progressDialog.show();
		final Handler handler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					for (final NovelScene novelscene : scenes) {

						List<Effect> scriptList = novelDao.getScripts(editingNovel.userNovelId, novelscene.sceneId);

						// Walks backwards so that removing the current effect does not shift the
						// next one to be checked.
						for (int s=scriptList.size()-1; s>=0; s--){
							Effect sdata = scriptList.get(s);

							// A type 10 effect is dropped when there are no parameters. Otherwise
							// its instructions become a copy of params in which each kind the
							// effect already sets keeps the effect's own instruction. For example,
							// params of kinds [1,2,3] and an effect setting kinds 2 and 5 give
							// [default 1, own 2, default 3], so kind 5 is lost.
							if(sdata.type == 10){
								if(params.isEmpty()){
									scriptList.remove(sdata);
								}else {
									ArrayList<Instruction> chparams = new ArrayList<>(params);
									for (Instruction setParam : sdata.instructions) {

										// 削除されたパラメータを参照している設定を初期化
										if (setParam.valueB == -2) {
											for (int i = 0; i < removedIds.size(); i++) {
												if (setParam.valueC == removedIds.get(i)) {
													setParam.valueA = 0;
													setParam.valueB = 0;
													setParam.valueC = 0;
												}
											}
										}

										for (int i = 0; i < chparams.size(); i++) {
											if (chparams.get(i).kind == setParam.kind) {
												chparams.set(i, setParam);
												break;
											}
										}
									}
									sdata.instructions = chparams;
								}
							}else if((sdata.type == 9) || (sdata.type == 8)){
								if(params.isEmpty()){
									scriptList.remove(sdata);
								}else {
									for (Chapter setParam : sdata.branches) {
										ArrayList<Instruction> chparams = new ArrayList<>(params);

										for (Instruction element : setParam.elements) {
											for (int i = 0; i < chparams.size(); i++) {
												if (chparams.get(i).kind == element.kind) {
													chparams.set(i, element);
													break;
												}
											}
										}

										setParam.elements = chparams;
									}
								}
							}
						}

						// シナリオを更新
						novelscene.script = scriptExporter.buildScriptArray(scriptList, String.valueOf(novelscene.epilogueType), novelscene.epilogueText).toString();

						// データベースのシーン情報を更新
						sceneDbWriter.saveScene(editingNovel, novelscene, scriptList, 2, false);
					}

				} catch (Exception e) {
				} finally {
					// 表示更新
					handler.post(new Runnable() {
						@Override
						public void run() {
							sceneAdapter.notifyDataSetChanged();
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
							user.fail();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Parses a profile response shaped {"user":{"novel_list":[...],"profile":{...}}} and shows it
	 * in a full-screen dialog. A missing key or a malformed body throws and is swallowed, so
	 * nothing is shown.
	 */
	public void showUserProfile(String result) {
		try {

			JSONObject data = new JSONObject(result);
			JSONObject userJson = data.getJSONObject("user");
			JSONArray novelArray = userJson.getJSONArray("novel_list");
			JSONObject profileJson = userJson.getJSONObject("profile");

			UserData userData = new UserData(
					profileJson.getInt("author_id"),
					profileJson.getString("name"),
					profileJson.getString("introduction"),
					profileJson.getInt("is_favorite"),
					profileJson.getInt("is_mine"),
					profileJson.getInt("is_blocked"),
					novelArray
			);

			final UserProfileView profileView = new UserProfileView(SceneListActivity.this, userData, true);
			final FullScreenDialogFragment fragment = new FullScreenDialogFragment();
			fragment.setContentView(profileView);
			fragment.setCanceledOnTouchOutside(false);
			fragment.setDismissOnStop(false);

			profileView.setListener(new UserProfileView.ProfileListener() {
				@Override
				public void onBackgroundClick() {
					fragment.dismiss();
				}

				@Override
				public void onBlockChange(final int blocked, int userId) {
					// Sends the opposite of the current state. For example, blocked 1 sends 0,
					// shows the unblock message and switches the button to not blocked.
					presenter.blockUser(userId, blocked == 1 ? 0 : 1, new NovelApi.ResultCallback() {
						@Override
						public void onResponse(String response) {
							String message = blocked == 1 ?
									"ブロックを解除しました。\nデータ更新のためTOPページに戻りますか？" :
									"ブロックしました。\nデータ更新のためTOPページに戻りますか？";
							profileView.updateBlockButton(blocked != 1);

							final ConfirmDialog confirmDialog = new ConfirmDialog(SceneListActivity.this, "", true, message);
							confirmDialog.setButtonTexts("OK", "戻らずに続ける");
							confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
								@Override
								public void onConfirm() {
									Intent top_intent = new Intent(SceneListActivity.this, TopActivity.class);
									// NEW_TASK with CLEAR_TOP returns to an existing TopActivity
									// and removes the screens above it, including this one.
									top_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(top_intent);
								}
							});
							confirmDialog.show();
						}
					});

				}

				@Override
				public void onFavoriteChange(final int favorite, int userId) {
					// The first argument is the toggled favourite state as a string, "0" when the
					// author is currently a favourite and "1" when not. The button flips only
					// after the response arrives.
					presenter.fetchAuthorNovels(String.valueOf(favorite == 1 ? 0 : 1), String.valueOf(userId), new NovelApi.ResultCallback() {
						@Override
						public void onResponse(String response) {
							profileView.updateFavoriteButton(favorite != 1);
						}
					});
				}

				@Override
				public void onNovelSelect(NovelInfo novel) {
					fragment.dismiss();
					presenter.openNovel(novel, 1);
				}
			});

			fragment.show(getSupportFragmentManager(), "page_user_profile");

		} catch (Exception e) {

		}
	}

	/**
	 * Opens a full-screen text editor for the epilogue of the scene at the given adapter position.
	 * Result 0 saves the text and result 1 opens a parameter picker. Closing the keyboard shows
	 * the two choices again.
	 */
	public void editEpilogueText(final int position){

		final MenuDialog2 menu = new MenuDialog2(SceneListActivity.this);

		menu.setListener(new TextInputPopup.TextInputListener() {
			@Override
			public void onResult(int result, String text) {
				if(result == 0) {
					((NovelScene)sceneAdapter.getItem(position)).epilogueText = text;

					try {
						// The first script string has the form "prefix::head***type" or
						// "prefix::head***type***text" and is rewritten with the new text. For
						// example, "x::y***2" and "x::y***2***Old" both become "x::y***2***Hello"
						// for "Hello".
						JSONArray json = new JSONArray(((NovelScene)sceneAdapter.getItem(position)).script);

						String[] prologues = json.get(0).toString().split("::");

						// Without a "***" marker the script and database are left unchanged, while
						// the epilogue text set above stays only in memory.
						if (prologues[1].contains("***")) {
							String[] subJsonArray = prologues[1].split("\\*\\*\\*", 2);


							if(subJsonArray[1].contains("***")){
								String[] newSubJsonArray = subJsonArray[1].split("\\*\\*\\*");
								subJsonArray[1] = newSubJsonArray[0] + "***" + text;
							}else{
								subJsonArray[1] =subJsonArray[1] + "***" + text;
							}

							prologues[1] = subJsonArray[0] + "***" + subJsonArray[1];

							json.put(0, prologues[0] + "::" + prologues[1]);
							((NovelScene) sceneAdapter.getItem(position)).script = json.toString();
							sceneAdapter.notifyDataSetChanged();

							SceneDbWriter sceneDbWriter = new SceneDbWriter(SceneListActivity.this);
							// Writes every scene held by the adapter, not only the edited one.
							sceneDbWriter.replaceScenes(editingNovel, sceneAdapter.scenes);
						}

					} catch (JSONException e) {
					}
					// Runs even after a JSONException, so the editor closes whether or not the
					// script was saved.
					onSubmit();
				}else if(result == 1){
					NovelDao novelDao = new NovelDao(SceneListActivity.this);
					List<Instruction> params = novelDao.getParameterSummaries(editingNovel.userNovelId);

					if(params.size()>0){
						EmbedParameterView embedParameterView = new EmbedParameterView(SceneListActivity.this, params);
						embedParameterView.setListener(new EmbedParameterView.EmbedParameterListener() {
							@Override
							public void onSelected(String paramLabel) {
								menu.appendText(paramLabel);

								// The picker is found by the tag it was shown with below, and is
								// closed after its label has been appended to the editor text.
								androidx.fragment.app.DialogFragment modal = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag("embed_parameter_list_page");
								if (modal != null) {
									modal.dismiss();
								}
							}
						});

						FullScreenDialogFragment fragment = new FullScreenDialogFragment();
						fragment.setDismissListener(new FullScreenDialogFragment.DismissCallback() {
							@Override
							public void onDismiss() {
								menu.hideKeyboard();
							}
						});

						fragment.setContentView(embedParameterView);
						fragment.show(getSupportFragmentManager(), "embed_parameter_list_page");

					}else{
						// With no parameters defined for the novel, only a notice is shown and the
						// editor stays open.
						new ConfirmDialog(SceneListActivity.this, "パラメータが設定されていません。").show();
					}
				}
			}

			@Override
			public void onSubmit() {
				androidx.fragment.app.DialogFragment modal = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag("page_edit_epilogue_text");
				if (modal != null) {
					modal.dismiss();
				}
			}

			@Override
			public void onDismiss() {
				menu.showMenu(new String[]{"編集完了", "パラメータ埋め込み"});
			}
		});
		menu.appendText(((NovelScene) sceneAdapter.getItem(position)).epilogueText);

		FullScreenDialogFragment fragment = new FullScreenDialogFragment();
		fragment.setContentView(menu);
		fragment.show(getSupportFragmentManager(), "page_edit_epilogue_text");
	}

	/**
	 * Edits the novel's special-thanks text with the same choose-save-or-embed flow as the
	 * epilogue editor. It starts from the stored text and saves through updateSpecialThanks when
	 * the first choice is taken.
	 */
	public void editSpecialThanks(){

		final ChoicePopup choicePopup = new ChoicePopup(this);
		choicePopup.setListener(new TextInputPopup.TextInputListener() {

			@Override
			public void onDismiss() {
				choicePopup.showChoices(new String[]{"編集完了","パラメータ埋め込み"});
			}

			@Override
			public void onResult(int result, String text) {
				NovelDao novelDao = new NovelDao(SceneListActivity.this);

				if(result == 0) {
					novelDao.updateSpecialThanks(editingNovel.userNovelId, text);
					onSubmit();
				}else if(result == 1){
					List<Instruction> params = novelDao.getParameterSummaries(editingNovel.userNovelId);
					if(params.size()>0){
						EmbedParameterView embedParameterView = new EmbedParameterView(SceneListActivity.this, params);
						embedParameterView.setListener(new EmbedParameterView.EmbedParameterListener() {
							@Override
							public void onSelected(String paramLabel) {
								choicePopup.appendText(paramLabel);

								androidx.fragment.app.DialogFragment modal = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag("embed_parameter_list_page");
								if (modal != null) {
									modal.dismiss();
								}
							}
						});

						FullScreenDialogFragment fragment = new FullScreenDialogFragment();
						fragment.setDismissListener(new FullScreenDialogFragment.DismissCallback() {
							@Override
							public void onDismiss() {
								choicePopup.hideKeyboard();
							}
						});
						fragment.setContentView(embedParameterView);
						fragment.show(getSupportFragmentManager(), "embed_parameter_list_page");

					}else{
						new ConfirmDialog(SceneListActivity.this, "パラメータが設定されていません。").show();
					}
				}
			}

			@Override
			public void onSubmit() {
				// Closes the editor by the tag it was shown with at the end of editSpecialThanks.
				androidx.fragment.app.DialogFragment modal = (FullScreenDialogFragment) getSupportFragmentManager().findFragmentByTag("page_write_special_thanks");
				if (modal != null) {
					modal.dismiss();
				}

			}
		});


		NovelDao novelDao = new NovelDao(this);
		String text = novelDao.getSpecialThanks(editingNovel.userNovelId);
		choicePopup.appendText(text);

		FullScreenDialogFragment fragment = new FullScreenDialogFragment();
		fragment.setContentView(choicePopup);
		fragment.show(getSupportFragmentManager(), "page_write_special_thanks");
	}

	/**
	 * Restores the saved scroll position, then rebuilds the material lookups on a worker thread
	 * behind a non-cancellable progress dialog. The list is redrawn and the dialog closed through
	 * the Handler once that finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		setupDisplayMetrics();

		try {
			((ListView) findViewById(R.id.scene_lv)).setSelectionFromTop(scrollPosition, scrollOffset);
		}catch (Exception e){

		}

		final CustomProgressDialog progress = new CustomProgressDialog(this);
		progress.setCancelable(false);
		progress.show();

		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Cleared first so names from removed materials do not linger. buildBgmOptions
				// then adds the 0 and -1 entries again.
				materialNames.clear();

				usedMaterialMap = (Map<Integer, Map<Integer, Set<Integer>>>) loadObject("createNovelUsedMaterialList");
				if(usedMaterialMap == null){
					usedMaterialMap = new HashMap<>();
				}

				materialGroups = (List<Volume>) loadObject("m_03");

				if(materialGroups == null){
					materialGroups = new ArrayList<>();
				}

				for (Volume volume : materialGroups) {
					for (Section section : volume.sections) {
						// <素材ID, 素材名>
						materialNames.put(Integer.parseInt(section.elements.get(0).code), section.elements.get(0).title);
					}
				}

				if (!materialGroups.isEmpty()) {
					// Called only for its side effect on materialNames; the returned list is not
					// kept. The emptiness check guards its get(0).
					buildBgmOptions();
				}

				handler.post(new Runnable() {
					@Override
					public void run() {

						// The adapter is still null when onCreate handed off to ScriptListActivity
						// without loading scenes.
						if (sceneAdapter != null) {
							sceneAdapter.notifyDataSetChanged();
						}

						if(progress.isShowing()){
							progress.dismiss();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Runs when the user returns from another screen. It recomputes the scene count, reloads the
	 * list and leaves edit mode. loadScenes must come before exitEditMode because exitEditMode
	 * uses the adapter that loadScenes creates.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		setupDisplayMetrics();

		NovelDao novelDao = new NovelDao(SceneListActivity.this);
		// 総シーン数
		final TextView ssCountTextView = (TextView) findViewById(R.id.total_scene_count_tv);
		ssCountTextView.setText(new StringBuilder().append("総シーン数：").append(novelDao.countScenes(editingNovel.userNovelId)).toString());

		loadScenes();

		// 編集モード解除
		exitEditMode();

		String.valueOf(publishType);

	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Saves the first visible row and its top offset. With an empty list getChildAt(0) is
			// null, the exception is ignored and the earlier values are kept.
			scrollPosition = ((ListView) findViewById(R.id.scene_lv)).getFirstVisiblePosition();
			scrollOffset = ((ListView) findViewById(R.id.scene_lv)).getChildAt(0).getTop();
		}catch(Exception e){

		}

		// Cached bitmaps are dropped on every pause, and the screens load their images again when
		// shown.
		BitmapCache.evictAll();
	}



	@Override
	protected void onStop() {
		super.onStop();
	}



	/**
	 * Only when the root FrameLayout has exactly two children is the key passed to the superclass
	 * and reported as handled. With any other child count, for example while an extra view is
	 * attached, the method returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (((FrameLayout) findViewById(R.id.root)).getChildCount() != 2) {
			return false;
		}
		super.onKeyDown(keyCode, event);
		return true;
	}
}
