/*
 * Drives the app's reading screens as a user would and checks each outcome three ways: what the
 * screens show, what DownloadStore and the Room database hold, and what the shared server reports
 * through direct HTTP posts. Before each test a new device registers a new user, whose api_key
 * every direct post uses. Screens are chained with follow, which takes the intent the previous
 * screen started and builds the next activity from it. await and idle let worker threads and the
 * main looper run between steps.
 */
package jp.co.draredex.novelchan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.binding.CommentViewBinding;
import app.dialog.FullScreenDialogFragment;
import app.list.adapter.ChoiceAdapter;
import app.novel.db.DownloadStore;
import app.popup.CommentListView;
import app.popup.EditMenuPopup;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.TestApp;
import jp.co.draredex.novelchan.activity.DlNovelListActivity;
import jp.co.draredex.novelchan.activity.NovelDetailActivity;
import jp.co.draredex.novelchan.activity.NovelDetailFromWebActivity;
import jp.co.draredex.novelchan.activity.NovelListActivity;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.activity.WebActivity;
import jp.co.draredex.novelchan.data.ItemInfo;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.room.database.AppDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs B (browse and read published novels): each test follows one job from the screen the user
 * starts it on, against the replacement server, and checks what the user sees and what is stored
 * on the device or the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest {
    /** The seeded public novels of the server's seeded author (Store.seed). */
    private static final int FIRST_NOVEL = 1, SECOND_NOVEL = 2;
    /**
     * This test's user key, read from the prefs the app wrote during registration; direct posts
     * use it to see the server as that user.
     */
    private String apiKey;

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @Before
    public void register() {
        // Reset must come first, because registering opens the database and uses the device ID,
        // and reset replaces both.
        TestApp.reset();
        TestApp.register("よみて");
        apiKey = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("api_key", null);
    }

    // ------------------------------------------------------------------ helpers

    /** A request straight to the server (form POST), for checking or changing its state. */
    private static JSONObject post(String path, String... kv) throws Exception {
        // Arguments come in key, value pairs, and only the values are URL-encoded. For post("/p",
        // "a", "1", "b", "x y") the body is a=1&b=x+y. An odd number of arguments throws.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.baseUrl() + path).openConnection();
        // Turning output on makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Every reply is parsed as a JSON object. An error status makes getInputStream throw,
        // which fails the test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONObject novelInfo(int novelId) throws Exception {
        return post("/app/novel/info", "api_key", apiKey, "novel_id", String.valueOf(novelId));
    }

    /** How many favourite authors the server holds for the user. */
    private int favouriteAuthors() {
        // Checked exceptions are wrapped so this can be called from a BooleanSupplier passed to
        // TestApp.await.
        try {
            return post("/app/author/favorites", "api_key", apiKey).getJSONArray("favorite_users").length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The download body of a novel, as the app stores it (NovelApi.fetchStaffRoll). */
    private String novelData(int novelId) throws Exception {
        // The whole reply, serialized again, is what the tests store as novel data.
        return post("/app/novel/data", "api_key", apiKey, "novel_id", String.valueOf(novelId)).toString();
    }

    private static Intent started(Activity from) {
        // An array slot lets the lambda hand the intent out. getNextStartedActivity consumes each
        // intent, so a second call returns the next one or null.
        Intent[] next = new Intent[1];
        TestApp.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // TestApp.await returns silently on timeout, so this assertion is what fails a test whose
        // screen never opened.
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), next[0]);
        return next[0];
    }

    /** The screen last opened by follow, to take it back to the front later. */
    private ActivityController<?> lastScreen;

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the started intent so its extras reach the new screen; setup runs create,
        // start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        // Remembered so a test can bring this screen back later with resume or comeBack.
        lastScreen = c;
        return c.get();
    }

    /** The user leaves the screen and comes back to it (onStop, onRestart). */
    private static void comeBack(ActivityController<?> screen) {
        // The calls must run in this order. The restart and resume let a screen reload state that
        // changed while it was hidden, which b13 relies on.
        screen.pause().stop().restart().start().resume();
    }

    /** GET of a page the WebView would load; returns its HTML. */
    private static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Asserting 200 before reading makes a missing page fail here rather than at
        // getInputStream.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Top → play: the start-up tasks run, then the download list opens. */
    private DlNovelListActivity openDownloadList() {
        // A new top screen every time; the top screen from TestApp.register is not reused.
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.findViewById(R.id.btn_play).performClick();
        DlNovelListActivity list = follow(top, DlNovelListActivity.class);
        // Gives the list time to load before callers count its rows.
        TestApp.idle(list, 300);
        return list;
    }

    /** Download list → search button: the public novel list. */
    private NovelListActivity openNovelList() {
        DlNovelListActivity dl = openDownloadList();
        dl.findViewById(R.id.novel_search_iv).performClick();
        NovelListActivity list = follow(dl, NovelListActivity.class);
        TestApp.idle(list, 300);
        return list;
    }

    /** Picks an entry of the list-type selector (13 みてね … 1 最新, 100 tags, 101 keyword). */
    private static void chooseType(NovelListActivity list, String label) {
        ListView types = list.findViewById(R.id.search_target_select_lv);
        for (int i = 0; i < types.getCount(); i++) {
            // Matches the entry's label exactly and clicks it by position, with no row view.
            if (((ChoiceAdapter) types.getAdapter()).getChoice(i).name.equals(label)) {
                types.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no list type " + label);
    }

    /** The user scrolls the novel list to its end and lets go. */
    private static void scrollToEnd(NovelListActivity list) {
        ListView rows = list.findViewById(R.id.novel_lv);
        // Selects the last row so the list lays out its final rows. It then reports the visible
        // rows and the end of scrolling to the activity's own listener methods, in the order a
        // scroll ends.
        rows.setSelection(rows.getCount() - 1);
        TestApp.idle(list, 100);
        list.onScroll(rows, rows.getFirstVisiblePosition(), rows.getChildCount(), rows.getCount());
        list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A web link to a novel (exe_type=detail / novelchan://) opens its detail screen. */
    private NovelDetailActivity openDetail(int novelId) {
        // The same deep link a web page would open; NovelDetailFromWebActivity has to forward it
        // and finish itself.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("novelchan://detail?novel_id=" + novelId));
        NovelDetailFromWebActivity web = Robolectric.buildActivity(NovelDetailFromWebActivity.class, link).setup().get();
        NovelDetailActivity detail = follow(web, NovelDetailActivity.class);
        assertTrue(web.isFinishing());
        TestApp.idle(detail, 300);
        return detail;
    }

    /** Where V is drawn in its window. */
    private static android.graphics.Rect bounds(View v) {
        int[] at = new int[2];
        // Window coordinates, so views under different parents can be compared for overlap or
        // containment.
        v.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The grid button at this place (FixedGridView ids start at 101010). */
    private static View gridButton(Activity detail, int index) {
        ViewGroup grid = detail.findViewById(R.id.btn_grid);
        // Button n has id 101010 + n, so index 0 is 101010 and index 6 is 101016.
        return grid.findViewById(101010 + index);
    }

    private static AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts; an older one still showing under it is ignored.
        assertTrue("no dialog shown", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    /** Whether a dialog whose message starts with this text is up. */
    private static boolean showing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A check rather than an assertion, so TestApp.await can poll it until the dialog appears.
        return d instanceof AlertDialog && d.isShowing() && message((AlertDialog) d).startsWith(text);
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a missing message into "null" instead of making startsWith throw.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static void confirm() {
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the button runs before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The text field of an input dialog or popup. */
    private static EditText editText(View root) {
        // Depth-first, and the first match wins; returns null when the tree holds no EditText.
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A second user who publishes a novel of their own; returns its novel id. */
    private static int publish(String authorKey, int userNovelId, String title, String line) throws Exception {
        // Sending the same userNovelId again republishes the same work. b7 and the update rule
        // publish twice with 1 to get a newer version of one novel.
        JSONObject data = new JSONObject().put("user_novel_id", userNovelId).put("novel_title", title)
                .put("scenes", new JSONArray().put(new JSONObject().put("scene_id", 1).put("scene_title", "はじまり")
                        .put("script", new JSONArray().put("i::img_1,bg_2001.jpg,0,1,1,0").put("m::" + line + ",1z*z*z1"))));
        // publish_type 1 is passed as given; the reply carries the server's novel id.
        return post("/app/user_novel/publish", "api_key", authorKey, "novel_data", data.toString(), "publish_type", "1").getInt("novel_id");
    }

    /** The shown FullScreenDialogFragment's page with this tag, or null. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T page(FragmentActivity a, String tag) {
        // Idles first so pending fragment transactions are committed. After a page is dismissed
        // the lookup returns null, which tests use to check that it closed.
        ShadowLooper.idleMainLooper();
        FullScreenDialogFragment f = (FullScreenDialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (T) f.getContentView();
    }

    /** Like TestApp.screenshot, with the shown dialog's window drawn over the screen. */
    private static void screenshot(Activity a, Dialog d, String name) throws Exception {
        View screen = a.getWindow().getDecorView(), top = d.getWindow().getDecorView();
        // Sized to the screen with no 1-pixel fallback, so the screen must already be laid out.
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        screen.draw(c);
        // A translucent fill over the screen, drawn before the dialog goes on top.
        c.drawColor(0x66000000);
        // Centres the dialog by half the size difference: a 1080-wide screen and a 900-wide dialog
        // give an offset of 90.
        c.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
        top.draw(c);
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Dialog pageDialog(FragmentActivity a, String tag) {
        // Throws when no fragment has this tag.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static boolean hasImage(View v) {
        Drawable d = ((ImageView) v).getDrawable();
        // Only an image set as a bitmap counts; an empty view or another drawable type reads as no
        // image.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    private static void touch(View v) {
        // A press at time 0 and a release 10 ms later at (1,1) in view coordinates, delivered
        // through dispatchTouchEvent rather than performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Downloads the novel from its detail screen (job B6). */
    private NovelDetailActivity download(int novelId) {
        NovelDetailActivity detail = openDetail(novelId);
        // Index 0 starts the download. The wait ends once DownloadStore reports the novel stored,
        // and the idle lets the screen redraw.
        gridButton(detail, 0).performClick();
        DownloadStore store = new DownloadStore(detail);
        TestApp.await(() -> store.hasNovel(novelId));
        TestApp.idle(detail, 100);
        return detail;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void b1_downloadListShowsStoredNovelsStillPublished() throws Exception {
        // Two novels go into the store directly: the real first novel, and a copy of its
        // information renamed to id 99999, which the server does not publish. The list must show
        // only the first and delete the other from the device.
        DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
        JSONObject info = novelInfo(FIRST_NOVEL);
        store.insertNovel(String.valueOf(FIRST_NOVEL), info.toString(), novelData(FIRST_NOVEL));
        JSONObject gone = new JSONObject(info.toString()).put("novel_id", "99999").put("novel_title", "消えたノベル");
        store.insertNovel("99999", gone.toString(), novelData(FIRST_NOVEL));

        DlNovelListActivity list = openDownloadList();
        TestApp.screenshot(list, "browse_b1_dl_list");
        ListView rows = list.findViewById(R.id.dl_novel_lv);
        assertEquals(1, rows.getCount());
        assertEquals(info.getString("novel_title"), ((NovelInfo) rows.getItemAtPosition(0)).novelTitle);
        assertTrue(text(list, R.id.message_tv).startsWith("公開中のノベルは"));
        assertFalse("a novel withdrawn on the server is deleted on the device", store.hasNovel(99999));
    }

    @Test
    public void b2_deleteDownloadedNovelsOneOrSeveral() throws Exception {
        DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
        // Three stored novels, each with the server's real information and data.
        for (int id : new int[]{1, 2, 3}) store.insertNovel(String.valueOf(id), novelInfo(id).toString(), novelData(id));
        DlNovelListActivity list = openDownloadList();
        ListView rows = list.findViewById(R.id.dl_novel_lv);
        assertEquals(3, rows.getCount());

        // one: the row's delete button, then OK
        rows.getChildAt(0).findViewById(R.id.delete_iv).performClick();
        // confirm accepts the delete prompt; the count drops from 3 to 2 in both the adapter and
        // the store.
        confirm();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(2, store.getAllNovels().size());

        // several: "all delete" → pick both → 決定
        list.findViewById(R.id.btn_delete).performClick();
        TestApp.idle(list, 500);
        TestApp.screenshot(list, "browse_b2_delete_popup");
        ListView pick = list.findViewById(R.id.list_view);
        // Clicking rows built by getView ticks the first two entries without the rows being on
        // screen.
        pick.getAdapter().getView(0, null, pick).performClick();
        pick.getAdapter().getView(1, null, pick).performClick();
        // publish_iv is the popup's decide button; afterwards both the list and the store are
        // empty.
        list.findViewById(R.id.publish_iv).performClick();
        TestApp.idle(list, 500);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, store.getAllNovels().size());
    }

    @Test
    public void b3_favouriteAuthorsListNovelsAndUnfavourite() throws Exception {
        // The favourite is made on the server before the app opens, so the download list has to
        // load it from there.
        post("/app/author/favorite", "api_key", apiKey, "author_id", "1", "type", "1");
        DlNovelListActivity dl = openDownloadList();
        dl.findViewById(R.id.btn_extra).performClick();
        // Waits until the favourites panel has put in its unfavourite button, a sign that it has
        // loaded.
        TestApp.await(() -> dl.findViewById(R.id.btn_un_favorite) != null);
        TestApp.idle(dl, 500);
        TestApp.screenshot(dl, "browse_b3_favourite_users");
        assertEquals("のべるちゃん運営", text(dl, R.id.author_name));

        // the author's novels → one of them opens in the detail screen
        dl.findViewById(R.id.btn_authot_novel_list).performClick();
        TestApp.idle(dl, 500);
        TestApp.screenshot(dl, "browse_b3_author_novels");
        ListView novels = dl.findViewById(R.id.author_novel_list);
        // The seeded author has at least three novels on the server.
        assertTrue(novels.getCount() >= 3);
        novels.performItemClick(novels.getChildAt(0), 0, 0);
        // Opened from dl, because the author's novel list lives inside the download list screen.
        NovelDetailActivity detail = follow(dl, NovelDetailActivity.class);
        assertEquals("のべるちゃん運営", text(detail, R.id.author_tv));

        // unfavourite
        TestApp.idle(dl, 500);
        dl.findViewById(R.id.btn_extra).performClick();
        // The button must be both present and shown, since the panel is opened again after coming
        // back from the detail screen.
        TestApp.await(() -> dl.findViewById(R.id.btn_un_favorite) != null && dl.findViewById(R.id.btn_un_favorite).isShown());
        dl.findViewById(R.id.btn_un_favorite).performClick();
        confirm();
        // Polls the server until the unfavourite has arrived.
        TestApp.await(() -> favouriteAuthors() == 0);
        assertEquals(0, favouriteAuthors());
        TestApp.idle(dl, 100);
        assertEquals("お気に入りユーザーはまだいません。", text(dl, R.id.author_name));
    }

    @Test
    public void b4_browseListTypesTagsAndKeyword() throws Exception {
        NovelListActivity list = openNovelList();
        TestApp.screenshot(list, "browse_b4_novel_list");
        ListView rows = list.findViewById(R.id.novel_lv);
        assertTrue(rows.getCount() >= 3);
        // The list opens on the default type, whose label is checked here.
        assertEquals("みてね", text(list, R.id.search_target_tv));

        // list type "最新" (newest): the newest novel comes first
        chooseType(list, "最新");
        TestApp.await(() -> text(list, R.id.search_target_tv).equals("最新"));
        // Type 1 with limit 1 asks the server for its single newest entry; the app's first row
        // must be that novel.
        JSONObject newest = post("/app/novel/list", "api_key", apiKey, "type", "1", "limit", "1")
                .getJSONObject("novel_list").getJSONArray("result_list").getJSONObject(0);
        assertEquals(newest.getString("novel_id"), ((NovelInfo) rows.getItemAtPosition(0)).novelId);

        // tag search: ミステリー
        chooseType(list, "タグ検索");
        // The tag picker is a FullScreenDialogFragment page, found by its tag once the list type
        // is chosen.
        TestApp.await(() -> page(list, "PageSelectSearchTag") != null);
        View tags = page(list, "PageSelectSearchTag");
        TestApp.idle(list, 300);
        screenshot(list, pageDialog(list, "PageSelectSearchTag"), "browse_b4_tag_picker");
        ListView tagList = tags.findViewById(R.id.list_view);
        // Ticks the fifth tag; every row shown afterwards must carry ミステリー in its JSON.
        tagList.getAdapter().getView(4, null, tagList).performClick();
        tags.findViewById(R.id.publish_iv).performClick();
        // Waits for both the label and at least one row.
        TestApp.await(() -> text(list, R.id.search_target_tv).equals("タグ検索") && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertTrue(((NovelInfo) rows.getItemAtPosition(i)).json.toString().contains("ミステリー"));
        }

        // keyword search
        chooseType(list, "検索");
        // Choosing keyword search opens an input dialog right away.
        AlertDialog input = shownDialog();
        editText(input.getWindow().getDecorView()).setText("鍵の謎");
        confirm();
        TestApp.await(() -> text(list, R.id.search_target_tv).startsWith("検索："));
        TestApp.screenshot(list, "browse_b4_keyword_result");
        // Exactly one seeded novel matches the keyword, and the section line gives the shown count
        // and the total.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("消えた鍵の謎", ((NovelInfo) rows.getItemAtPosition(0)).novelTitle);
        assertEquals("1件(全1件)", text(list, R.id.section_tv));
    }

    @Test
    public void b5_detailFromListRowAndFromWebLink() throws Exception {
        NovelListActivity list = openNovelList();
        ListView rows = list.findViewById(R.id.novel_lv);
        // The first row's data is read before the click, to compare with what the detail screen
        // shows.
        NovelInfo first = (NovelInfo) rows.getItemAtPosition(0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        NovelDetailActivity detail = follow(list, NovelDetailActivity.class);
        TestApp.idle(detail, 300);
        TestApp.screenshot(detail, "browse_b5_detail");
        assertEquals(first.authorName, text(detail, R.id.author_tv));
        assertEquals(first.novelTitle, text(detail, R.id.novel_title_tv));
        // Four grid buttons for a novel not on the device; b6 expects eight after a download.
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.btn_grid)).getChildCount());

        // The second route to the detail screen, a deep link, must show the server's data for
        // another novel.
        NovelDetailActivity fromWeb = openDetail(SECOND_NOVEL);
        assertEquals(novelInfo(SECOND_NOVEL).getString("novel_title"), text(fromWeb, R.id.novel_title_tv));
        assertEquals(novelInfo(SECOND_NOVEL).getString("author_comment"), text(fromWeb, R.id.commentary_tv));
    }

    @Test
    public void b6_downloadNovelWithMaterials() throws Exception {
        // The download count before, so the +1 can be checked on the server and on screen.
        int before = novelInfo(FIRST_NOVEL).getInt("dl_count");
        NovelDetailActivity detail = download(FIRST_NOVEL);
        TestApp.screenshot(detail, "browse_b6_downloaded");
        DownloadStore store = new DownloadStore(detail);
        // The stored novel data is the server's whole reply, so the title sits under novel_data.
        assertEquals("はじめてのノベル", new JSONObject(store.getSaveData("1").get("novelData")).getJSONObject("novel_data").getString("novel_title"));
        assertEquals(8, ((ViewGroup) detail.findViewById(R.id.btn_grid)).getChildCount());
        assertEquals(before + 1, novelInfo(FIRST_NOVEL).getInt("dl_count"));
        assertEquals("DL：" + (before + 1), text(detail, R.id.dl_count_tv));
        // Four material rows are expected in Room for the seeded first novel, plus one image file
        // and the staff roll in the app's files folder.
        assertEquals(4, AppDatabase.getInstance(detail).dlNovelMaterialDao().getByNovelId(FIRST_NOVEL).size());
        assertTrue(new File(detail.getFilesDir(), "c_1001.png").isFile());
        assertTrue(detail.getFileStreamPath("staff_roll").isFile());
    }

    @Test
    public void b7_updateDownloadedNovel() throws Exception {
        // A second author registers straight on the server; its key publishes a novel that the
        // reading user then downloads.
        String author = post("/app/user/register", "user_name", "さっか").getString("api_key");
        int id = publish(author, 1, "かわるノベル", "はじめの版");
        download(id);
        // Republishing under the same user novel id makes the server's version newer than the
        // stored one.
        publish(author, 1, "かわったノベル", "あたらしい版");

        NovelDetailActivity detail = openDetail(id);
        View update = detail.findViewById(R.id.update_iv);
        assertEquals(View.VISIBLE, update.getVisibility());
        TestApp.screenshot(detail, "browse_b7_update_offered");
        // update_iv is pressed by a touch, then the update prompt is accepted.
        touch(update);
        confirm();
        DownloadStore store = new DownloadStore(detail);
        TestApp.await(() -> store.getInformation(String.valueOf(id)).contains("かわったノベル"));
        // The stored information now carries ver 2, and the stored data holds the new line of
        // text.
        assertEquals(2, new JSONObject(store.getInformation(String.valueOf(id))).getInt("ver"));
        assertTrue(store.getSaveData(String.valueOf(id)).get("novelData").contains("あたらしい版"));
        TestApp.idle(detail, 100);
        // After the update the offer is gone, and the screen shows the new title with the full
        // eight buttons.
        assertEquals(View.GONE, update.getVisibility());
        assertEquals("かわったノベル", text(detail, R.id.novel_title_tv));
        assertEquals(8, ((ViewGroup) detail.findViewById(R.id.btn_grid)).getChildCount());
    }

    @Test
    public void b8_likeAndReport() throws Exception {
        // Grid index 3 is the like button here. Its prompt is accepted, and the count on screen
        // must rise by one.
        int likes = novelInfo(SECOND_NOVEL).getInt("rating");
        NovelDetailActivity detail = download(SECOND_NOVEL);
        gridButton(detail, 3).performClick();
        confirm();
        TestApp.await(() -> text(detail, R.id.rating_tv).equals("いいね：" + (likes + 1)));
        assertEquals(likes + 1, novelInfo(SECOND_NOVEL).getInt("rating"));
        // The app remembers the like in the isGood prefs, keyed by novel id.
        assertTrue(detail.getSharedPreferences("isGood", 0).contains(String.valueOf(SECOND_NOVEL)));
        assertEquals("送信しました。", message(shownDialog()));

        detail.findViewById(R.id.reportTv).performClick();
        confirm();
        // Reports are kept in the isReported prefs, and their presence is what the test waits for.
        TestApp.await(() -> detail.getSharedPreferences("isReported", 0).contains(String.valueOf(SECOND_NOVEL)));
        assertEquals("通報しました。", message(shownDialog()));
        confirm();

        // The next day (for the app and for the server) the like counts again.
        long yesterday = System.currentTimeMillis() - 86_400_000L;
        // 86,400,000 ms is 24 hours: the stored like time is moved back a day, so the app allows
        // another like.
        detail.getSharedPreferences("isGood", 0).edit().putLong(String.valueOf(SECOND_NOVEL), yesterday).commit();
        // The server keeps its own record per user. Reflection reaches its store's users and moves
        // each liked day of this user back by one, so the server also accepts a second like.
        Map<?, ?> users = ReflectionHelpers.getField(ReflectionHelpers.getField(TestApp.server, "store"), "users");
        for (Object user : users.values()) {
            if (apiKey.equals(ReflectionHelpers.getField(user, "apiKey"))) {
                ReflectionHelpers.<Map<Integer, Long>>getField(user, "liked").replaceAll((novel, day) -> day - 1);
            }
        }
        gridButton(detail, 3).performClick();
        confirm();
        // Two likes in total now, both on screen and on the server.
        TestApp.await(() -> text(detail, R.id.rating_tv).equals("いいね：" + (likes + 2)));
        assertEquals(likes + 2, novelInfo(SECOND_NOVEL).getInt("rating"));
    }

    @Test
    public void b9_commentsWriteDeleteAndCommenterProfile() throws Exception {
        NovelDetailActivity detail = openDetail(FIRST_NOVEL);
        // Grid index 1 opens the comment list page. Its content is a CommentListView whose first
        // child carries the data binding.
        gridButton(detail, 1).performClick();
        CommentListView list = page(detail, "page_comment_list");
        TestApp.idle(detail, 300);
        screenshot(detail, pageDialog(detail, "page_comment_list"), "browse_b9_comment_list");
        CommentViewBinding comments = DataBindingUtil.getBinding(list.getChildAt(0));

        // the write button opens the editor; its menu → 編集完了 posts the comment
        comments.backButton.performClick();
        // backButton is the control that opens the comment editor page.
        EditMenuPopup editor = page(detail, "page_write_comment");
        assertNotNull("the write button opens the comment editor", editor);
        editor.binding.editText.setText("たのしかったです");
        screenshot(detail, pageDialog(detail, "page_write_comment"), "browse_b9_comment_editor");
        assertEquals(255, ((android.graphics.drawable.ColorDrawable) editor.binding.getRoot().getBackground()).getAlpha()); // not see-through
        editor.binding.clearButton.performClick();
        // The menu is a list dialog; clicking item 0 sends the text and closes the editor page.
        shadowOf(shownDialog()).clickOnItem(0);
        TestApp.await(() -> comments.commentList.getAdapter().getCount() > 0);
        TestApp.idle(detail, 300);
        assertEquals("たのしかったです", ((ItemInfo) comments.commentList.getItemAtPosition(0)).path);
        assertNull(page(detail, "page_write_comment"));
        // The newest comment is at index 0 of the server's list; its id is used later to check the
        // deletion.
        JSONArray onServer = novelInfo(FIRST_NOVEL).getJSONArray("comment_list");
        assertEquals("たのしかったです", onServer.getJSONObject(0).getString("comment"));

        // the commenter's profile
        View row = comments.commentList.getAdapter().getView(0, null, comments.commentList);
        // The row comes from the adapter and is not on screen, yet its click handler must still
        // open the commenter's profile page.
        row.findViewById(R.id.profile_trigger_ll).performClick();
        TestApp.await(() -> page(detail, "page_user_profile") != null);
        View profile = page(detail, "page_user_profile");
        assertEquals("よみて", ((TextView) profile.findViewById(R.id.nickname_value)).getText().toString());
        screenshot(detail, pageDialog(detail, "page_user_profile"), "browse_b9_commenter_profile");
        // The page is clicked to close it before the delete.
        profile.performClick();

        // delete the own comment
        row.findViewById(R.id.delete).performClick();
        confirm();
        TestApp.await(() -> comments.commentList.getAdapter().getCount() == 0);
        assertEquals(0, comments.commentList.getAdapter().getCount());
        int id = onServer.getJSONObject(0).getInt("id");
        JSONArray after = novelInfo(FIRST_NOVEL).getJSONArray("comment_list");
        // No comment on the server may still carry the deleted id.
        for (int i = 0; i < after.length(); i++) assertTrue(after.getJSONObject(i).getInt("id") != id);

        // a tap beside the list closes it
        comments.rootFrame.performClick();
        assertNull(page(detail, "page_comment_list"));
    }

    @Test
    public void b10_authorProfileFavouriteNovelsAndBlock() throws Exception {
        NovelDetailActivity detail = openDetail(FIRST_NOVEL);
        // Kept so the first detail screen can be resumed after a second one opens over it.
        ActivityController<?> detailScreen = lastScreen;
        detail.findViewById(R.id.author_profile).performClick();
        TestApp.await(() -> page(detail, "page_user_profile") != null);
        View profile = page(detail, "page_user_profile");
        TestApp.idle(detail, 300);
        screenshot(detail, pageDialog(detail, "page_user_profile"), "browse_b10_author_profile");
        TextView nickname = profile.findViewById(R.id.nickname_value);
        assertEquals("のべるちゃん運営", nickname.getText().toString());

        profile.findViewById(R.id.favorite_iv).performClick();
        confirm();
        // The nickname gains a leading star once the author is a favourite.
        TestApp.await(() -> nickname.getText().toString().startsWith("★"));
        assertEquals("★のべるちゃん運営", nickname.getText().toString());
        assertEquals(1, favouriteAuthors());

        // the author's novels → one opens
        profile.findViewById(R.id.novel_list_iv).performClick();
        ListView novels = profile.findViewById(R.id.author_novel_list);
        assertTrue(novels.getCount() >= 3);
        NovelInfo picked = (NovelInfo) novels.getItemAtPosition(1);
        // Row 1 is clicked with a view built by the adapter.
        novels.performItemClick(novels.getAdapter().getView(1, null, novels), 1, 0);
        NovelDetailActivity other = follow(detail, NovelDetailActivity.class);
        assertEquals(picked.novelTitle, text(other, R.id.novel_title_tv));

        // block, then back to the top screen to refresh the lists
        detailScreen.resume();
        // Back on the first detail screen, the author profile is opened again to reach the block
        // button.
        detail.findViewById(R.id.author_profile).performClick();
        TestApp.await(() -> page(detail, "page_user_profile") != null);
        page(detail, "page_user_profile").findViewById(R.id.block_iv).performClick();
        confirm();
        // Two dialogs in turn: the block prompt, then the result, which is also accepted.
        TestApp.await(() -> showing("ブロックしました。"));
        confirm();
        Intent top = started(detail);
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        // The app returns to the top screen with CLEAR_TOP, so the screens in between are dropped.
        assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        JSONObject author = post("/app/author/info", "api_key", apiKey, "author_id", "1").getJSONObject("user").getJSONObject("profile");
        // On the server, blocking leaves the author blocked and no longer a favourite.
        assertEquals(1, author.getInt("is_blocked"));
        assertEquals(0, author.getInt("is_favorite"));
    }

    @Test
    public void b11_shareOnTwitterOrCopyTheUrl() throws Exception {
        NovelDetailActivity detail = download(FIRST_NOVEL);
        // Grid index 5 opens the share page; the novel is downloaded first, so the grid has all
        // eight buttons.
        gridButton(detail, 5).performClick();
        View share = page(detail, "page_share");
        TestApp.idle(detail, 300);
        screenshot(detail, pageDialog(detail, "page_share"), "browse_b11_share");
        // the balloon is drawn over the panel and covers none of its buttons
        ViewGroup sheet = (ViewGroup) share.findViewById(R.id.message_fl).getParent();
        // A later child in the same parent is drawn over earlier ones, so the balloon sits above
        // the content.
        assertTrue(sheet.indexOfChild(share.findViewById(R.id.message_fl)) > sheet.indexOfChild(share.findViewById(R.id.content)));
        for (int balloon : new int[]{R.id.novelchan1_iv, R.id.message_tv}) {
            for (int button : new int[]{R.id.twitter_iv, R.id.url_iv}) {
                // The window rectangles of each balloon view and each share button must not
                // overlap.
                assertFalse(android.graphics.Rect.intersects(bounds(share.findViewById(balloon)), bounds(share.findViewById(button))));
            }
        }
        share.findViewById(R.id.twitter_iv).performClick();
        Intent tweet = started(detail);
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The share text starts with the novel's title and includes the novel's web address.
        assertTrue(tweet.getDataString().startsWith("http://twitter.com/share?text=はじめてのノベル"));
        assertTrue(tweet.getDataString().contains("https://books.example/1"));

        share.findViewById(R.id.url_iv).performClick();
        AlertDialog url = shownDialog();
        // The address is shown in an editable field; confirming copies it to the clipboard.
        assertEquals("https://books.example/1", editText(url.getWindow().getDecorView()).getText().toString());
        confirm();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://books.example/1", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void b12_supportNovelWithCoins() throws Exception {
        // The user gets 100 coins on the server before the support page opens.
        TestApp.server.addPoints(apiKey, 100);
        int before = novelInfo(SECOND_NOVEL).getInt("ad_point");
        NovelDetailActivity detail = download(SECOND_NOVEL);
        gridButton(detail, 6).performClick();
        View support = page(detail, "page_support");
        TestApp.idle(detail, 300);
        screenshot(detail, pageDialog(detail, "page_support"), "browse_b12_support");

        // more than the balance: offered coins instead, nothing sent
        ((TextView) support.findViewById(R.id.support_point_et)).setText("500");
        support.findViewById(R.id.btn_done_iv).performClick();
        // 500 is more than the balance of 100, so the app shows the exceeded-point message, and
        // the negative button dismisses it without sending.
        assertEquals(getString(R.string.novel_support_error_exceeded_point), message(shownDialog()));
        shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        ((TextView) support.findViewById(R.id.support_point_et)).setText("30");
        support.findViewById(R.id.btn_done_iv).performClick();
        // 30 is within the balance; the confirmation names the novel being supported.
        assertTrue(message(shownDialog()).contains("屋上の約束"));
        confirm();
        // 100 − 30 leaves 70 coins, and the novel's ad_point grows by the same 30.
        TestApp.await(() -> TestApp.server.points(apiKey) == 70);
        assertEquals(70, TestApp.server.points(apiKey));
        assertEquals(before + 30, novelInfo(SECOND_NOVEL).getInt("ad_point"));
        assertEquals(getString(R.string.novel_support_done), message(shownDialog()));
        confirm();
        // The support page closes once the done message is accepted.
        assertNull(page(detail, "page_support"));

        // B5: the counts row under the detail reads each count on one line
        NovelDetailActivity again = openDetail(SECOND_NOVEL);
        TestApp.screenshot(again, "browse_b5_detail_counts");
        assertEquals("みてね：" + (before + 30), text(again, R.id.ad_point_tv));
        View row = again.findViewById(R.id.section2_lt);
        for (int count : new int[]{R.id.dl_count_tv, R.id.rating_tv, R.id.comment_count_tv, R.id.ad_point_tv}) {
            TextView shown = again.findViewById(count);
            // Each count fits on one line, with its right edge inside the row's right edge.
            assertEquals(1, shown.getLineCount());
            assertTrue(bounds(shown).right <= bounds(row).right);
        }
    }

    @Test
    public void b13_voteHelpAndPlayInTheBrowser() throws Exception {
        // The third seeded novel is used; the detail screen reached from the download list must
        // show update_iv, which serves here as the vote button.
        int third = 3;
        download(third);
        // from the download list, as the vote is offered there
        DlNovelListActivity dl = openDownloadList();
        // The detail screen is opened by touching the row's detail_iv in the download list.
        touch(((ListView) dl.findViewById(R.id.dl_novel_lv)).getChildAt(0).findViewById(R.id.detail_iv));
        NovelDetailActivity detail = follow(dl, NovelDetailActivity.class);
        ActivityController<?> detailScreen = lastScreen;
        View vote = detail.findViewById(R.id.update_iv);
        assertEquals(View.VISIBLE, vote.getVisibility());
        vote.performClick();
        WebActivity web = follow(detail, WebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The WebView's URL starts with the server's vote page, this user's key and novel 3.
        assertTrue(url, url.startsWith(TestApp.server.baseUrl() + "/front/vote?api_key=" + apiKey + "&novel_id=3"));
        assertTrue(page(url).contains("このノベルに投票する"));
        // The vote is cast with a direct GET to the same page with vote=1.
        page(TestApp.server.baseUrl() + "/front/vote?novel_id=3&vote=1&api_key=" + apiKey);
        // Leaving and coming back makes the detail screen check again; the vote button must then
        // be gone.
        comeBack(detailScreen);
        TestApp.await(() -> vote.getVisibility() == View.GONE);
        assertEquals(View.GONE, vote.getVisibility());

        // help
        gridButton(detail, 4).performClick();
        web = follow(detail, WebActivity.class);
        url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // Grid index 4 opens help in the app's web screen, with help=1 and this user's key.
        assertTrue(url, url.startsWith(TestApp.server.baseUrl() + "/front/help/4?api_key=" + apiKey + "&help=1"));
        page(url);

        // play in the browser
        gridButton(detail, 7).performClick();
        confirm();
        // Grid index 7, once confirmed, opens the novel's web-play page outside the app.
        assertEquals("https://web-play.example/work/3", started(detail).getDataString());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void novelAlreadyDownloadedThenChangedOnTheServer() throws Exception {
        // A second author publishes, so the novel can be changed on the server after the download.
        String author = post("/app/user/register", "user_name", "さっか").getString("api_key");
        int id = publish(author, 1, "のこるノベル", "一の版");
        download(id);

        // already downloaded: the list shows no update, the detail offers play instead of download
        DlNovelListActivity dl = openDownloadList();
        View row = ((ListView) dl.findViewById(R.id.dl_novel_lv)).getChildAt(0);
        // No image in the row's update_iv means that no update is marked.
        assertFalse(hasImage(row.findViewById(R.id.update_iv)));

        // changed on the server: the list marks it, its detail offers the update
        publish(author, 1, "のこるノベル", "二の版");
        // A new download list reads the server again and now marks the row.
        dl = openDownloadList();
        row = ((ListView) dl.findViewById(R.id.dl_novel_lv)).getChildAt(0);
        assertTrue(hasImage(row.findViewById(R.id.update_iv)));
        TestApp.screenshot(dl, "browse_rule_update_marked");
        touch(row.findViewById(R.id.detail_iv));
        NovelDetailActivity detail = follow(dl, NovelDetailActivity.class);
        assertEquals(8, ((ViewGroup) detail.findViewById(R.id.btn_grid)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.update_iv).getVisibility());
        // The device keeps the first version until the user updates, and the server has counted
        // only the one download.
        assertTrue(new DownloadStore(detail).getSaveData(String.valueOf(id)).get("novelData").contains("一の版"));
        assertEquals(1, novelInfo(id).getInt("dl_count"));
    }

    @Test
    public void secondLikeOrReportOnTheSameDayAndOwnNovel() throws Exception {
        int third = 3;
        NovelDetailActivity detail = download(third);
        int likes = novelInfo(third).getInt("rating");
        gridButton(detail, 3).performClick();
        confirm();
        TestApp.await(() -> text(detail, R.id.rating_tv).equals("いいね：" + (likes + 1)));
        // The first confirm sends the like, and the second closes the result dialog.
        confirm();
        gridButton(detail, 3).performClick();
        // A second like on the same day is refused by the app with a message, and the server count
        // stays the same.
        assertEquals("本日分のいいねは送信済みです。", message(shownDialog()));
        confirm();
        assertEquals(likes + 1, novelInfo(third).getInt("rating"));

        detail.findViewById(R.id.reportTv).performClick();
        confirm();
        TestApp.await(() -> showing("通報しました。"));
        confirm();
        detail.findViewById(R.id.reportTv).performClick();
        // A second report shows the already-reported message.
        assertEquals("既に通報済みです。", message(shownDialog()));

        // the user's own novel: a like is not sent
        int own = publish(apiKey, 1, "じぶんのノベル", "わたしの話");
        // Published with this user's own key, so the novel counts as the user's own.
        NovelDetailActivity mine = download(own);
        Dialog last = ShadowDialog.getLatestDialog();
        gridButton(mine, 3).performClick();
        // No new dialog appears: the latest dialog is the same object as before the click.
        assertTrue(ShadowDialog.getLatestDialog() == last);
        assertEquals(0, novelInfo(own).getInt("rating"));
    }

    @Test
    public void someoneElsesCommentCannotBeDeletedAndAnEmptyOneIsNotSent() throws Exception {
        String other = post("/app/user/register", "user_name", "ほかのひと").getString("api_key");
        // The other user's comment id comes from index 0 of the list that the post reply returns.
        int theirs = post("/app/comment/post", "api_key", other, "novel_id", "2", "comment", "ほかのひとのコメント")
                .getJSONArray("comment_list").getJSONObject(0).getInt("id");
        post("/app/comment/post", "api_key", apiKey, "novel_id", "2", "comment", "じぶんのコメント");
        NovelDetailActivity detail = openDetail(SECOND_NOVEL);
        gridButton(detail, 1).performClick();
        CommentListView list = page(detail, "page_comment_list");
        CommentViewBinding comments = DataBindingUtil.getBinding(list.getChildAt(0));
        // Counts rows with the other user's text. It must appear exactly once, with its delete
        // button hidden, while the own comment's delete button is shown.
        int seen = 0;
        for (int i = 0; i < comments.commentList.getAdapter().getCount(); i++) {
            View row = comments.commentList.getAdapter().getView(i, null, comments.commentList);
            String text = ((TextView) row.findViewById(R.id.comment)).getText().toString();
            if (text.equals("ほかのひとのコメント")) seen++;
            if (text.equals("ほかのひとのコメント")) assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
            if (text.equals("じぶんのコメント")) assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        }
        assertEquals(1, seen);
        JSONObject refused = post("/app/comment/delete", "api_key", apiKey, "novel_id", "2", "comment_id", String.valueOf(theirs));
        // The server refuses the direct delete; the code in its reply is checked as given.
        assertEquals("3002", refused.getString("code"));

        int count = novelInfo(SECOND_NOVEL).getJSONArray("comment_list").length();
        comments.backButton.performClick();
        EditMenuPopup editor = page(detail, "page_write_comment");
        editor.binding.clearButton.performClick();
        shadowOf(shownDialog()).clickOnItem(0);
        // Sending an empty editor shows the enter-a-comment message, and the server's comment
        // count is unchanged.
        assertEquals("コメントを入力してください", message(shownDialog()));
        assertEquals(count, novelInfo(SECOND_NOVEL).getJSONArray("comment_list").length());
    }

    @Test
    public void emptySearches() throws Exception {
        NovelListActivity list = openNovelList();
        ListView rows = list.findViewById(R.id.novel_lv);
        // no keyword: OK stays off
        chooseType(list, "検索");
        AlertDialog input = shownDialog();
        // OK stays disabled while the field is empty.
        assertFalse(input.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // a keyword nothing matches: an empty list
        editText(input.getWindow().getDecorView()).setText("どこにもないことば");
        confirm();
        // An unmatched keyword gives zero shown of zero in total, and the label keeps the keyword.
        TestApp.await(() -> text(list, R.id.section_tv).equals("0件(全0件)"));
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals("検索：どこにもないことば", text(list, R.id.search_target_tv));
        // a tag search without tags is not sent
        chooseType(list, "タグ検索");
        TestApp.await(() -> page(list, "PageSelectSearchTag") != null);
        page(list, "PageSelectSearchTag").findViewById(R.id.publish_iv).performClick();
        // With no tag ticked, the decide button shows the choose-a-tag message instead of
        // searching.
        assertEquals("ノベルのタグを選択してください", message(shownDialog()));
    }

    /**
     * Static, so the 101 novels are published once per JVM; the shared server keeps them for later
     * tests too.
     */
    private static boolean manyPublished;

    @Test
    public void moreThanAPageLoadsTheNextOnScrollingToTheEnd() throws Exception {
        if (!manyPublished) {
            String author = post("/app/user/register", "user_name", "たくさん").getString("api_key");
            // 101 novels are one more than a page: the first page holds 100, and scrolling brings
            // the 101st.
            for (int i = 1; i <= 101; i++) publish(author, i, "ページめくり" + i, "つづく");
            manyPublished = true;
        }
        // all_count is the server's total for the newest list, read before the app asks for it.
        int all = post("/app/novel/list", "api_key", apiKey, "type", "1", "limit", "1").getInt("all_count");
        NovelListActivity list = openNovelList();
        ListView rows = list.findViewById(R.id.novel_lv);
        chooseType(list, "最新");
        TestApp.await(() -> text(list, R.id.search_target_tv).equals("最新"));
        assertEquals("100件(全" + all + "件)", text(list, R.id.section_tv));
        scrollToEnd(list);
        TestApp.await(() -> rows.getAdapter().getCount() > 100);
        // After one scroll the list holds at most two pages: 200, or all of them when there are
        // fewer.
        assertEquals(Math.min(all, 200), rows.getAdapter().getCount());

        chooseType(list, "検索");
        editText(shownDialog().getWindow().getDecorView()).setText("ページめくり");
        confirm();
        TestApp.await(() -> text(list, R.id.search_target_tv).equals("検索：ページめくり"));
        // Keyword search finds exactly the 101 published novels: 100 on the first page, and 101
        // after the scroll.
        assertEquals("100件(全101件)", text(list, R.id.section_tv));
        scrollToEnd(list);
        TestApp.await(() -> text(list, R.id.section_tv).equals("101件(全101件)"));
        assertEquals("101件(全101件)", text(list, R.id.section_tv));
        assertEquals(101, rows.getAdapter().getCount());
    }

    private static String getString(int id) {
        // Resolves string resources from the application, for messages compared with what the app
        // shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
