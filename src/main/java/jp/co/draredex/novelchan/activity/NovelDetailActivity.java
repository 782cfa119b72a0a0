/*
 * Shows the detail screen for one novel and runs the actions offered from it. onCreate builds a
 * JSON info object from one of three sources: the novelInfo intent extra, the static novelInfoJson
 * snapshot (both for connection 1), or the DownloadStore record. It then merges intent extras into
 * that object and fills the public String fields that setupInfoViews draws. Whether DownloadStore
 * holds the novel decides between the downloaded button set and the undownloaded set, and the grid
 * calls back into the public action methods through FixedGridView.ActionHost. Network work goes
 * through the inherited presenter or NovelApi callbacks, and the update and refresh paths redraw
 * through showDownloadedButtons. The static novelInfoJson is shared by every instance: onCreate
 * consumes and rewrites it, onResume rewrites it, and the update and refresh paths read it as the
 * base record.
 */
package jp.co.draredex.novelchan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.novel.api.NovelApi;
import app.db.dao.NovelMaterialDaoBase;
import e.a.a.a.store.model.PurchaseStatus;
import app.dialog.AppDialog;
import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import app.net.ApiUrls;
import app.popup.CommentListView;
import app.popup.SaveSlotView;
import app.popup.ShareLayout;
import app.popup.SupportPopup;
import app.popup.UserProfileView;
import app.AppState;
import app.novel.db.DownloadStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.ItemInfo;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.data.UserData;
import jp.co.draredex.novelchan.room.database.AppDatabase;
import jp.co.draredex.novelchan.util.BitmapCache;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.FixedGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelDetailActivity extends NovelHomeActivity implements FixedGridView.ActionHost {
    /**
     * Id string from the intent extra. onCreate parses it with Integer.parseInt for the
     * DownloadStore check, and calls such as rateNovel, fetchNovelDetail and updateAdPoint send it
     * as is.
     */
    public String novelId;
    public String sceneCount;
    /**
     * Compared only against "1". isUpdate shows the update badge; when it is not "1", isVote shows
     * the vote badge instead. The update path sets isUpdate to "0" after storing the new version.
     */
    public String isUpdate;
    public String isVote;
    /**
     * Starts as the number of parsed comment_list entries in text form; refreshNovelInfo replaces
     * it with the response's comment_count.
     */
    public String commentCount;
    public String novelTitle;
    public String authorName;
    public String authorId;
    /**
     * Comments parsed in onCreate and handed to CommentListView; it stays empty when the info has
     * no comment_list.
     */
    public List<ItemInfo> commentlist;
    /**
     * These six values are read from the info JSON after the intent fields are merged in. A
     * missing key throws at that read, so that field and every one after it stays null.
     */
    public String version;
    public String publishDate;
    public String authorComment;
    public String downloadCount;
    public String rating;
    /**
     * The ad point row is shown only when this is non-null and not "0".
     */
    public String adPoint;
    /**
     * 1 means the info came from the intent extra or the static snapshot, and it also turns on the
     * update check in onRestart; any other value reads the info from DownloadStore.
     */
    private int connectionType = 0;
    /**
     * Snapshot shared by every instance, where an empty string means none is held. With connection
     * 1, onCreate prefers it over the extra. The update and refresh paths use it as the base
     * record to store.
     */
    public static String novelInfoJson = "";
    /**
     * Info object built in onCreate; onResume serialises it back into novelInfoJson.
     */
    private JSONObject obj;

    /**
     * True when authorId equals AppState.currentUrl. It dims the downloaded button grid and makes
     * sendGoodRating return without sending.
     */
    private boolean isOwnNovel = false;

    /**
     * Builds obj, merges the intent extras into it, saves the merged form in novelInfoJson, then
     * draws the info views and picks the button set. A JSONException ends the try block at the
     * failing step, and drawing and the download check still run with whatever fields were set by
     * then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_detail);
        setupDisplayMetrics();
        JSONArray commentArray = null;
        try {
            commentlist = new ArrayList<>();
            Intent intent = getIntent();
            connectionType = intent.getIntExtra("connection", 0);
            // With connection 1, a non-empty static snapshot wins over the novelInfo extra and is
            // cleared once read. The merged object refills it further down this method.
            if (connectionType == 1) {
                String novelInfo;
                if (novelInfoJson.isEmpty()) {
                    novelInfo = intent.getStringExtra("novelInfo");
                    // No extra and no snapshot closes the screen; the return stops the rest of
                    // onCreate from running with no obj.
                    if (novelInfo == null || novelInfo.length() <= 0) {
                        finish();
                        return;
                    }
                    obj = new JSONObject(novelInfo);
                } else {
                    obj = new JSONObject(novelInfoJson);
                    novelInfoJson = "";
                }
            } else {
                // Any other connection value reads the stored info record for the novelId extra.
                DownloadStore store = new DownloadStore(this);
                obj = new JSONObject(store.getInformation(intent.getStringExtra("novelId")));
            }

            // Each comment_list entry must carry id, name, comment, date, user_id and nc_status.
            // One missing key throws, which skips the remaining entries and every step after the
            // loop in this try block.
            if (obj.has("comment_list")) {
                commentArray = obj.getJSONArray("comment_list");
                for (int i = 0; i < commentArray.length(); i++) {
                    int id = commentArray.getJSONObject(i).getInt("id");
                    String name = commentArray.getJSONObject(i).getString("name");
                    String comment = commentArray.getJSONObject(i).getString("comment");
                    String date = commentArray.getJSONObject(i).getString("date");
                    int user_id = commentArray.getJSONObject(i).getInt("user_id");
                    int nc_status = commentArray.getJSONObject(i).getInt("nc_status");
                    ItemInfo item = new ItemInfo(id, name, comment, date, user_id, nc_status);
                    commentlist.add(item);
                }
            } else {
                commentArray = new JSONArray();
            }
            novelTitle = intent.getStringExtra("novelTitle");
            authorName = intent.getStringExtra("authorName");
            authorId = intent.getStringExtra("authorId");
            novelId = intent.getStringExtra("novelId");
            sceneCount = intent.getStringExtra("sceneCount");
            // For example, a comment_list of three entries gives "3", and an absent list gives "0"
            // from the empty array made above.
            commentCount = String.valueOf(commentArray.length());
            isUpdate = intent.getStringExtra("isUpdate");
            isVote = intent.getStringExtra("isVote");
            intent.getStringExtra("introduction");
            // This comparison feeds isOwnNovel, which later dims the grid and blocks likes.
            isOwnNovel = authorId.equals(AppState.currentUrl);

            // Overwrites the info keys with the intent values, so the snapshot and any later store
            // write carry what the caller passed.
            obj.put("novel_id", novelId);
            obj.put("novel_title", novelTitle);
            obj.put("author_name", authorName);
            obj.put("author_id", authorId);
            obj.put("scene_count", sceneCount);
            obj.put("comment_count", commentCount);
            obj.put("is_update", isUpdate);
            obj.put("is_vote", isVote);
            // Saved before the reads below, so a missing key among them still leaves the merged
            // snapshot in place.
            novelInfoJson = obj.toString();

            version = obj.getString("ver");
            publishDate = obj.getString("publish_date");
            authorComment = obj.getString("author_comment");
            downloadCount = obj.getString("dl_count");
            rating = obj.getString("rating");
            adPoint = obj.getString("ad_point");

        } catch (JSONException e) {
        }

        // Draws the info with the fields set above; showDownloadedButtons draws it again when that
        // set is chosen.
        setupInfoViews();

        DownloadStore store = new DownloadStore(this);
        store.getInformation(novelId);
        // Whether DownloadStore holds the id, not connectionType, decides which buttons appear.
        if (store.hasNovel(Integer.parseInt(novelId))) {
            showDownloadedButtons();
        } else {
            showUndownloadedButtons();
        }
    }

    /**
     * When a stopped screen comes back, only connection 1 novels are checked again for a newer
     * version.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("restart");

        if (connectionType == 1) {
            // 作品更新をチェック
            presenter.checkNovelUpdate(novelId);
        }
    }

    @Override
    protected void onResume() {
        // Writing obj back refills the static snapshot, which another instance's onCreate may have
        // consumed and cleared while this screen was stopped.
        super.onResume();

        // 保存
        novelInfoJson = obj.toString();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the eight-button grid in five columns, dimmed for the author's own novel. It then
     * loads a banner ad, redraws the info views and shows at most one badge in update_iv, with
     * update taking priority over vote. onCreate calls it, and so do the update and refresh
     * callbacks, so the screen reflects the current fields each time.
     */
    public void showDownloadedButtons() {
        String[] buttonIds = new String[] {
                "start", "continue", "comment", "rate", "help", "share", "support", "browser",
        };

        FixedGridView btnGrid = (FixedGridView) findViewById(R.id.btn_grid);
        btnGrid.setColumnCount(5);
        btnGrid.setActionHost(this);
        btnGrid.setDimmed(isOwnNovel);
        btnGrid.addButtons(buttonIds);

        // The badge is hidden first, so it stays gone when neither flag is "1"; the branches below
        // make it visible again.
        View imv = findViewById(R.id.update_iv);
        imv.setVisibility(View.GONE);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        setupInfoViews();

        // The update badge replaces the image in update_iv and asks for confirmation when the
        // finger lifts.
        if (isUpdate != null && isUpdate.equals("1")) {
            bitmap = BitmapUtils.loadBitmap(this, "DlNovelDetail/btn_update.png");
            ImageView image = (ImageView) findViewById(R.id.update_iv);
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(bitmap);
            image.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    // ACTION_DOWN breaks to return true, which keeps the gesture's later events,
                    // including ACTION_UP, coming to this listener. ACTION_UP and every other
                    // action return false.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            break;

                        case MotionEvent.ACTION_UP:
                            // The dialog warns that save data from past versions may not work
                            // correctly after updating.
                            ConfirmDialog confirmDialog = new ConfirmDialog(NovelDetailActivity.this, "ノベルを更新しますか？", true,
                                    "※過去バージョンのセーブデータは正常に動作しない場合があります。");
                            confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    final NovelApi newApi = new NovelApi(NovelDetailActivity.this);
                                    // onResult hands this same callback to downloadMaterials, and
                                    // onDone merges the response into the stored record and
                                    // redraws.
                                    newApi.fetchNovelComments(new NovelApi.ResultCallback() {
                                        @Override
                                        public void onDone(String json) {
                                            try {
                                                // Builds the new record from the static snapshot
                                                // plus novel_data's title, ver, author comment and
                                                // name, and the top-level dl_count and rating.
                                                // scene_count comes from the scenes array length, so
                                                // 12 scenes give 12. The record is stored together
                                                // with the raw response.
                                                JSONObject objJson = new JSONObject(json);
                                                JSONObject novel = objJson.getJSONObject("novel_data");
                                                String novelTitle = novel.getString("novel_title");
                                                DownloadStore store = new DownloadStore(NovelDetailActivity.this);
                                                // This local obj shadows the field, so the
                                                // activity's obj and novelInfoJson keep their
                                                // earlier values after the update.
                                                JSONObject obj = new JSONObject(novelInfoJson);
                                                obj.put("novel_title", novelTitle);
                                                obj.put("ver", novel.getInt("ver"));
                                                obj.put("author_comment", novel.getString("author_comment"));
                                                obj.put("author_name", novel.getString("author_name"));
                                                obj.put("dl_count", objJson.getInt("dl_count"));
                                                obj.put("rating", objJson.getString("rating"));
                                                JSONArray scenes = novel.getJSONArray("scenes");
                                                obj.put("scene_count", scenes.length());
                                                store.updateNovel(novelId, obj.toString(), json);

                                                // "0" makes the redraw skip the update badge and
                                                // fall through to the vote check. novelTitle needs
                                                // the qualified name because a local of the same
                                                // name shadows the field.
                                                isUpdate = "0";
                                                NovelDetailActivity.this.novelTitle = novelTitle;
                                                sceneCount = String.valueOf(scenes.length());
                                                showDownloadedButtons();

                                            } catch (Exception e) {

                                            }
                                        }

                                        @Override
                                        public void onResult(String json) {
                                            // Reads novel_materials from the response and
                                            // downloads them for this novel id, passing the
                                            // enclosing callback on.
                                            try {
                                                JSONObject objJson = new JSONObject(json);
                                                JSONArray array = objJson.getJSONArray("novel_materials");
                                                newApi.downloadMaterials(array, Integer.valueOf(novelId), json, this);

                                            } catch (Exception e) {

                                            }
                                        }
                                    });

                                }
                            });

                            confirmDialog.show();
                            return false;

                        default:
                            return false;
                    }
                    return true;
                }
            } );

        } else if (isVote != null && isVote.equals("1")) {
            // Opens the vote page in WebActivity, passing the novel id as a single novel_id=<id>
            // parameter.
            bitmap = BitmapUtils.loadBitmap(this, "DlNovelDetail/btn_vote.png");
            ImageView image = (ImageView) findViewById(R.id.update_iv);
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NovelDetailActivity.this, WebActivity.class);
                    intent.putExtra("linkUrl", ApiUrls.voteUrl);
                    intent.putExtra("urlParams", new String[] { "novel_id=" + novelId });
                    startActivity(intent);
                }
            });

        } else {
            View v = findViewById(R.id.update_iv);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Four actions in four columns for a novel not in DownloadStore. Unlike the downloaded set, it
     * does not dim for the author, load the ad or touch the badge.
     */
    public void showUndownloadedButtons() {
        String[] buttonIds = new String[] {
                "dl", "comment", "help", "browser",
        };
        FixedGridView btnGrid = (FixedGridView) findViewById(R.id.btn_grid);
        btnGrid.setColumnCount(4);
        btnGrid.setActionHost(this);
        btnGrid.addButtons(buttonIds);
    }

    /**
     * Fills the labels, counters and backgrounds from the current fields. Sizes are design pixels
     * multiplied by ResourceHolder.scaleFactor and truncated by the int cast: a factor of 1.5
     * turns 20 into 30 and text size 24 into 36 px, while 1.33 turns 20 into 26.
     */
    public void setupInfoViews() {
        setupTitleBar(novelTitle);

        View v;
        v = findViewById(R.id.row1);
        androidx.core.app.c_2.e0(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                (int)(20 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(0 * ResourceHolder.scaleFactor));

        v = findViewById(R.id.row2);
        androidx.core.app.c_2.j0(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                (int)(20 * ResourceHolder.scaleFactor), (int)(15 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(0 * ResourceHolder.scaleFactor));

        v = findViewById(R.id.row3);
        androidx.core.app.c_2.j0(v, LinearLayout.LayoutParams.MATCH_PARENT, (int)(200 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(15 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), (int)(10 * ResourceHolder.scaleFactor));

        v = findViewById(R.id.create_date_ll);
        androidx.core.app.c_2.j0(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (int)(0 * ResourceHolder.scaleFactor), (int)(0 * ResourceHolder.scaleFactor), (int)(100 * ResourceHolder.scaleFactor), (int)(0 * ResourceHolder.scaleFactor));

        // The inherited bitmap field is reused as scratch, so each block loads its own image
        // before using it.
        bitmap = BitmapUtils.loadBitmap(this, "Common/bg_cell_1.png");
        LinearLayout ll = (LinearLayout) findViewById(R.id.section1_ll);
        ll.setBackgroundDrawable(new BitmapDrawable(bitmap));

        bitmap = BitmapUtils.loadBitmap(this, "DlNovelDetail/str_author.png");
        ImageView iv = (ImageView) findViewById(R.id.author_iv);
        iv.setImageBitmap(bitmap);
        TextView tv = (TextView) findViewById(R.id.author_tv);
        tv.setText(authorName);
        ((TextView) findViewById(R.id.author_tv)).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 24);

        ((TextView) findViewById(R.id.author_profile)).setText("★作者プロフィール");
        ((TextView) findViewById(R.id.author_profile)).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 24);

        bitmap = BitmapUtils.loadBitmap(this, "DlNovelDetail/str_create_date.png");
        iv = (ImageView) findViewById(R.id.create_date_iv);
        iv.setImageBitmap(bitmap);
        tv = (TextView) findViewById(R.id.create_date_tv);
        tv.setText(publishDate);
        ((TextView) findViewById(R.id.create_date_tv)).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 24);

        bitmap = BitmapUtils.loadBitmap(this, "DlNovelDetail/str_scene_count.png");
        iv = (ImageView) findViewById(R.id.scene_count_iv);
        iv.setImageBitmap(bitmap);
        tv = (TextView) findViewById(R.id.scene_count_tv);
        tv.setText(sceneCount);
        ((TextView) findViewById(R.id.scene_count_tv)).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 24);

        bitmap = BitmapUtils.loadBitmap(this, "DlNovelDetail/str_commentary.png");
        iv = (ImageView) findViewById(R.id.commentary_iv);
        iv.setImageBitmap(bitmap);
        tv = (TextView) findViewById(R.id.commentary_tv);
        tv.setText(authorComment);
        ((TextView) findViewById(R.id.commentary_tv)).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 24);

        bitmap = BitmapUtils.loadBitmap(NovelDetailActivity.this, "Common/bg_public_info.png");
        findViewById(R.id.section2_lt).setBackground(new BitmapDrawable(getResources(), bitmap));

        // The counter icons come from BitmapCache, unlike the label images above, which are loaded
        // with BitmapUtils.
        bitmap = BitmapCache.getBitmap("Common/download_white.png");
        iv = (ImageView) findViewById(R.id.dl_count_iv);
        iv.setImageBitmap(bitmap);
        tv = (TextView) findViewById(R.id.dl_count_tv);
        // Counters are shown with a label prefix.
        tv.setText("DL：" + downloadCount);

        bitmap = BitmapCache.getBitmap("Common/heart_white.png");
        iv = (ImageView) findViewById(R.id.rating_iv);
        iv.setImageBitmap(bitmap);
        tv = (TextView) findViewById(R.id.rating_tv);
        tv.setText("いいね：" + rating);

        bitmap = BitmapCache.getBitmap("Common/comment_white.png");
        iv = (ImageView) findViewById(R.id.comment_count_iv);
        iv.setImageBitmap(bitmap);
        tv = (TextView) findViewById(R.id.comment_count_tv);
        tv.setText("コメント：" + commentCount);

        // A value of "0", or a null left by a missing ad_point, hides the whole row.
        if (adPoint != null && !adPoint.equals("0")) {
            findViewById(R.id.ad_point_lt).setVisibility(View.VISIBLE);
            // the ad point icon takes the size of the comment icon
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            bitmap = BitmapCache.getBitmap("Common/icon_ad_point.png");
            iv = (ImageView) findViewById(R.id.ad_point_iv);
            iv.setImageBitmap(bitmap);
            androidx.core.app.c_2.l0(findViewById(R.id.ad_point_iv), width, height);

            tv = (TextView) findViewById(R.id.ad_point_tv);
            tv.setText("みてね：" + adPoint);

        } else {
            View adv = findViewById(R.id.ad_point_lt);
            adv.setVisibility(View.GONE);
        }

        bitmap = BitmapUtils.loadBitmap(this, "Common/bg_cell_1.png");
        findViewById(R.id.section3_ll).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));

        bitmap = BitmapUtils.loadBitmap(this, "DlNovelDetail/bg_version_left.png");
        ImageView imageView = (ImageView) findViewById(R.id.bg_version_left);
        findViewById(R.id.bg_version_left).setBackground(new BitmapDrawable(getResources(), bitmap));

        bitmap = BitmapUtils.loadBitmap(this, "DlNovelDetail/bg_version_right.png");
        findViewById(R.id.bg_version_right).setBackground(new BitmapDrawable(getResources(), bitmap));
        TextView textView = (TextView) findViewById(R.id.bg_version_tv);
        textView.setText(version);

        // The author profile link is sized 276 by 93 design pixels, pinned to the right and
        // centred vertically, with its text padded 30 from the top and left.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(276 * ResourceHolder.scaleFactor), (int)(93 * ResourceHolder.scaleFactor));
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.setMargins(0, 0, (int)(0 * ResourceHolder.scaleFactor), 0);
        ((TextView) findViewById(R.id.author_profile)).setLayoutParams(lp);
        ((TextView) findViewById(R.id.author_profile)).setPadding((int)(30 * ResourceHolder.scaleFactor), (int)(30 * ResourceHolder.scaleFactor), 0, 0);
        ((TextView) findViewById(R.id.author_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the profile link only asks a fresh NovelApi for the author info.
                final NovelApi api = new NovelApi(NovelDetailActivity.this);
                api.fetchAuthorInfo();
            }
        });

        v = findViewById(R.id.reportTv);
        androidx.core.app.c_2.b0(v, 0, (int)(10 * ResourceHolder.scaleFactor), (int)(20 * ResourceHolder.scaleFactor), 0);
        ((TextView) findViewById(R.id.reportTv)).setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 24);
        findViewById(R.id.reportTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows one report per novel per calendar day. The last report time is kept under
                // novelId in the isReported preferences, and both times are compared as yyyyMMdd
                // strings in the default time zone. A report at 09:00 blocks another at 21:00 that
                // day, but 23:59 followed by 00:01 is allowed. The default of 0 falls on the epoch
                // day, so a first report passes.
                SharedPreferences pref = getSharedPreferences("isReported", MODE_PRIVATE);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                long lastTime = pref.getLong(novelId, 0);
                long nowTime = System.currentTimeMillis();
                java.util.Date lastDate = new java.util.Date(lastTime);
                java.util.Date nowDate = new java.util.Date(nowTime);

                if(sdf.format(lastDate).equals(sdf.format(nowDate))) {
                    ConfirmDialog dialog = new ConfirmDialog(NovelDetailActivity.this, "", false,
                            "既に通報済みです。");
                    dialog.show();

                } else {
                    ConfirmDialog dialog = new ConfirmDialog(NovelDetailActivity.this, "", true,
                            "作品を通報しますか？");
                    dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // A report is sent as a rating of "-1". The time is stored and the
                            // done message shown only inside onResponse.
                            presenter.rateNovel(novelId, "-1", new NovelApi.ResultCallback() {
                                @Override
                                public void onResponse(String json) {
                                    try {
                                        SharedPreferences pref = getSharedPreferences("isReported", MODE_PRIVATE);
                                        SharedPreferences.Editor e = pref.edit();
                                        long currentTime = System.currentTimeMillis();
                                        e.putLong(novelId, currentTime).commit();
                                        ConfirmDialog dialog = new ConfirmDialog(NovelDetailActivity.this, "", false,
                                                "通報しました。");
                                        dialog.show();

                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Asks for confirmation, then opens the browser version of this novel through an ACTION_VIEW
     * intent.
     */
    public void playInBrowser() {
        ConfirmDialog dialog = new ConfirmDialog(this, "", true,
                "ブラウザ版でプレイしますか？");
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The address is the base followed by work/ and the id, so id 123 ends in
                // work/123.
                Uri uri = Uri.parse(String.format("%swork/%s", "https://web-play.example/", novelId));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        dialog.show();
    }

    /**
     * Shows the comments parsed in onCreate in a full-screen dialog tagged page_comment_list.
     * CommentActionListener receives both the activity and the list view.
     */
    public void showCommentList() {
        final FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        CommentListView commentList = new CommentListView(this, commentlist);
        commentList.setListener(new CommentActionListener(this, commentList));
        dialog.setContentView(commentList);
        dialog.show(this.getSupportFragmentManager(), "page_comment_list");
    }

    /**
     * Lets the player pick a save slot for this novel, then fetches the detail and its materials
     * before continuing play from that slot.
     */
    public void showSaveSlotDialog() {
        final FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        final SaveSlotView binView = new SaveSlotView(NovelDetailActivity.this, novelId, false);
        binView.setListener(new SaveSlotView.SlotListener() {
            @Override
            public void onBackgroundClick() {
                dialog.dismiss();
            }

            @Override
            public void onItemSelected(final int slot, SaveSlotView v) {
                dialog.dismiss();

                // The material download must finish before the player starts: onDone launches it
                // with isContinue "1" and the chosen slot.
                presenter.fetchNovelDetail(novelId, new NovelApi.ResultCallback() {
                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject objJson = new JSONObject(json);
                            JSONArray array = objJson.getJSONArray("novel_materials");
                            presenter.downloadMaterials(array, Integer.parseInt(novelId), json, new NovelApi.ResultCallback() {
                                @Override
                                public void onDone(String json) {
                                    Intent intent = new Intent(NovelDetailActivity.this, PlayAndengineActivity.class);
                                    intent.putExtra("novelTitle", novelTitle);
                                    intent.putExtra("novelId", novelId);
                                    intent.putExtra("isContinue", "1");
                                    intent.putExtra("saveSlot", slot);
                                    startActivity(intent);
                                }
                            });

                        } catch (Exception e) {

                        }
                    }
                });

            }

            @Override
            public void onNewSlot() {

            }
        });

        dialog.setContentView(binView);
        dialog.show(getSupportFragmentManager(), "pageSelectSaveFile");
    }

    /**
     * Fetches fresh data, stores the novel with the snapshot as its info, records each material in
     * the database and redraws the downloaded view.
     */
    public void refreshNovelInfo() {
        presenter.fetchStaffRoll(new NovelApi.ResultCallback() {
            @Override
            public void onDone(String json) {
                DownloadStore store = new DownloadStore(NovelDetailActivity.this);
                try {
                    // Stores the novel using the static snapshot as its info. The counters take the
                    // response's values; showDownloadedButtons below redraws them with their labels.
                    store.insertNovel(novelId, novelInfoJson, json);
                    TextView textView = (TextView) findViewById(R.id.dl_count_tv);
                    downloadCount = new JSONObject(json).getString("dl_count");
                    textView = (TextView) findViewById(R.id.comment_count_tv);
                    commentCount = new JSONObject(json).getString("comment_count");
                    textView = (TextView) findViewById(R.id.rating_tv);
                    rating = new JSONObject(json).getString("rating");

                } catch (Exception e) {

                }

                // Runs even if the block above failed. Each material becomes a PurchaseStatus row
                // for this novel, with type parsed from its string form. A bad entry stops the
                // loop, but rows written before it stay.
                try {
                    JSONArray array = new JSONObject(json).getJSONArray("novel_materials");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject material = array.getJSONObject(i);
                        int type = Integer.parseInt(material.getString("type"));
                        String materialCode = material.getString("material_code");
                        int version = material.getInt("version");
                        NovelMaterialDaoBase dao = AppDatabase.getInstance(NovelDetailActivity.this).dlNovelMaterialDao();
                        int id = Integer.parseInt(novelId);
                        PurchaseStatus entity = new PurchaseStatus();
                        entity.novel_id = id;
                        entity.type = type;
                        entity.material_code = materialCode;
                        entity.version = version;
                        dao.upsertAll(entity);
                    }

                } catch (Exception e) {

                }

                // The redraw runs whatever the parsing outcome, picking up any counters assigned
                // above.
                showDownloadedButtons();
            }

            // Takes the novel id from novel_data instead of the field and hands this same callback
            // to downloadMaterials.
            @Override
            public void onResult(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    int id = Integer.parseInt(obj.getJSONObject("novel_data").getString("novel_id"));
                    JSONArray array = obj.getJSONArray("novel_materials");
                    presenter.downloadMaterials(array, id, json, this);

                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Fetches the detail and materials for this novel, then starts NovelOpeningActivity with
     * isContinue "0", where the save slot path uses "1".
     */
    public void openNovelFromWeb() {
        presenter.fetchNovelDetail(novelId, new NovelApi.ResultCallback() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONArray array = obj.getJSONArray("novel_materials");
                    presenter.downloadMaterials(array, Integer.parseInt(novelId), json, new NovelApi.ResultCallback() {
                        @Override
                        public void onDone(String json) {
                            Intent intent = new Intent(NovelDetailActivity.this, NovelOpeningActivity.class);
                            intent.putExtra("novelTitle", novelTitle);
                            intent.putExtra("novelId", novelId);
                            intent.putExtra("isContinue", "0");
                            startActivity(intent);
                        }
                    });

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 作品に「良い」をつける.
     *
     */
    public void sendGoodRating() {
        // Likes follow the same calendar-day rule as reports, but are kept in separate isGood
        // preferences, so reporting and liking do not block each other. For example, a like sent
        // earlier today shows the already-sent message, and a like sent yesterday allows a new
        // one.
        if (isOwnNovel) {
            return;  // 自分のなどは送信できない
        }

        SharedPreferences pref = getSharedPreferences("isGood", MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long lastTime = pref.getLong(novelId, 0);
        long nowTime = System.currentTimeMillis();
        java.util.Date lastDate = new java.util.Date(lastTime);
        java.util.Date nowDate = new java.util.Date(nowTime);

        if(sdf.format(lastDate).equals(sdf.format(nowDate))) {
            ConfirmDialog dialog = new ConfirmDialog(NovelDetailActivity.this, "", false,
                    "本日分のいいねは送信済みです。");
            dialog.show();

        } else {
            ConfirmDialog dialog = new ConfirmDialog(NovelDetailActivity.this, "", true,
                    "いいねしますか？\n\n※作品ごとに1日に1回いいねすることができます。");
            dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // A like is sent as rating "5". On response the time is saved and the rating
                    // label is replaced by the returned rating with the same label prefix
                    // setupInfoViews uses.
                    presenter.rateNovel(novelId, "5", new NovelApi.ResultCallback() {
                        @Override
                        public void onResponse(String json) {
                            try {
                                SharedPreferences pref = getSharedPreferences("isGood", MODE_PRIVATE);
                                SharedPreferences.Editor e = pref.edit();
                                long currentTime = System.currentTimeMillis();
                                e.putLong(novelId, currentTime).commit();
                                TextView textView = (TextView) findViewById(R.id.rating_tv);
                                textView.setText("いいね：" + new JSONObject(json).getString("rating"));
                                ConfirmDialog dialog = new ConfirmDialog(NovelDetailActivity.this, "", false,
                                        "送信しました。");
                                dialog.show();

                            } catch (Exception e) {

                            }
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows the share layout in a full-screen dialog tagged page_share. Closing looks the dialog
     * up by that tag, and a null lookup is ignored.
     */
    public void showShareDialog() {
        final ShareLayout shareLayout = new ShareLayout(this);
        shareLayout.setListener(new ShareLayout.ShareListener() {
            @Override
            public void onClose() {
                FullScreenDialogFragment dialog = (FullScreenDialogFragment)getSupportFragmentManager().findFragmentByTag("page_share");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onShareTwitter(String url) {
                // The share URL arrives from ShareLayout and is opened with ACTION_VIEW.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(it);
            }

            @Override
            public void onShowUrl(String url) {
                AppDialog appDialog = new AppDialog(NovelDetailActivity.this);
                int textSize = 500;
                appDialog.createInputDialog(7, textSize, url);
            }
        });

        FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        dialog.setContentView(shareLayout);
        dialog.show(getSupportFragmentManager(), "page_share");
    }

    /**
     * Shows the support popup; sending points first checks them against a limit, then asks for
     * confirmation before calling updateAdPoint.
     */
    public void showSupportDialog() {
        final FullScreenDialogFragment dialog = new FullScreenDialogFragment();
        SupportPopup favLayout = new SupportPopup(this);
        favLayout.setListener(new SupportPopup.SupportListener() {
            @Override
            public void onSend(String point) {
                // point must be an integer string. If it is larger than the integer in
                // AppState.fontSize, an error dialog offers showBillingSession instead of sending.
                final int pt = Integer.parseInt(point);
                int fontSize = Integer.parseInt(AppState.fontSize);

                if (pt > fontSize) {
                    ConfirmDialog errorDialog = new ConfirmDialog(NovelDetailActivity.this, "", true, getString(R.string.novel_support_error_exceeded_point));
                    errorDialog.setButtonTexts("のべコイン購入", "閉じる");
                    errorDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            showBillingSession();
                        }
                    });
                    errorDialog.show();

                } else {
                    // Integer division, so 25 points give 2 and 9 give 0; the result fills the
                    // third placeholder of the confirmation text after the title and the points.
                    int yaki = pt / 10;
                    String message = String.format(getString(R.string.novel_support_ok),
                            novelTitle, point, yaki);
                    ConfirmDialog confirmDialog = new ConfirmDialog(NovelDetailActivity.this, "",
                            true, message);
                    confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            presenter.updateAdPoint(novelId, point, new NovelApi.ResultCallback() {
                                @Override
                                public void onResponse(String json) {
                                    ConfirmDialog dialog = new ConfirmDialog(NovelDetailActivity.this, "",
                                            false, getString(R.string.novel_support_done));
                                    // Dismissing the done message also closes the support page,
                                    // found by its page_support tag.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface di) {
                                            FullScreenDialogFragment dialog = (FullScreenDialogFragment)getSupportFragmentManager().findFragmentByTag("page_support");
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    });

                    confirmDialog.show();
                }
            }

            @Override
            public void onOpenWeb() {
                // Closes the support page by tag; a null lookup is ignored.
                FullScreenDialogFragment dialog = (FullScreenDialogFragment)getSupportFragmentManager().findFragmentByTag("page_support");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(favLayout);
        dialog.show(getSupportFragmentManager(), "page_support");
    }

    /**
     * Parses an author profile response into UserData and shows it in a full-screen dialog whose
     * listener handles blocking, favourites and opening one of the author's novels.
     */
    public void showUserProfile(String json) {
        try {
            // Expects user.profile with author_id, name, introduction, is_favorite, is_mine and
            // is_blocked, plus user.novel_list. A missing key ends the method without showing
            // anything.
            JSONObject object = new JSONObject(json).getJSONObject("user");
            JSONArray novelList = object.getJSONArray("novel_list");
            JSONObject userObj = object.getJSONObject("profile");
            final UserData user = new UserData(userObj.getInt("author_id"), userObj.getString("name"),
                    userObj.getString("introduction"), userObj.getInt("is_favorite"),
                    userObj.getInt("is_mine"), userObj.getInt("is_blocked"),
                    novelList);

            final UserProfileView userProfile = new UserProfileView(NovelDetailActivity.this, user, true);
            final FullScreenDialogFragment dialog = new FullScreenDialogFragment();
            dialog.setContentView(userProfile);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setDismissOnStop(false);
            userProfile.setListener(new UserProfileView.ProfileListener() {
                @Override
                public void onBackgroundClick() {
                    dialog.dismiss();
                }

                @Override
                public void onBlockChange(final int blockState, int author) {
                    // Sends the opposite state: a current blockState of 1 sends 0 and any other
                    // value sends 1. The button and the message follow the same flip.
                    presenter.blockUser(author, blockState == 1 ? 0 : 1, new NovelApi.ResultCallback() {
                        @Override
                        public void onResponse(String json) {
                            String message = blockState == 1 ?
                                    "ブロックを解除しました。\nデータ更新のためTOPページに戻りますか？" :
                                    "ブロックしました。\nデータ更新のためTOPページに戻りますか？";
                            userProfile.updateBlockButton(blockState != 1);

                            ConfirmDialog dialog = new ConfirmDialog(NovelDetailActivity.this,
                                    "", true, message);
                            dialog.setButtonTexts("OK", "戻らずに続ける");
                            dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
                                    // existing TopActivity instead of stacking a new one on them.
                                    Intent intent = new Intent(NovelDetailActivity.this, TopActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                            dialog.show();
                        }
                    });

                }

                @Override
                public void onFavoriteChange(final int favoriteState, int author) {
                    // Toggles the favourite the same way, sending "0" when favoriteState is 1 and
                    // "1" otherwise, with the author id as text.
                    presenter.fetchAuthorNovels(String.valueOf(favoriteState == 1 ? 0 : 1),
                            String.valueOf(author), new NovelApi.ResultCallback() {
                                @Override
                                public void onResponse(String json) {
                                    userProfile.updateFavoriteButton(favoriteState != 1);
                                }
                            });

                }

                @Override
                public void onNovelSelect(final NovelInfo novel) {
                    // The profile closes before the presenter opens the chosen novel with the
                    // argument 1.
                    dialog.dismiss();

                    presenter.openNovel(novel, 1);
                }
            });
            dialog.show(getSupportFragmentManager(), "page_user_profile");

        } catch (Exception e) {

        }
    }

}
