/*
 * Shows the user's novels as one list: published novels under a header, or a placeholder cell when
 * there are none, then bought novels under their own header. Section cells are Integer items and
 * novels are UserNovel items in the same adapter. onCreate sets up the title bar, header button,
 * background, coin view and an optional error dialog, then builds the list, and onRestart rebuilds
 * it. onPause saves the scroll position, onResume restores it and rereads the nickname, and
 * EventBus events update the coin view's label between onCreate and onDestroy.
 */
package jp.co.draredex.novelchan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;

import app.list.adapter.NovelListAdapter;
import app.novel.db.NovelDao;
import app.dialog.ConfirmDialog;
import event.LabelHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.util.BitmapCache;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.NovePointView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserNovelListActivity extends NovelHomeActivity {

    /**
     * Both are refilled from the "userConfig" preferences in onCreate and onResume. The nickname
     * is empty when none is stored, and it is passed to the scene list as the author name.
     */
    public SharedPreferences prefs = null;
    public String nickname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_novel_list);

        DataBindingUtil.setContentView(this, R.layout.activity_user_novel_list);
        // This registration lets onEvent receive LabelHolder posts. It is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);

        prefs = getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        nickname = prefs.getString("nickname", "");
        setupTitleBar(nickname);

        // bitmap is a field inherited from the parent class and is overwritten by each image
        // loaded below.
        bitmap = BitmapUtils.loadBitmap(this, "Common/btn_user_profile.png");
        ((ImageView) findViewById(R.id.btn_extra)).setImageBitmap(bitmap);
        androidx.core.app.c_2.c0(findViewById(R.id.btn_extra), (int) (462 * ResourceHolder.scaleFactor), (int) (0 * ResourceHolder.scaleFactor));
        ((ImageView) findViewById(R.id.btn_extra)).setOnClickListener(new UserNovelListMyPageListener(this));

        bitmap = BitmapUtils.loadBitmap(this, "background/common_bg.png");
        ((ImageView) findViewById(R.id.background)).setImageBitmap(bitmap);

        // The dialog appears only when the launching intent carries a non-empty "error_code"
        // extra, whose value is appended to the message text.
        final String errorCode = getIntent().getStringExtra("error_code");
        if (errorCode != null && !errorCode.isEmpty()) {
            final AlertDialog dialog = new ConfirmDialog(this, "運営からのお願い。", false, null);
            dialog.setMessage("素材情報に不整合が発生している恐れがあります。\n下記のコードを記録の上、運営までお問い合わせください。\n" + errorCode);
            dialog.show();
        }

        // Unlike the other images here, this one comes from BitmapCache instead of being loaded
        // through BitmapUtils.
        bitmap = BitmapCache.getBitmap("Common/bg_cell_new.png");
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        findViewById(R.id.novecoin_lt).setBackground(bitmapDrawable);

        ((NovePointView) findViewById(R.id.novecoin_v)).setClickListener(new NovePointView.PointClickListener() {
            @Override
            public void onPressed(View view) {
                showBillingSession();
            }
        });
        androidx.core.app.c_2.m0(findViewById(R.id.novecoin_v), 300 * ResourceHolder.scaleFactor);

        loadNovelList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the default subscribe mode, this runs on the thread that posts the event. It copies the
     * event's label into the coin view.
     */
    @Subscribe
    public void onEvent(LabelHolder holder) {
        ((NovePointView) findViewById(R.id.novecoin_v)).setPoint(holder.getLabel());
    }

    /**
     * These hold the first visible row and that row's pixel offset from the top, so onResume can
     * return the list to the same scroll spot.
     */
    private int listPosition;
    private int listOffset;

    @Override
    protected void onPause() {
        super.onPause();

        // getChildAt(0) returns null when the list has no laid-out rows. The resulting exception
        // is swallowed, so the previously saved values stay in place.
        try {
            listPosition = ((ListView) findViewById(R.id.publish_novel_lv)).getFirstVisiblePosition();
            listOffset = ((ListView) findViewById(R.id.publish_novel_lv)).getChildAt(0).getTop();
        } catch(Exception e) {
        }

        BitmapCache.evictAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Android calls onRestart before onResume, so the rebuilt adapter is already set when
        // onResume reapplies the saved position.
        setupDisplayMetrics();
        loadNovelList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        prefs = getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        nickname = prefs.getString("nickname", "");
        setupTitleBar(nickname);

        try {
            ((ListView) findViewById(R.id.publish_novel_lv)).setSelectionFromTop(listPosition, listOffset);
        } catch(Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadNovelList() {

        final NovelDao novelDao = new NovelDao(this);

        final ListView publishNovelLv = (ListView) findViewById(R.id.publish_novel_lv);

        bitmap = BitmapUtils.loadBitmap(this, "NovelList/section_public.png");

        // This is null when the intent lacks the extra, and it is handed to the adapter unchanged.
        final HashMap awardMap = (HashMap) getIntent().getSerializableExtra("contest_award_map");

        final ArrayAdapter publishedAdapter = new NovelListAdapter(this, new ArrayList<>(), awardMap);

        // Integer items are section cells: 4 = no published novels, 2 = published header, 3 = bought header
        List<UserNovel> publishedNovels = novelDao.getUserNovels(1);
        // For example, two novels from getUserNovels(1) and one from getUserNovels(0) give the
        // adapter [2, n1, n2, 3, b1]. If getUserNovels(1) returns none, the adapter gets [4, 3,
        // b1].
        if (publishedNovels.size() == 0) {
            publishedAdapter.add(4);
        }
        else {
            publishedAdapter.add(2);
            ArrayList<UserNovel> userNovels = new ArrayList<UserNovel>();
            userNovels.addAll(publishedNovels);
            publishedAdapter.addAll(userNovels);
        }

        // The bought-novels header is added even when that list is empty, so the adapter always
        // holds at least two section cells.
        publishedAdapter.add(3);
        List<UserNovel> buyNovels = novelDao.getUserNovels(0);
        ArrayList<UserNovel> buyNovelList = new ArrayList<UserNovel>();
        buyNovelList.addAll(buyNovels);
        publishedAdapter.addAll(buyNovelList);

        publishNovelLv.setAdapter(publishedAdapter);

        publishNovelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                final ListView listView  = (ListView) findViewById(R.id.publish_novel_lv);
                final Object cellData = listView.getItemAtPosition(index);

                // The exact class check skips the Integer section cells, and only novels whose
                // publishStatus is 1 open the scene list.
                if (cellData.getClass() == UserNovel.class) {
                    final UserNovel tmpNovel = (UserNovel) cellData;
                    if (tmpNovel.publishStatus == 1) {
                        // The extras pass the chosen novel, fixed transType and publishType values
                        // of 1, and the current nickname for SceneListActivity to read.
                        final Intent sceneListIntent = new Intent(UserNovelListActivity.this, SceneListActivity.class);
                        sceneListIntent.putExtra("nowEditNovel", tmpNovel);
                        sceneListIntent.putExtra("transType", 1);
                        sceneListIntent.putExtra("publishType", 1);
                        sceneListIntent.putExtra("authorName", nickname);
                        startActivity(sceneListIntent);
                    }
                }
            }
        });
    }
}
