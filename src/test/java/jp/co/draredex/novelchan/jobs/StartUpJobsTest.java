/*
 * Follows the start-up jobs under Robolectric against a local test server that is started once for
 * the class. The jobs are FirstActivity's permission step, the top screen, registering a nickname,
 * the start-up queue that prepares data and downloads materials, news, device change, push
 * notifications and the web pages. Tests set up state either through the server's HTTP endpoints,
 * SharedPreferences and the SQLite helpers, or through the UI. They then check started intents,
 * dialogs, preferences, objects loaded through loadObject, and rows read back through NovelDao or
 * Room. Every test begins from TestApp.reset, and the helpers chain launch, permission grant and
 * top screen in that order.
 */
package jp.co.draredex.novelchan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.AppState;
import app.net.ApiUrls;
import app.novel.db.NovelDao;
import app.novel.db.ScriptImporter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.TestApp;
import jp.co.draredex.novelchan.activity.FirstActivity;
import jp.co.draredex.novelchan.activity.NovelDetailActivity;
import jp.co.draredex.novelchan.activity.NovelDetailFromWebActivity;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.activity.UserNovelListActivity;
import jp.co.draredex.novelchan.activity.WebActivity;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.room.database.AppDatabase;
import jp.co.draredex.novelchan.util.FirebaseIntentService;
import jp.co.draredex.novelchan.util.NovelDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs A1–A7 (start-up) followed from the app's start against the replacement server, then the
 * rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpJobsTest {
    /**
     * The default preferences, fetched again after every reset. The app keeps its api_key and
     * one-time flags here.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void server() {
        // One server serves the whole class; per-test state is cleared by the reset in setUp.
        TestApp.startServer();
    }

    @Before
    public void setUp() {
        TestApp.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The host launches FirstActivity; after the slide it asks for the phone permission. */
    private FirstActivity launch() {
        // Idling 1600 ms lets the splash finish, so that the permission request has been made
        // before it is read.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestApp.idle(first, 1600);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the permission screen's intent, so that later getNextStartedActivity calls only
        // see the app's own screens.
        shadowOf(first).getNextStartedActivity(); // the system's permission screen
        return first;
    }

    /** FirstActivity, "allow", and the top screen it opens. */
    private TopActivity startTop() {
        FirstActivity first = launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The result is delivered by calling the callback directly with request code 100, as the
        // system would after the user allows.
        first.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // TopActivity is built from the intent FirstActivity started, so any extras it set carry
        // over.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        TestApp.idle(top, 300);
        return top;
    }

    /** Types the nickname into the shown input dialog and taps OK (if it is enabled). */
    private static AlertDialog enterNickname(String nickname) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(nickname);
        // OK is only clicked when it is enabled. An invalid nickname leaves the dialog open, and
        // the caller can then check the button's state.
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    private static Intent awaitStarted(TopActivity top) {
        // Peeks while waiting so the intent is not used up; it is taken only once it exists.
        TestApp.await(() -> shadowOf(top).peekNextStartedActivity() != null);
        return shadowOf(top).getNextStartedActivity();
    }

    /** Waits for the notice that the daily material status has downloaded the owned packs. */
    private static AlertDialog awaitMaterialsDownloaded() {
        // Matches on the message text, because other dialogs can be the latest one while the queue
        // is still running.
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "素材のダウンロードが完了しました。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A request to the server as another device (or a browser) makes it; returns the body. */
    private static String http(String path, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.baseUrl() + path).openConnection();
        // form holds name/value pairs in turn. With any pairs the request becomes a POST with a
        // URL-encoded body; with none it stays a GET. For example, ("user_name", "A", "x", "b c")
        // gives "user_name=A&x=b+c". Only values are encoded, and an odd number of arguments fails
        // on form[i + 1].
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Responses of 400 and above are read from the error stream, so the server's body is still
        // returned, for example its error message.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        }
    }

    /** A novel as the scene list's backup sends it, using materials of the default packs and a voice. */
    static final String NOVEL = "{\"user_novel_id\":3,\"novel_title\":\"旅立ちの日\",\"special_thanks\":\"\","
            + "\"parameter_mst\":[{\"name\":\"勇気\",\"flag_name\":\"flag_1\"}],\"scenes\":["
            + "{\"scene_id\":1,\"scene_title\":\"朝\",\"script\":[\"i::img_1,bg_2001.jpg,0,1,1,0\",\"bgm::3001.mp3,1.00,0,0\","
            + "\"i::img_2,c_1001.png,1,1,0,0\",\"m::おはよう！,1z*z*z1\",\"sse::se_31_1.mp3,0,0,0,1,1.00,0\",\"vc::vc_51_1.mp3,1.00,,,\"]},"
            + "{\"scene_id\":2,\"scene_title\":\"夜\",\"script\":[\"m::おやすみ。,1z*z*z1\"]}]}";

    /** A second backed-up novel, with an ambient sound. */
    static final String RAIN_NOVEL = "{\"user_novel_id\":4,\"novel_title\":\"雨の日\",\"special_thanks\":\"\",\"parameter_mst\":[],"
            + "\"scenes\":[{\"scene_id\":1,\"scene_title\":\"雨\",\"script\":[\"as::as_41_1.mp3,x,0.40\",\"m::雨が降っている。,1z*z*z1\"]}]}";

    /** The sound title of the novel's ambient-sound rows, as the script table holds them. */
    private static List<String> ambientTitles(Context context, int userNovelId) {
        List<String> titles = new ArrayList<>();
        // Queries the script table directly because the check is on the stored sound_title column.
        // The cursor and its query are closed by try-with-resources.
        try (android.database.Cursor c = new NovelDbHelper(context).getReadableDatabase().rawQuery(
                "SELECT sound_title FROM script WHERE user_novel_id = ? AND type = 13", new String[]{String.valueOf(userNovelId)})) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /** A user of another device who backed up NOVEL and RAIN_NOVEL; returns {api_key, ID, password}. */
    private static String[] oldDeviceUser(String name) throws Exception {
        // Registers through HTTP as the old device and backs up both novels. It then asks the test
        // server for this user's code and a fresh device-change password. The array order is key,
        // ID, password, and callers pass old[1] and old[2] into deviceChange.
        String key = new JSONObject(http("/app/user/register", "user_name", name)).getString("api_key");
        http("/app/user_novel/backup", "api_key", key, "novel_data", NOVEL);
        http("/app/user_novel/backup", "api_key", key, "novel_data", RAIN_NOVEL);
        return new String[]{key, TestApp.server.userCode(key), TestApp.server.issuePassword(key)};
    }

    /** Taps the device-change button, enters ID and password and taps OK. */
    private static AlertDialog deviceChange(TopActivity top, String id, String password) {
        top.findViewById(R.id.btn_device_change).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The form is a LinearLayout whose children 1 and 3 are the ID and password fields.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(1)).setText(id);
        ((EditText) form.getChildAt(3)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog replaces the form, then idles so that the result dialog is
        // fully shown before it is returned.
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        TestApp.idle(top, 100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void a1_denyingThePhonePermissionShowsTheNoticeAndCloses() throws Exception {
        FirstActivity first = launch();
        TestApp.screenshot(first, "start_a1_splash");
        // Denial is delivered through the same callback and request code as the grant in startTop.
        first.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertTrue(shadowOf(notice).getMessage().toString().contains("電話の発信と管理"));
        TestApp.screenshot(notice, "start_a1_denied");
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(first, 50);
        assertTrue(first.isFinishing());
        // After the notice is closed, the activity finishes and no other screen has been started.
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void a2_firstUseRegistersTheNicknameWithTheServer() throws Exception {
        // On first use, help asks for a nickname before it opens. Registering happens on the way,
        // and help's WebActivity starts once it is done.
        TopActivity top = startTop();
        top.findViewById(R.id.btn_help).performClick();
        TestApp.screenshot(ShadowAlertDialog.getLatestAlertDialog(), "start_a2_nickname");
        enterNickname("のべる太郎");
        Intent help = awaitStarted(top);
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        String key = prefs.getString("api_key", null);
        assertNotNull(key);
        // Both flags are stored as the string "1", not as booleans.
        assertEquals("1", prefs.getString("registers_user_name", null));
        assertEquals("1", prefs.getString("is_data_clear", null));
        assertEquals("のべる太郎", top.getSharedPreferences("userConfig", 0).getString("nickname", null));
        assertTrue(TestApp.server.userCode(key).length() > 0);

        // The user backs novels up, reinstalls the app and registers a new nickname on this device.
        http("/app/user_novel/backup", "api_key", key, "novel_data", NOVEL);
        http("/app/user_novel/backup", "api_key", key, "novel_data", RAIN_NOVEL);
        prefs.edit().clear().commit();
        top.findViewById(R.id.btn_help).performClick();
        enterNickname("のべる次郎");
        assertEquals(WebActivity.class.getName(), awaitStarted(top).getComponent().getClassName());
        // The new registration gets a fresh key, yet both backed-up novels must be restored
        // locally in backup order, including RAIN_NOVEL's ambient row.
        assertNotEquals(key, prefs.getString("api_key", null));
        List<UserNovel> restored = new NovelDao(top).getUserNovels(0);
        assertEquals(List.of("旅立ちの日", "雨の日"), restored.stream().map(n -> n.novelTitle).collect(java.util.stream.Collectors.toList()));
        assertEquals(List.of("雨"), ambientTitles(top, 4));
    }

    @Test
    public void a3_theStartUpQueuePreparesAnUpdatedInstallsData() throws Exception {
        // An older version registered this user, who bought the voice pack, downloaded a novel
        // with a voice and wrote an unpublished novel (local id 7) that uses the voice too.
        Context app = RuntimeEnvironment.getApplication();
        // Sets up an install left by an older version. The user owns pack 601, a second user
        // publishes NOVEL, and the dl_novel row is written with raw SQL using the info and data
        // the server returns for it.
        String key = new JSONObject(http("/app/user/register", "user_name", "旧版の利用者")).getString("api_key");
        http("/app/material/pack", "api_key", key, "pack_id", "601");
        String author = oldDeviceUser("声の作者")[0];
        String dlId = new JSONObject(http("/app/user_novel/publish", "api_key", author, "novel_data", NOVEL, "publish_type", "1")).getString("novel_id");
        // The older version kept a downloaded novel's info and data in its dl_novel row.
        new NovelDbHelper(app).getWritableDatabase().execSQL("INSERT INTO dl_novel (novel_id, information, data, save_scene_id, save_script_no) VALUES (?, ?, ?, 0, 0)",
                new Object[]{dlId, http("/app/novel/info", "api_key", key, "novel_id", dlId), http("/app/novel/data", "api_key", key, "novel_id", dlId)});
        JSONObject mine = new JSONObject(NOVEL);
        List<NovelScene> scenes = new ArrayList<>();
        for (int i = 0; i < mine.getJSONArray("scenes").length(); i++) {
            JSONObject sc = mine.getJSONArray("scenes").getJSONObject(i);
            // Each scene of NOVEL becomes a NovelScene of local novel 7: scene id, title, the
            // script array as JSON text, and its position i.
            scenes.add(new NovelScene(7, sc.getInt("scene_id"), sc.getString("scene_title"), sc.getJSONArray("script").toString(), i));
        }
        new ScriptImporter(app).saveNovels(List.of(new UserNovel(7, 0, "手元の作品", 1, 0, 0, null, scenes, new ArrayList<Instruction>(), "")));
        // The preferences mark the user as registered, so the create button runs the start-up
        // queue instead of asking for a nickname.
        prefs.edit().putString("api_key", key).putString("registers_user_name", "1").putString("is_data_clear", "1").commit();

        TopActivity top = startTop();
        top.findViewById(R.id.btn_create).performClick();
        // The progress dialog comes up first, while the bundled backgrounds are being prepared.
        TestApp.await(() -> top.progressDialog != null && top.progressDialog.isShowing());
        TestApp.screenshot(top.progressDialog, "start_a3_backgrounds");
        // The daily material status downloads the owned packs and tells when it is done.
        TestApp.screenshot(awaitMaterialsDownloaded(), "start_a3_materials_done");
        // Closing the download notice lets the queue go on to the novel list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = awaitStarted(top);
        assertEquals(UserNovelListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("error_code")); // every material matches: no notice
        // Each one-time step of the queue must have stored its flag as "1".
        for (String flag : new String[]{"copyDlNovelDataToFile", "convert_sample_novel_data_flag", "sgmunid", "convert_dl_novel_material_list_flag", "is_add_bg"}) {
            assertEquals(flag, "1", prefs.getString(flag, null));
        }
        // Every material the scripts use belongs to an owned pack, voices included.
        assertEquals("2", prefs.getString("create_use_material_list_flag", null));
        assertNotNull(prefs.getString("get_material_info_time", null));
        // For novel 7, the used-material map holds one entry, keyed 1, with exactly the asserted
        // set of pack ids.
        assertEquals(Map.of(1, Set.of(201, 301, 101, 401, 601)), ((Map<?, ?>) top.loadObject("createNovelUsedMaterialList")).get(7));
        // The downloaded novel's map is keyed by its numeric id. Its entry under 6 holds the
        // voice's id string.
        Map<?, ?> dlUsed = (Map<?, ?>) ((Map<?, ?>) top.loadObject("dlNovelUsedMaterialList")).get(Integer.parseInt(dlId));
        assertEquals(Set.of("51_1"), dlUsed.get(6));
        assertTrue(((Map<?, ?>) top.loadObject("dlNovelDataMap")).containsKey(Integer.parseInt(dlId)));
        // smunid ends at 7, the local id of the imported novel.
        assertEquals(7, top.getSharedPreferences("userConfig", 0).getInt("smunid", 0));
        // Room holds five material rows for the downloaded novel.
        assertEquals(5, AppDatabase.getInstance(app).dlNovelMaterialDao().getByNovelId(Integer.parseInt(dlId)).size());
        // The bundled backgrounds and the owned packs' materials are on the device.
        for (String file : new String[]{"bg_2_34.jpg", "bg_5_45.jpg", "c_1001.png", "bg_2001.jpg", "3001.mp3", "se_31_1.mp3", "vc_51_1.mp3"}) {
            assertTrue(file, new File(app.getFilesDir(), file).length() > 0);
        }
    }

    @Test
    public void aMaterialOfAPackNotOwnedBringsUpTheNoticeWithItsCode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Local novel 8 uses bg_2011.jpg, while the user registered by TestApp.register has not
        // bought any pack for it.
        List<NovelScene> scenes = List.of(new NovelScene(8, 1, "駅前", new org.json.JSONArray(List.of(
                "i::img_1,bg_2011.jpg,0,1,1,0", "m::駅前にて,1z*z*z1")).toString(), 0));
        new ScriptImporter(app).saveNovels(List.of(new UserNovel(8, 0, "街の話", 1, 0, 0, null, scenes, new ArrayList<Instruction>(), "")));
        TopActivity top = TestApp.register("街の作者");
        top.findViewById(R.id.btn_create).performClick();
        AlertDialog materials = awaitMaterialsDownloaded();
        // The download notice must be the latest dialog, so no other dialog came up after it.
        assertEquals(materials, ShadowAlertDialog.getLatestAlertDialog());
        materials.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = awaitStarted(top);
        assertEquals(UserNovelListActivity.class.getName(), next.getComponent().getClassName());
        // The unmatched material is passed to the novel list as the error_code extra, where a full
        // match passes "".
        assertEquals("121-0002011", next.getStringExtra("error_code"));
        // Starting the novel list from that intent shows the notice, and the code sits on its own
        // last line of the message.
        Robolectric.buildActivity(UserNovelListActivity.class, next).setup();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertTrue(shadowOf(notice).getMessage().toString().endsWith("\n121-0002011"));
        TestApp.screenshot(notice, "start_unmatched_material_notice");
    }

    @Test
    public void a4_topNewsShowsTheBannerAndTheNewsPopup() throws Exception {
        // Resetting lastTime makes the day's news due again, as it would be in a new process.
        AppState.lastTime = 0; // a new process: the day's news is due
        TopActivity top = startTop();
        ImageView banner = top.findViewById(R.id.banner_iv);
        // The banner image loads asynchronously, so the test waits for a drawable before looking
        // at the news.
        TestApp.await(() -> banner.getDrawable() != null);
        TestApp.idle(top, 600);
        TestApp.screenshot(top, "start_a4_news");
        assertEquals("1", prefs.getString("already_read_news_ver", null));
        WebView news = top.findViewById(R.id.webView);
        assertEquals(ApiUrls.newsUrl, shadowOf(news).getLastLoadedUrl());
        // The news lists the three newest public novels.
        String author = new JSONObject(http("/app/user/register", "user_name", "新着の作者")).getString("api_key");
        for (int i = 1; i <= 5; i++) {
            http("/app/user_novel/publish", "api_key", author, "publish_type", "1",
                    "novel_data", NOVEL.replace("\"user_novel_id\":3", "\"user_novel_id\":" + i).replace("旅立ちの日", "新着" + i));
        }
        String newest = http("/front/news");
        // Splitting on "<li>" gives one more piece than the number of items: three items give four
        // pieces.
        assertEquals(3, newest.split("<li>").length - 1);
        assertTrue(newest.contains("新着5") && newest.contains("新着4") && newest.contains("新着3"));
        // A novel link on the news page opens that novel's detail in the app.
        String link = http("/front/news").replaceAll("(?s).*href=\"(intent://[^\"]+)\".*", "$1");
        // true means the WebViewClient handles the link itself and starts the app's detail screen
        // instead of loading the page.
        assertTrue(shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, link));
        assertEquals(NovelDetailFromWebActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        // Closing the popup removes the WebView from the layout, which leaves the banner visible
        // with a real size.
        top.findViewById(R.id.btn_close_iv).performClick();
        TestApp.idle(top, 800);
        assertNull(top.findViewById(R.id.webView));
        TestApp.screenshot(top, "start_a4_banner");
        assertTrue(banner.getWidth() > 0 && banner.getHeight() > 0);
        banner.performClick();
        Intent page = shadowOf(top).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The banner's tap opens help page 1 through WebActivity, built on the server's base URL.
        assertEquals(TestApp.server.baseUrl() + "/front/help/1", page.getStringExtra("linkUrl"));
    }

    @Test
    public void a5_deviceChangeRestoresTheAccountAndItsNovels() throws Exception {
        String[] old = oldDeviceUser("旧端末の作者");
        TopActivity top = startTop();
        AlertDialog done = deviceChange(top, old[1], old[2]);
        TestApp.screenshot(done, "start_a5_done");
        assertEquals("端末移行処理が完了しました。", shadowOf(done).getMessage().toString());
        String key = prefs.getString("api_key", null);
        assertEquals(old[1], TestApp.server.userCode(key));
        assertEquals("旧端末の作者", top.getSharedPreferences("userConfig", 0).getString("nickname", null));
        // smunid becomes 4, the highest user_novel_id among the two backups (3 and 4).
        assertEquals(4, top.getSharedPreferences("userConfig", 0).getInt("smunid", 0));
        NovelDao dao = new NovelDao(top);
        List<UserNovel> novels = dao.getUserNovels(0);
        assertEquals(2, novels.size());
        assertEquals(3, novels.get(0).userNovelId);
        assertEquals("旅立ちの日", novels.get(0).novelTitle);
        assertEquals(List.of("雨"), ambientTitles(top, 4));
        List<NovelScene> scenes = dao.getScenes(3);
        assertEquals(2, scenes.size());
        int rows = dao.getScripts(3, 1).size();
        // Scene 1 of NOVEL has six script strings, so at least five stored rows are required
        // rather than an exact count.
        assertTrue(rows >= 5);

        // A second device change (e.g. a retry) replaces the restored novel instead of adding to it.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry uses a fresh password issued for the current key. The counts must stay the
        // same, so the restore replaces rows instead of adding to them.
        assertEquals("端末移行処理が完了しました。", shadowOf(deviceChange(top, old[1], TestApp.server.issuePassword(key))).getMessage().toString());
        assertEquals(2, dao.getUserNovels(0).size());
        assertEquals(rows, dao.getScripts(3, 1).size());
    }

    @Test
    public void a6_aPushMessageOpensTheNovelsDetail() throws Exception {
        TestApp.register("通知の読者");
        Bundle message = new Bundle();
        message.putString("from", "novel-push");
        message.putString("message", "新しいノベルが公開されました");
        message.putString("novel_id", "2");
        // The Bundle is wrapped in a RemoteMessage and handed straight to the service, as Firebase
        // would on delivery.
        Robolectric.setupService(FirebaseIntentService.class).onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 0 on the "novel" channel.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("新しいノベルが公開されました", shadowOf(shown).getContentText());
        assertEquals("novel", shown.getChannelId());

        // The user taps the notification: the top screen opens and hands on to the novel's detail.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Intent fromPush = shadowOf(top).getNextStartedActivity();
        assertEquals(NovelDetailFromWebActivity.class.getName(), fromPush.getComponent().getClassName());
        // The push carried only the novel id. The entry screen looks up the title before it starts
        // the detail screen and then finishes itself.
        NovelDetailFromWebActivity entry = Robolectric.buildActivity(NovelDetailFromWebActivity.class, fromPush).setup().get();
        TestApp.await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent detail = shadowOf(entry).getNextStartedActivity();
        assertEquals(NovelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("novelId"));
        assertEquals("屋上の約束", detail.getStringExtra("novelTitle"));
        assertTrue(entry.isFinishing());
        NovelDetailActivity screen = Robolectric.buildActivity(NovelDetailActivity.class, detail).setup().get();
        TestApp.idle(screen, 300);
        TestApp.screenshot(screen, "start_a6_detail");
    }

    @Test
    public void a7_helpTermsCreditsAndContactOpenTheirPages() throws Exception {
        TopActivity top = TestApp.register("ページの読者");
        String key = prefs.getString("api_key", null);
        int[] buttons = {R.id.btn_help, R.id.privacy_policy, R.id.credit, R.id.btn_contact};
        String[] titles = {"ヘルプ：はじめに", "利用規約", "クレジット", "お問い合わせ"};
        // Each button must start WebActivity. The URL it loads is the page link followed by the
        // api_key and more query parameters, and that page's h1 must carry the expected title.
        for (int i = 0; i < buttons.length; i++) {
            top.findViewById(buttons[i]).performClick();
            Intent page = awaitStarted(top);
            WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(page.getStringExtra("linkUrl") + "?api_key=" + key + "&"));
            // The server's base URL is stripped so that the same path can be fetched through the
            // http helper.
            String html = http(url.substring(TestApp.server.baseUrl().length()));
            assertTrue(titles[i], html.contains("<h1>" + titles[i] + "</h1>"));
        }
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void nicknameMustBeOneToTenCharacters() throws Exception {
        TopActivity top = startTop();
        top.findViewById(R.id.btn_help).performClick();
        // An empty nickname leaves OK disabled.
        AlertDialog dialog = enterNickname("");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        enterNickname("あいうえおかきくけこさ"); // 11: too long, OK stays disabled
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // While OK is disabled, nothing is registered and no key is stored.
        assertFalse(prefs.contains("api_key"));
        enterNickname("あいうえおかきくけこ"); // 10
        assertEquals(WebActivity.class.getName(), awaitStarted(top).getComponent().getClassName());
        assertNotNull(TestApp.server.userCode(prefs.getString("api_key", null)));
        assertEquals("あいうえおかきくけこ", top.getSharedPreferences("userConfig", 0).getString("nickname", null));
    }

    @Test
    public void aStoredKeyFromAnOlderVersionSendsTheNoticeInsteadOfRegistering() throws Exception {
        String key = new JSONObject(http("/app/user/register", "user_name", "旧版の利用者")).getString("api_key");
        // A stored key without is_data_clear makes the app keep that key, send the server's notice
        // and set both flags, instead of registering again.
        prefs.edit().putString("api_key", key).commit(); // the older version kept the key but no is_data_clear
        TopActivity top = startTop();
        top.findViewById(R.id.btn_help).performClick();
        enterNickname("旧版の利用者");
        assertEquals(WebActivity.class.getName(), awaitStarted(top).getComponent().getClassName());
        assertEquals(key, prefs.getString("api_key", null));
        assertEquals("1", prefs.getString("registers_user_name", null));
        assertEquals("1", prefs.getString("is_data_clear", null));
    }

    @Test
    public void withoutAConnectionRegistrationShowsTheNoticeAndStoresNothing() throws Exception {
        TopActivity top = startTop();
        ProxySelector online = ProxySelector.getDefault();
        ConnectivityManager cm = (ConnectivityManager) top.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, and every HTTP connection is sent to a proxy on port 1 where nothing
        // listens, so registering fails. The finally block puts the default selector back, so
        // later tests can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        ProxySelector.setDefault(new ProxySelector() { // nothing answers: the device is offline
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            top.findViewById(R.id.btn_help).performClick();
            AlertDialog nickname = enterNickname("圏外の人");
            // Waits for a dialog other than the nickname one, which is the failure notice.
            TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != nickname);
        } finally {
            ProxySelector.setDefault(online);
        }
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        TestApp.screenshot(notice, "start_offline_notice");
        assertEquals("通信に失敗しました。電波状況の良いところでお使いください。", shadowOf(notice).getMessage().toString());
        // The failed attempt stores no key and starts no screen.
        assertFalse(prefs.contains("api_key"));
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void aServerErrorCodeForAnUnknownKeyClearsTheSessionAndReturnsToTheTop() throws Exception {
        TopActivity top = TestApp.register("移行した人");
        String key = prefs.getString("api_key", null);
        // The account moved to another device there, so this device's key stops working.
        http("/app/user/login", "user_code", TestApp.server.userCode(key), "pass", TestApp.server.issuePassword(key));
        top.findViewById(R.id.btn_create).performClick();
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ユーザー情報を確認できませんでした。もう一度ユーザー登録をしてください。", shadowOf(error).getMessage().toString());
        // The error clears both the key and the registration flag. Its OK restarts TopActivity,
        // and the create button then asks for a nickname again.
        assertFalse(prefs.contains("api_key"));
        assertFalse(prefs.contains("registers_user_name"));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(top, 50);
        assertEquals(TopActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        top.findViewById(R.id.btn_create).performClick(); // asks for a nickname again
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("ニックネーム"));
    }

    @Test
    public void aWrongDeviceChangePasswordShowsTheServersMessageAndRestoresNothing() throws Exception {
        String[] old = oldDeviceUser("旧端末の作者");
        TopActivity top = startTop();
        // Appending "x" makes the password wrong, while the ID stays valid.
        AlertDialog error = deviceChange(top, old[1], old[2] + "x");
        assertEquals("IDまたはパスワードが正しくありません。", shadowOf(error).getMessage().toString());
        assertFalse(prefs.contains("api_key"));
        assertEquals(0, new NovelDao(top).getUserNovels(0).size());
        // The failed change leaves no key or novels on this device, and the old account keeps its
        // user code.
        assertEquals(old[1], TestApp.server.userCode(old[0])); // the old device keeps its account
    }
}
