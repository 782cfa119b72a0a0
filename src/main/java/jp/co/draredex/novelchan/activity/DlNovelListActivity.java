/*
 * Shows the novels the user has downloaded in a list, with buttons and an ad banner. onCreate
 * skins the views with loaded bitmaps and sizes them by ResourceHolder.scaleFactor, may show an
 * error-code dialog, and then calls loadNovelList(1). When online, that first load builds the list
 * from the server result held in AppState.searchQuery and removes entries not published from the
 * local store; when offline it reads the store alone. onRestart reloads in merge mode, and the row
 * last tapped is scrolled back into place. The search, extra and delete buttons hand off to
 * presenter and DeleteNovelPopup.
 */
package jp.co.draredex.novelchan.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.c_2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.AppState;
import app.dialog.ConfirmDialog;
import app.list.adapter.NovelListAdapter2;
import app.novel.db.DownloadStore;
import app.popup.DeleteNovelPopup;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.room.database.AppDatabase;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DlNovelListActivity extends NovelHomeActivity implements
	AdapterView.OnItemClickListener {

	/**
	 * Scroll state saved by onItemClick: the tapped row's position and its view's top offset in
	 * pixels. loadNovelList restores it once and then resets both to 0.
	 */
	private int selectedPosition = 0;
	private int selectedTop = 0;
	public NovelListAdapter2 novelAdapter;
	/**
	 * Published entries from the last first load, kept as parsed from the server JSON. Later
	 * reloads use them to refresh matching entries in novels by novelId.
	 */
	private List<NovelInfo> downloadedNovels;
	/**
	 * ダウンロード済みの小説一覧を格納するリスト
	 */
	public List<NovelInfo> novels;

	/**
	 * Maps a novel id to its compositeKey and is handed to the adapter. Only a first load fills
	 * it, and only for entries whose key is non-null.
	 */
	Map<Integer, String> titleMap = new HashMap<Integer, String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dl_novel_list);

		setupDisplayMetrics();

		try {
			FileInputStream fis = openFileInput("dlNovelDataMap");
			ObjectInputStream ois = new ObjectInputStream(fis);
			Map<String,Object> dlNovelDataMap = (Map<String,Object>) ois.readObject();
			ois.close();
			fis.close();
			dlNovelDataMap.toString();
		} catch (Exception e) {
		}

		String topText = "";
		setupTitleBar(topText);

		// The message extra is passed as it is, so it is null when the starting intent sets none.
		String message = getIntent().getStringExtra("message");
		setupBalloon(message);
		String errorCode = getIntent().getStringExtra("error_code");
		// The dialog appears only when the intent carries a non-empty error_code, and the code is
		// appended to the text so the user can quote it.
		if (errorCode != null && !errorCode.isEmpty()) {
			// メッセージダイアログ
			AlertDialog dialog = new ConfirmDialog(this, "運営からのお願い。", false, null);
			dialog.setMessage("素材情報に不整合が発生している恐れがあります。\n下記のコードを記録の上、運営までお問い合わせください。\n"
				+ errorCode);
			dialog.show();
		}

		bitmap = BitmapUtils.loadBitmap(this, "Common/btn_all_delete.png");
		((ImageView)findViewById(R.id.btn_delete)).setImageBitmap(bitmap);
		c_2.f0(findViewById(R.id.btn_delete), 0, 0, (int) (185.0F * ResourceHolder.scaleFactor), 0, 21);

		bitmap = BitmapUtils.loadBitmap(this, "Common/fav_user.png");
		((ImageView)findViewById(R.id.btn_extra)).setImageBitmap(bitmap);
		c_2.f0(findViewById(R.id.btn_extra), (int) (462.0F * ResourceHolder.scaleFactor), 0, 0, 0, 19);

		//背景付け替え
		bitmap = BitmapUtils.loadBitmap(this, "background/common_bg.png");
		((ImageView)findViewById(R.id.background)).setImageBitmap(bitmap);

		c_2.c0(findViewById(R.id.novel_search_iv), (int) (200.0F * ResourceHolder.scaleFactor), (int) (250.0F * ResourceHolder.scaleFactor));
		bitmap = BitmapUtils.loadBitmap(this, "DlNovelList/btn_novel_search.png");
		((ImageView)findViewById(R.id.novel_search_iv)).setImageBitmap(bitmap);

		c_2.c0(findViewById(R.id.dl_novel_list_ll), 0, (int) (330.0F * ResourceHolder.scaleFactor));
		bitmap = BitmapUtils.loadBitmap(this, "PublicNovelList/section_blank.png");
		((ImageView)findViewById(R.id.blank_iv)).setImageBitmap(bitmap);

		c_2.c0(findViewById(R.id.blank_tv), (int) (20.0F * ResourceHolder.scaleFactor), (int) (6.0F * ResourceHolder.scaleFactor));
		((TextView) findViewById(R.id.blank_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 24.0F);
		c_2.l0(findViewById(R.id.ad_layout), -1, (int) (ResourceHolder.scaleFactor * 88.0F));

		// A first load, so that novels and downloadedNovels exist before onRestart's merging
		// reload runs.
		loadNovelList(1);

		((ImageView)findViewById(R.id.novel_search_iv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.requestNovelList(13, 0, 100);
			}
		});
		final DlNovelListActivity act = this;

		((ImageView)findViewById(R.id.btn_extra)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.showMenu();
			}
		});

		((ImageView)findViewById(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The novels field is read at tap time, so the popup gets the list built by the
				// latest loadNovelList.
				new DeleteNovelPopup(act,novels);
			}
		});
	}


	/**
	 * _first 1 rebuilds both lists from AppState.searchQuery. Any other value merges into the existing
	 * lists, so a first load must have run. Offline, the list comes only from the local store.
	 */
	public void loadNovelList(int _first){
		DownloadStore novelController = new DownloadStore(this);
		// A missing extra defaults to 1 (online); only an explicit other value takes the offline
		// branch, which reads the local store alone.
		int connectFlag = getIntent().getIntExtra("connection", 1);// ネット接続フラグ
		if (connectFlag == 1) {
			if (_first == 1) {
				novels = new ArrayList<NovelInfo>();
				downloadedNovels = new ArrayList<NovelInfo>();
				try {
					JSONObject json = new JSONObject(AppState.searchQuery);
					JSONArray array = json.getJSONArray("result_list");
					// A JSONException at any element ends the loop and keeps the entries added so
					// far; malformed searchQuery leaves both lists empty before the merge.
					for (int i=0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						NovelInfo info = new NovelInfo(jsonObject.toString());

						if(jsonObject.getInt("publish_status")==1){
							novels.add(
									novelController.getNovelWithUpdateFlag(jsonObject));
							downloadedNovels.add(info);
							if(info.compositeKey()!=null){
								titleMap.put(Integer.valueOf(info.novelId), info.compositeKey());
							}
						} else {
							//本登録になってない場合、DL済みデータからも削除
							try{
								// Entries whose publish_status is not 1 are deleted from the store
								// along with their material rows. Any failure here is swallowed so
								// that the remaining entries still load.
								novelController.deleteNovel(jsonObject.getInt("novel_id"));
								AppDatabase database = AppDatabase.getInstance(this);
								database.dlNovelMaterialDao().deleteByNovelId(jsonObject.getInt("novel_id"));
							}catch(Exception e){
								//なにもしない
							}
						}
					}
				} catch (JSONException e) {
				}
				// mergeNovelList's result replaces novels, while downloadedNovels keeps only the
				// server entries.
				novels = novelController.mergeNovelList(novels);
			} else {
				ArrayList<NovelInfo> dl = (ArrayList<NovelInfo>) novelController
					.getAllNovels();
				// Prepends the store's first diff novels in store order. With diff 2, i=0 inserts
				// dl[1] at 0 and i=1 inserts dl[0] at 0, giving dl[0], dl[1], then the old list.
				// If diff is zero or negative, nothing is added.
				int diff = dl.size() - novels.size();
				for (int i = 0; i < diff; i++) {
					novels.add(0, dl.get(diff - 1 - i));
				}
				// Each novel whose novelId matches an entry in downloadedNovels is rebuilt with
				// getNovelWithUpdateFlag from that entry's JSON. The first match wins, and novels
				// with no match stay as they are.
				for (int i = 0; i < novels.size(); i++) {
					for (int j = 0; j < downloadedNovels.size(); j++) {
						if (novels.get(i).novelId.equals(downloadedNovels
							.get(j).novelId)) {
							novels.set(i,novelController
								.getNovelWithUpdateFlag(downloadedNovels.get(j)
									.json));
							break;
						}
					}
				}
			}
		} else {
			novels = novelController.getAllNovels();
		}
		// A new adapter is built on every load, and the saved scroll state is applied right after
		// it is attached.
		novelAdapter = new NovelListAdapter2(this, novels,titleMap);
		((ListView) findViewById(R.id.dl_novel_lv)).setAdapter(novelAdapter);
		((ListView) findViewById(R.id.dl_novel_lv))
			.setOnItemClickListener(this);
		((ListView) findViewById(R.id.dl_novel_lv)).setSelectionFromTop(
			selectedPosition, selectedTop);
		// Reset so that the next reload starts at the top unless another row is tapped first.
		selectedPosition = 0;
		selectedTop = 0;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// リスト内の選択後位置調整
		selectedPosition = position;
		selectedTop = arg1.getTop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the activity re-reads the store in merge mode instead of rebuilding the
		// list from searchQuery.
		loadNovelList(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// アドの読み込み
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// A fresh ad request is made on every resume.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
