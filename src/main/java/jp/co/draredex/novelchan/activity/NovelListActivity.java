/*
 * Shows a paged list of novels under a header panel that chooses which list to show: several
 * ranking and newest lists, plus tag and keyword search. Novel data arrives as JSON, first through
 * the "NovelInfoList" intent extra in onCreate and later from presenter requests. loadNovelList
 * parses one page into novels, and refreshList rebuilds the adapter, the header label and the
 * scroll position. Paging is a two-step handshake. onScroll raises needLoadMore near the bottom.
 * onScrollStateChanged, once scrolling is idle and the previous loadNovelList has set isLoading,
 * asks for the next 100 items at offset pageNo*100. The static helpers slide the selection panel
 * and open the two searches.
 */
package jp.co.draredex.novelchan.activity;

import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.dialog.AppDialog;
import app.list.adapter.ChoiceAdapter;
import app.list.adapter.NovelListAdapter3;
import app.scriptlist.model.ScriptIdName;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.CustomImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelListActivity extends NovelHomeActivity implements AbsListView.OnScrollListener {

    /**
     * Backing list handed to the adapter. loadNovelList either replaces it or appends a page to
     * it, and choosing a target in the panel swaps in an empty list.
     */
    private List<NovelInfo> novels;
    private NovelListAdapter3 novelListAdapter;

    /**
     * Type of the list currently shown, using the ScriptIdName ids built in onCreate. 13 is the
     * first entry; 100 and 101 select tag and keyword search.
     */
    public int listType = 13;
    public NovelInfo selectedNovel;
    /**
     * Number of pages loaded so far; the next page is requested at offset pageNo*100.
     */
    public int pageNo;

    // 検索対象選択Adapter
    private ChoiceAdapter searchTargetAdapter;
    /**
     * Type shown by the previous refreshList call; starts at -1 before the first refresh.
     */
    public int lastListType = -1;

    // 取得可能な最大ページ
    private int maxPage = 0;
    // 追加読み込み可能か
    private boolean isLoading;
    // 追加読み込みが必要か
    boolean needLoadMore = false;

    /**
     * Row to scroll back to after a load-more. onScroll records it while the last row is visible.
     * refreshList reuses the existing adapter when it is positive, then resets it to 0.
     */
    private int firstVisibleItemPosition = 0;

    /**
     * Keyword sent to searchNovels when paging a search; also used as the initial text of the
     * keyword dialog.
     */
    String keyword = "";
    List<Integer> tagIds = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_list);
        setupDisplayMetrics();

        // 初期化
        pageNo = 0;

        // 渡された小説リストを読み込み
        try {
            // First page passed in by the caller. isAll is true, so novels starts fresh and pageNo
            // goes from 0 to 1.
            String json = getIntent().getStringExtra("NovelInfoList");
            loadNovelList(json, listType, true);
        } catch (Exception e) {

        }

        // ヘッダー生成
        setupTitleBar("");

        bitmap = BitmapUtils.loadBitmap(this, "Common/bg_cell_1.png");
        findViewById(R.id.search_header).setBackground(new BitmapDrawable(getResources(), bitmap));
        androidx.core.app.c_2.l0(findViewById(R.id.search_header),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (105 * ResourceHolder.scaleFactor));

        // 検索対象の文字サイズ
        ((TextView) findViewById(R.id.search_target_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * ResourceHolder.scaleFactor);

        // The ids become list types. 100 and 101 take the tag and keyword search paths; every
        // other id goes to requestNovelList.
        ArrayList<ScriptIdName> list = new ArrayList<>();

        // Formats the previous month into the labels of the two monthly entries. Calendar.add
        // wraps across years, so January yields December of the year before.
        SimpleDateFormat iinetsuki = new SimpleDateFormat("（y年M月）");
        Calendar cal = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        cal.setTime(date);
        // １ヶ月引く
        cal.add(Calendar.MONTH, -1);
        Date oneMonthAgo = cal.getTime();

        // リスト対象選択
        list.add(new ScriptIdName(13, "みてね"));
        list.add(new ScriptIdName(4, "トレンド"));
        list.add(new ScriptIdName(3, "いいね（累計）"));
        list.add(new ScriptIdName(10, "いいね" + iinetsuki.format(oneMonthAgo)));
        list.add(new ScriptIdName(2, "DL数（累計）"));
        list.add(new ScriptIdName(11, "DL数" + iinetsuki.format(oneMonthAgo)));
        list.add(new ScriptIdName(8, "最新（ながい）"));
        list.add(new ScriptIdName(9, "最新（みじかい）"));
        list.add(new ScriptIdName(1, "最新"));
        list.add(new ScriptIdName(100, "タグ検索"));
        list.add(new ScriptIdName(101, "検索"));

        searchTargetAdapter = new ChoiceAdapter(list);
        ListView selectTarget = findViewById(R.id.search_target_select_lv);
        selectTarget.setAdapter(searchTargetAdapter);
        selectTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an entry first slides the panel away. It then resets paging and empties
                // novels so the response starts from page 0.
                NovelListActivity.this.openSearchPanel(NovelListActivity.this);

                // This local shadows the field. The field listType only changes when loadNovelList
                // runs on the response.
                int listType = searchTargetAdapter.getChoice(position).id;
                pageNo = 0;
                novels = new ArrayList<>();

                firstVisibleItemPosition = 0;
                if (listType == 100) {
                    // タグ検索
                    loadTagNovels(NovelListActivity.this);
                } else if (listType == 101) {
                    showSearchDialog(NovelListActivity.this);
                } else {
                    // すべて取り直し
                    presenter.requestNovelList(listType, 0, 100);
                }
            }
        });

        // The arrow's tag holds the panel state. 0 means never shown, 1 means hidden by
        // openSearchPanel, 2 means shown by closeSearchPanel. The open/close names are inverted
        // relative to what the list does.
        findViewById(R.id.search_arrow_iv).setTag(0);
        findViewById(R.id.search_arrow_iv).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                // Tags 0 and 1 mean the list is hidden, so a tap reveals it; tag 2 hides it.
                int selected = (int) view.getTag();
                if (selected == 0 || selected == 1) {
                    closeSearchPanel(NovelListActivity.this);
                } else {
                    openSearchPanel(NovelListActivity.this);
                }

                // Makes the frame visible on the first toggle. From then on it is moved only by
                // translation.
                findViewById(R.id.search_target_select_fl).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.search_target_select_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the frame while the list is shown (tag 2) slides it away; in any other
                // state the tap does nothing.
                int selected = (int) findViewById(R.id.search_arrow_iv).getTag();
                if (selected == 2) {
                    openSearchPanel(NovelListActivity.this);
                }
            }
        });

        findViewById(R.id.search_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the header acts exactly like a tap on the arrow.
                findViewById(R.id.search_arrow_iv).performClick();
            }
        });

        findViewById(R.id.search_target_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field, i.e. the type currently shown. While a search result is
                // displayed, tapping the label reruns that search instead of toggling the panel.
                if (listType == 100) {
                    loadTagNovels(NovelListActivity.this);
                } else if (listType == 101) {
                    showSearchDialog(NovelListActivity.this);
                } else {
                    findViewById(R.id.search_arrow_iv).performClick();
                }
            }
        });

        // 小説リスト
        View novel_list = findViewById(R.id.novel_list_ll);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Scaled like every other size here, so the top margin is 190 design units; at scaleFactor
        // 1.5 that is 285 px.
        lp.setMargins((int) (0 * ResourceHolder.scaleFactor), (int) (190 * ResourceHolder.scaleFactor), 0, 0);
        novel_list.setLayoutParams(lp);

        // 区分け文言
        bitmap = BitmapUtils.loadBitmap(this, "PublicNovelList/section_blank.png");
        ((ImageView) findViewById(R.id.section_iv)).setImageBitmap(bitmap);

        androidx.core.app.c_2.c0(findViewById(R.id.section_tv),
                (int) (15 * ResourceHolder.scaleFactor),
                (int) (12 * ResourceHolder.scaleFactor));
        ((TextView) findViewById(R.id.section_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * ResourceHolder.scaleFactor);

        // ListView(小説一覧)のスクロール設定
        ((ListView) findViewById(R.id.novel_lv)).setOnScrollListener(this);

        // 広告サイズ設定
        androidx.core.app.c_2.l0(findViewById(R.id.ad_layout),
                                              ViewGroup.LayoutParams.MATCH_PARENT,
                                              (int) (88 * ResourceHolder.scaleFactor));

        // First render, using whatever loadNovelList put into novels.
        refreshList();
    }

    /**
     * Function to clear novel list.
     */
    public void clearNovels() {
        // Empties the shared list in place, so an adapter holding it shows no rows after
        // notifyDataSetChanged; pageNo 0 makes the next request start at offset 0.
        novels.clear();
        pageNo = 0;
    }

    public void refreshList(){

        // A positive saved position means a load-more is being restored. The old adapter is kept
        // because it already holds the list that was appended to, and its viewCache rows are
        // needed below.
        if (firstVisibleItemPosition <= 0) {
            novelListAdapter = new NovelListAdapter3(getApplicationContext(), novels, listType);
        }

        ((ListView) findViewById(R.id.novel_lv)).setAdapter(novelListAdapter);
        searchTargetAdapter.findById(lastListType);
        // Looks up the entry for the shown type to get the header label text.
        ScriptIdName idName = searchTargetAdapter.findById(listType);
        ((TextView) findViewById(R.id.search_target_tv)).setText(idName.name);

        switch (listType) {
            case 100: // search by tag
            case 101: // search by keyword
                // The underline appears only for the two search types, whose label tap reruns the
                // search.
                findViewById(R.id.search_target_tv_under_bar).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.search_target_tv_under_bar).setVisibility(View.INVISIBLE);
                break;
        }

        searchTargetAdapter.setSelected(listType);
        searchTargetAdapter.notifyDataSetChanged();

        // Recorded after the adapter's selection is updated, so the next refresh can compare
        // against it.
        lastListType = listType;

        ((ListView) findViewById(R.id.novel_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // タップした小説を取得
                ListView listView = (ListView) findViewById(R.id.novel_lv);
                // Reads the tapped row from the ListView. openNovel always receives playStatus 0
                // from this screen.
                Object novelObj = listView.getItemAtPosition(position);
                NovelListActivity.this.selectedNovel = (NovelInfo)novelObj;
                int playStatus = 0;

                // 小説情報画面表示
                presenter.openNovel(NovelListActivity.this.selectedNovel, playStatus);
            }
        });
        novelListAdapter.notifyDataSetChanged();

        // Restores the scroll position: the cached row view's pixel top keeps that row where it
        // was. The saved position is then cleared, so the next refresh builds a new adapter.
        int top = 0;
        if (firstVisibleItemPosition > 0) {
            top = novelListAdapter.viewCache.get(firstVisibleItemPosition).getTop();
        }
        ((ListView) findViewById(R.id.novel_lv)).setSelectionFromTop(firstVisibleItemPosition, top);
        firstVisibleItemPosition = 0;
    }

    /**
     * 小説一覧データを読み込む。
     */
    public void loadNovelList(String json, int listType, boolean isAll) {
        // Expects {"novel_list": {"result_list": [...]}, "all_count": n}. Each result_list entry
        // is a JSON string that becomes one NovelInfo.
        JSONArray result_list = null;
        int allCount = 0;

        // A new type or isAll starts a new list at page 0. Otherwise the page is appended, which
        // is how load-more grows novels.
        if (this.listType != listType || isAll) {
            this.novels = new ArrayList<>();
            pageNo = 0;
            this.listType = listType;
        }
        try {
            JSONObject jObject = new JSONObject(json);
            JSONObject novelJsonObj = jObject.getJSONObject("novel_list");

            result_list = novelJsonObj.getJSONArray("result_list");

            allCount = new JSONObject(json).getInt("all_count");
            // Integer division. all_count 250 gives maxPage 2, and onScrollStateChanged then
            // allows requests while pageNo <= 2, i.e. offsets 100 and 200 after the first page.
            maxPage = allCount / 100;
        } catch (JSONException e) {
            // Any missing key or malformed JSON shows a "no novels found" message and empties the
            // list. maxPage keeps its previous value.
            String message = "ノベルが見つかりませんでした。";
            new AppDialog(this).createMessageDialog(0, message);
            // 空の情報をnovelsに格納
            this.novels.clear();
            pageNo = 0;
        }
        if (result_list != null) {
            for (int i = 0; i < result_list.length(); i++) {
                NovelInfo novelObj = null;
                try {
                    // If an entry cannot be read or parsed, the slot is still added, as null.
                    novelObj = new NovelInfo(result_list.getString(i));
                } catch (JSONException e) {

                }
                this.novels.add(novelObj);
            }
        }
        ((TextView) findViewById(R.id.section_tv)).setText(String.valueOf(this.novels.size()) + "件(全" + String.valueOf(allCount) + "件)");

        int top = 0;
        if (firstVisibleItemPosition > 0) {
            top = novelListAdapter.viewCache.get(firstVisibleItemPosition).getTop();
        }
        ((ListView) findViewById(R.id.novel_lv)).setSelectionFromTop(firstVisibleItemPosition, top);
        // pageNo counts loaded pages. Setting isLoading re-arms onScrollStateChanged, so only one
        // further request goes out per page received.
        this.pageNo++;
        isLoading = true;
    }

    /**
     * Function called when the user navigates back to this activity.
     *
     */
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 広告
        com.google.android.gms.ads.AdView mAdMobAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);
    }
    //------------------------------------------------------------------------------
    // 					        Infinite Scroll of ListView
    //------------------------------------------------------------------------------
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // スクロール中のViewが最後のアイテムを表示しているかを判断
        int lastItem = firstVisibleItem + visibleItemCount;
        // 最後のViewがリストの数と一致しかつlistの数が0でない、をチェックする。
        if (totalItemCount == lastItem && totalItemCount != 0) {
            // Saved only while the last row is on screen, which is where a load-more starts, so
            // refreshList can return to this row.
            firstVisibleItemPosition = firstVisibleItem;
        }

        if (view.getChildCount() == 0)
            return;

        // 一番上のアイテムが、リストの対象数より大きく、
        // 最後のアイテムが、トータル数を超えた場合は、リストの最後に到達したと判断し、データを追加ロードする。
        if (firstVisibleItem > visibleItemCount && totalItemCount <= lastItem) {
            // Reached only once the first visible index exceeds the number of visible rows and the
            // last row is on screen. With 100 rows, 10 visible and first at 90, lastItem is 100
            // and the flag is set. A list that fits on one screen never sets it.
            boolean loadMore = firstVisibleItem +  visibleItemCount  >= totalItemCount;
            if (!needLoadMore && loadMore) {
                needLoadMore = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Requests go out only when scrolling comes to rest. The flag is cleared after every state
        // change, so a flag raised during a fling that never settles to idle in this call is
        // dropped.
        if (needLoadMore && scrollState == SCROLL_STATE_IDLE) {
            if (isLoading) {
                isLoading = false;
                // Stops once every page up to all_count/100 has been requested.
                if (pageNo <= maxPage) {
                    // 小説一覧を取得する
                    if (this.listType == 101 || this.listType == 100) {
                        // Searches send the tag ids as a JSON array string plus the keyword. After
                        // two pages the offset is 200.
                        presenter.searchNovels(this.listType, new JSONArray(tagIds).toString(), keyword, pageNo * 100, 100);
                    } else {
                        presenter.requestNovelList(this.listType, pageNo * 100, 100);
                    }
                }
            }
        }
        needLoadMore = false;
    }

    /**
     * 非表示時
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

//------------------------------------------------------------------------------
//
// 検索
//
//------------------------------------------------------------------------------
/**
 * タグ検索
 */
@SuppressWarnings("unchecked")
static void loadTagNovels(final NovelListActivity activity) {
    // Passes the current tag selection to fetchSearchTags. The result comes back through a
    // NovelIdListCallback bound to this activity.
    activity.presenter.fetchSearchTags(-1, activity.tagIds, new NovelIdListCallback(activity));
}

/**
 * Opens an input dialog prefilled with the current keyword. Input is delivered to a
 * KeywordListener for this activity.
 */
static void showSearchDialog(final NovelListActivity activity) {
    AppDialog appDialog = new AppDialog(activity);
    appDialog.setInputListener(new KeywordListener(activity));
    appDialog.createInputDialog(6, 30, activity.keyword);
}

//------------------------------------------------------------------------------
//
// 検索画面の表示・非表示
//
//------------------------------------------------------------------------------
static void openSearchPanel(NovelListActivity activity) {
    // 矢印部画像種類更新、押下時動作変更
    CustomImageView arrowIv = activity.findViewById(R.id.search_arrow_iv);
    // getY() - getTop() is the frame's current translationY. The animation starts from there even
    // if an earlier slide is still running.
    View selectListFl = activity.findViewById(R.id.search_target_select_fl);

    float addHeight = (float) selectListFl.getHeight();
    float curPoint = selectListFl.getY() - selectListFl.getTop();

    // 矢印類更新
    arrowIv.setImagePath("PublicNovelList/p_list_open.png");
    arrowIv.setTag(1);  // 一覧を隠した状態

    // Slides the frame up by its own height, e.g. from 0 to -400 for a 400 px frame, over 200 ms.
    // The adapter is then disabled so hidden items cannot be chosen.
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(selectListFl, "translationY", curPoint, -addHeight);
    fadeOut.setInterpolator(new LinearInterpolator());
    fadeOut.setDuration(200);
    fadeOut.start();

    // 非選択状態にする
    activity.searchTargetAdapter.setEnabled(false);
}

static void closeSearchPanel(NovelListActivity activity) {
    // 矢印部画像種類更新、押下時動作変更
    CustomImageView arrowIv = activity.findViewById(R.id.search_arrow_iv);
    // A tag of 0 means the panel was never shown and its translation is still 0. The start is
    // forced to -height so the panel slides down into place instead of jumping.
    int curState = (int) arrowIv.getTag();
    View selectListFl = activity.findViewById(R.id.search_target_select_fl);

    float addHeight = (float) selectListFl.getHeight();

    float curPoint = selectListFl.getY() - selectListFl.getTop();

    if (curState == 0) {
        curPoint = -addHeight;
    }

    // 矢印類更新
    arrowIv.setImagePath("PublicNovelList/p_list_close.png");
    arrowIv.setTag(2);  // 一覧を表示した状態

    // Ends at translationY 0, the frame's laid-out position.
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(selectListFl, "translationY", curPoint, 0);
    fadeOut.setInterpolator(new LinearInterpolator());
    fadeOut.setDuration(200);
    fadeOut.start();

    // 選択可能にする
    activity.searchTargetAdapter.setEnabled(true);
    // Redraws the rows so they reflect the enabled state.
    activity.searchTargetAdapter.notifyDataSetChanged();
}
}
