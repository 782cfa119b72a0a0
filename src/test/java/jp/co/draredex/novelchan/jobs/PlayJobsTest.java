/*
 * Drives the novel player screens end to end under Robolectric and checks what a reader would see,
 * hear and keep. Each test builds a novel as JSON with scene() and novel(), writes it into the
 * download store with stored() or downloads it from the local server, and starts a player activity
 * on it. It then feeds the screen synthetic touches and back keys and checks text, sprites,
 * sounds, save slots and the screens that follow. Waiting goes through until() or TestApp, which
 * advance the main looper in small steps. follow() catches the next started intent and builds that
 * screen, keeping its controller so a test can tear it down. Many checks read private fields of
 * the players by reflection, so they depend on those field names.
 */
package jp.co.draredex.novelchan.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.AppState;
import app.dialog.FullScreenDialogFragment;
import app.novel.db.DownloadStore;
import app.novel.db.NovelDao;
import app.novel.db.ScriptImporter;
import app.audio.BgmPlayer;
import app.audio.SoundPlayer;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.TestApp;
import jp.co.draredex.novelchan.activity.GameActivity;
import jp.co.draredex.novelchan.activity.NovelDetailActivity;
import jp.co.draredex.novelchan.activity.NovelDetailFromWebActivity;
import jp.co.draredex.novelchan.activity.NovelEndingActivity;
import jp.co.draredex.novelchan.activity.NovelOpeningActivity;
import jp.co.draredex.novelchan.activity.PlayActivity;
import jp.co.draredex.novelchan.activity.PlayAndengineActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.SearchCondition;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.util.BitmapUtils;

/**
 * Jobs C (play): a downloaded novel from its detail screen, the player PlayAndengineActivity with
 * its menu, saves and ending, the test play of one's own novel and the view-based PlayActivity.
 * Novels made for a test are stored the way the app's download stores them (DownloadStore).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayJobsTest {
    /**
     * The id under which every locally built novel is stored and started. novel() parses it into
     * the numeric novel_id, and slots() reads the save list by it.
     */
    static final String NOVEL = "701";
    /** The screen last opened by follow(), for its lifecycle. */
    private static ActivityController<? extends Activity> lastController;
    /** The player last started by play(), for its lifecycle. */
    private ActivityController<PlayAndengineActivity> player;

    /**
     * Runs once for the whole class, before any test, so downloaded() and WriteFlow.post have a
     * server to call.
     */
    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    /**
     * Runs before every test. The static lastController is not cleared here, so a test that opens
     * a screen through follow() destroys it itself where it matters.
     */
    @Before
    public void setUp() {
        TestApp.reset();
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject scene(String id, String... script) throws Exception {
        // Builds one scene object, with its title derived from the id and its script lines kept in
        // the given order. For example, scene("2", "a", "b") gives
        // {"scene_id":"2","scene_title":"シーン2","script":["a","b"]}.
        return new JSONObject().put("scene_id", id).put("scene_title", "シーン" + id).put("script", new JSONArray(Arrays.asList(script)));
    }

    /** A downloaded novel as the server's novel data has it, with flags flag_1.. named in flagNames. */
    private static String novel(String[] flagNames, JSONObject... scenes) throws Exception {
        // Each flag name is paired with a positional key, so index i gets "flag_" + (i + 1). For
        // example, {"力", "知恵"} gives flag_1 = 力 and flag_2 = 知恵. An empty array leaves
        // parameter_mst empty.
        JSONArray params = new JSONArray();
        for (int i = 0; i < flagNames.length; i++) params.put(new JSONObject().put("flag_name", "flag_" + (i + 1)).put("name", flagNames[i]));
        // novel_id is stored as the number 701 here, while stored() writes it as the string "701"
        // in the metadata. Integer.parseInt would throw if NOVEL were not numeric.
        JSONObject data = new JSONObject().put("novel_id", Integer.parseInt(NOVEL)).put("novel_title", "テストノベル")
                .put("author_name", "作者さん").put("special_thanks", "協力者さん").put("parameter_mst", params)
                .put("scenes", new JSONArray(Arrays.asList(scenes)));
        // The scenes are wrapped in a novel_data object and returned as a string, the form that
        // stored() saves. c14 parses the string back to edit it before publishing.
        return new JSONObject().put("novel_data", data).toString();
    }

    /** Stores the novel as downloaded and starts the player on it, as the title card does. */
    private PlayAndengineActivity play(String data) throws Exception {
        // The novel has to be in the store before the player is built, because start() passes the
        // player only the id.
        stored(data);
        return start(NOVEL);
    }

    /** Stores the novel as downloaded, as the detail screen's download does. */
    private static DownloadStore stored(String data) throws Exception {
        // The metadata is a small JSON with the id, title and version "1", and the full novel JSON
        // is the data. The store is returned so a caller can add save data to it, as the last test
        // does with updateSaveData.
        DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
        store.insertNovel(NOVEL, new JSONObject().put("novel_id", NOVEL).put("novel_title", "テストノベル").put("ver", "1").toString(), data);
        return store;
    }

    /** The player on a downloaded novel from its start, as the title card opens it. */
    private PlayAndengineActivity start(String novelId) {
        // isContinue is passed as the string "0" to start from the beginning. c9 checks that a
        // continue from the detail screen passes "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAndengineActivity.class)
                .putExtra("novelId", novelId).putExtra("isContinue", "0");
        // setup() takes the activity through create, start and resume to visible. The controller
        // is kept in player so a test can pause, resume or destroy the screen later, as c5 and c9
        // do.
        player = Robolectric.buildActivity(PlayAndengineActivity.class, intent).setup();
        PlayAndengineActivity play = player.get();
        // A first 100 ms of looper time lets the player begin running its script before the caller
        // starts waiting.
        TestApp.idle(play, 100);
        return play;
    }

    /**
     * Polls done, and while it is false advances the activity by 100 ms at a time until maxMillis.
     * For example, 5000 allows at most 50 steps. If done is already true, no time passes. The
     * final assert re-checks the condition and names the activity class when it still fails.
     */
    private static void until(Activity activity, long maxMillis, BooleanSupplier done) {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 100) TestApp.idle(activity, 100);
        assertTrue("timed out on " + activity.getClass().getSimpleName(), done.getAsBoolean());
    }

    /**
     * The raw text of the text window, including the line breaks the player puts in. c2 counts
     * those breaks as lines.
     */
    private static String text(PlayAndengineActivity play) {
        return ((TextView) play.findViewById(R.id.text_window_tv)).getText().toString();
    }

    /** Waits until the text window shows this page (line breaks aside), typed out. */
    private static void page(PlayAndengineActivity play, String expected) {
        // Line breaks are removed so that a page compares equal however it was wrapped. typed() is
        // also required, so a page still being typed out never matches, even briefly.
        until(play, 5000, () -> text(play).replace("\n", "").equals(expected) && typed(play));
    }

    /** No page is being typed. */
    private static boolean typed(PlayAndengineActivity play) {
        // Reads the player's private charIndex; a value of 0 is taken to mean that no page is
        // being typed. The cast unboxes the field, so a null value would throw rather than return
        // false.
        return (int) ReflectionHelpers.getField(play, "charIndex") == 0;
    }

    /** A finger on the window at this point of the view (its centre when x < 0). */
    private static void touch(View v, int action, float x, float y) {
        // Converts a point inside the view into window coordinates by adding the view's position
        // in the window. A negative x selects the centre for both axes and ignores y. For example,
        // a 200 by 80 view at (100, 50) with x = -1 gives (200, 90).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float wx = at[0] + (x < 0 ? v.getWidth() / 2f : x), wy = at[1] + (x < 0 ? v.getHeight() / 2f : y);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, wx, wy, 0);
        // The event is dispatched from the root view so that normal hit-testing picks the view
        // under the point, as a real finger would. It is recycled back to the pool afterwards.
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the play screen. */
    private static void tap(PlayAndengineActivity play) {
        // A down and an up at the same point, (150, 250) inside the background, form a tap rather
        // than a drag. The 50 ms idle lets the player react before the caller checks.
        View bg = play.findViewById(R.id.bg);
        touch(bg, MotionEvent.ACTION_DOWN, 150, 250);
        touch(bg, MotionEvent.ACTION_UP, 150, 250);
        TestApp.idle(play, 50);
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, Object> sprites(PlayAndengineActivity play) {
        // The sprite map held by the player's scene, keyed by layer number. c4 expects only key 3
        // to be left after its scene change.
        return (Map<Integer, Object>) ReflectionHelpers.getField(play.scene, "sprites");
    }

    /** Touches a choice button as a finger does: down, then up. */
    private static void choose(Activity play, int buttonId) {
        // Both events land on the button's centre, and no looper time passes between them. Callers
        // wait afterwards through page() or until().
        View button = play.findViewById(buttonId);
        touch(button, MotionEvent.ACTION_DOWN, -1, -1);
        touch(button, MotionEvent.ACTION_UP, -1, -1);
    }

    /** Sound files in the files folder, where the material download puts them; the player reads any of them as a minute long. */
    private static void sounds(String... names) throws Exception {
        // Every media source is reported as 60000 ms long with no preparation delay, so playback
        // can start at once. Calling sounds() with no names only installs this provider, as c9 and
        // c14 do.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (String name : names) {
            // Each file holds a single byte; only its existence under the given name matters to
            // the tests.
            java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(), new byte[]{0});
        }
    }

    /** The BGM player that play and the ending share. */
    private static BgmPlayer bgm() {
        // Reaches the static sessionHolder on GameActivity and reads its mediaController. Because
        // the holder is static, the same player is seen from play and from the ending, which lets
        // c12 and c14 check that the BGM carries on.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(GameActivity.class, "sessionHolder"), "mediaController");
    }

    /** The dialog on screen, with the given message; clicks its button. */
    private static void answer(String message, int button) {
        // Takes the most recent dialog and fails unless it exists and is showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // Compares the message when there is one and the title otherwise, so dialogs that set only
        // a title can be checked the same way.
        CharSequence shown = shadowOf(dialog).getMessage() != null && shadowOf(dialog).getMessage().length() > 0
                ? shadowOf(dialog).getMessage() : shadowOf(dialog).getTitle();
        assertEquals(message, String.valueOf(shown));
        // The main looper is idled after the click so the button's handler and anything it posts
        // have run before the caller checks.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers tap the play screen together: that opens the play menu. */
    private static void twoFingerTap(PlayAndengineActivity play) {
        // The two pointers have ids 0 and 1 and sit at (300, 300) and (500, 300) in the decor
        // view.
        View root = play.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 300 + 200 * i;
            coords[i].y = 300;
        }
        // Shifting 1 into the pointer-index bits makes POINTER_DOWN and POINTER_UP refer to the
        // second pointer, index 1, instead of the first.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Each step is an action and its pointer count: one finger down, the second down, the
        // second up, the first up. For 1, obtain() reads only the first entries of props and
        // coords.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_POINTER_DOWN | second, 2},
                {MotionEvent.ACTION_POINTER_UP | second, 2}, {MotionEvent.ACTION_UP, 1}};
        for (int[] step : steps) {
            // The arguments after the pointer arrays are meta state 0, button state 0, precision 1
            // for x and y, device 0, edge flags 0, source 0 and flags 0.
            MotionEvent e = MotionEvent.obtain(now, now, step[0], step[1], props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        // The 400 ms idle gives the menu time to come up before callers read its rows.
        TestApp.idle(play, 400);
    }

    private static View menuRow(PlayAndengineActivity play, String field) {
        // Walks two binding objects by reflection, from the menu view to its menuTable and from
        // that to the named row field. This breaks if those generated field names change.
        Object table = ReflectionHelpers.getField(ReflectionHelpers.getField(play.findViewById(R.id.menu_view), "binding"), "menuTable");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(table, "binding"), field);
    }

    private static FullScreenDialogFragment shownPage(androidx.fragment.app.FragmentActivity activity, String tag) {
        // Idles first so a fragment committed by the preceding click is attached. The assert then
        // requires the fragment's dialog to be showing, not just the fragment to exist.
        TestApp.idle(activity, 100);
        FullScreenDialogFragment page = (FullScreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue("page " + tag + " not shown", page != null && page.getDialog() != null && page.getDialog().isShowing());
        return page;
    }

    private static String text(View root, int id) {
        // Reads the text of a TextView under any root, such as a row, a page's content view or a
        // window.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Menu → save → a new slot (or the slot in this row) → the name → OK → the notice. */
    private static void saveAs(PlayAndengineActivity play, int row, String name) throws Exception {
        // Opens the menu, then the slot page. A negative row picks the new-slot button, and
        // otherwise the row at that index is clicked. getChildAt counts only attached rows, so the
        // row must be on screen.
        twoFingerTap(play);
        menuRow(play, "saveRow").performClick();
        View slots = shownPage(play, "pageSelectSaveFile").getContentView();
        if (row < 0) {
            slots.findViewById(R.id.new_iv).performClick();
        } else {
            ListView list = slots.findViewById(R.id.save_lv);
            list.performItemClick(list.getChildAt(row), row, row);
        }
        View namePage = shownPage(play, "pageSaveName").getContentView();
        ((EditText) namePage.findViewById(R.id.save_name_et)).setText(name);
        // OK saves, and the save is confirmed by the "保存しました。" notice, which is accepted before
        // the final idle.
        namePage.findViewById(R.id.btn_ok).performClick();
        answer("保存しました。", AlertDialog.BUTTON_POSITIVE);
        TestApp.idle(play, 100);
    }

    @SuppressWarnings("unchecked")
    private static List<SearchCondition> slots(String novelId) {
        // Reads the slot list back from the file the app writes, named from AppState.title, the
        // novel id and "_dnss_1". In c8 a slot's name sits in id, its scene in title, its read
        // count in count, its flags in tags and its time in name.
        return (List<SearchCondition>) BitmapUtils
                .readObjectFromFile(AppState.title + novelId + "_dnss_1");
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // A one-element array lets the lambda store the intent it found. getNextStartedActivity
        // consumes the intent, so the next call returns only a later one.
        Intent[] next = new Intent[1];
        TestApp.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), next[0]);
        // The started intent must name exactly the expected class before the screen is built from
        // that same intent.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // The controller goes into the static lastController so a test can later destroy the
        // screen. Only the latest one is kept.
        lastController = Robolectric.buildActivity(type, next[0]).setup();
        T activity = type.cast(lastController.get());
        TestApp.idle(activity, 100);
        return activity;
    }

    /** A registered reader downloads the seeded novel from its detail screen (opened by a web link, jobs B5, B6). */
    private static NovelDetailActivity downloaded(int novelId) {
        // The reader is registered first so the detail screen offers the download. The deep link
        // opens the web entry screen, which goes on to the detail screen.
        TestApp.register("よみて");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("novelchan://detail?novel_id=" + novelId));
        Activity web = Robolectric.buildActivity(NovelDetailFromWebActivity.class, link).setup().get();
        NovelDetailActivity detail = follow(web, NovelDetailActivity.class);
        // Button 0 downloads here. Once the novel is stored, the same place starts play, which c1
        // clicks next.
        gridButton(detail, 0).performClick();
        DownloadStore store = new DownloadStore(detail);
        // Waits until the store reports the novel downloaded, then idles so the detail screen can
        // refresh its buttons.
        TestApp.await(() -> store.hasNovel(novelId));
        TestApp.idle(detail, 100);
        return detail;
    }

    /** The detail screen's grid button at this place (FixedGridView ids start at 101010). */
    private static View gridButton(Activity detail, int index) {
        return ((ViewGroup) detail.findViewById(R.id.btn_grid)).findViewById(101010 + index);
    }

    private static void back(Activity activity) {
        // Only a key-down is dispatched. The confirm dialogs in c11 and c12 appear from it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle(activity, 50);
    }

    /** Lets the ending run for a while, drawing a frame every 100 ms (its animations advance when drawn). */
    private static void run(Activity activity, long millis) {
        // The bitmap is sized to the decor view, so the view must already be laid out. Otherwise a
        // zero width or height would make createBitmap throw.
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Each 100 ms step idles the looper, sets the attach info's drawing time to the current
        // uptime and draws one frame. Animations that advance only when drawn therefore keep up
        // with the clock. For example, run(ending, 2500) draws 25 frames.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(frame));
        }
    }

    /** Image files in the files folder, where the material download puts them. */
    private static void images(String... names) throws Exception {
        // One 200 by 300 bitmap in a single colour is written under every name. Names ending in
        // .jpg get PNG bytes too.
        Bitmap image = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3f7f5f);
        for (String name : names) {
            // try-with-resources closes each stream even if compress throws.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** A novel of one's own, stored as the app stores a restored novel (ScriptImporter), and its scene list. */
    private SceneListActivity ownNovelSceneList() throws Exception {
        // The author is registered first, and authorName in c13 later matches this name. The two
        // scenes show flag_1 in their text so the test can see which flag values a play started
        // with.
        TestApp.register("さくしゃ");
        List<NovelScene> scenes = Arrays.asList(
                new NovelScene(50, 1, "はじまり", new JSONArray(Arrays.asList("label::s1***0",
                        "m::はじまりの勇気は{{flag_1}},1z*z*z1", "sc::2z*z*z0")).toString(), 0),
                new NovelScene(50, 2, "つづき", new JSONArray(Arrays.asList("label::s2***0",
                        "m::二話の勇気は{{flag_1}},1z*z*z1", "e_label::s2")).toString(), 1));
        // Saved through ScriptImporter as a restored novel would be, then read back with NovelDao,
        // so the intent carries the stored object.
        new ScriptImporter(RuntimeEnvironment.getApplication()).saveNovels(Arrays.asList(new UserNovel(
                50, 0, "わたしのノベル", 1, 0, 0, null, scenes, Arrays.asList(new Instruction("勇気", 1)), "")));
        // the default flag values as the scene list's parameter page keeps them
        RuntimeEnvironment.getApplication().getSharedPreferences("defaultParam", 0).edit().putString("50", "{flag_1=3}").commit();
        // Takes the first user novel that NovelDao returns for 0; this test data holds only the
        // one just saved.
        UserNovel novel = new NovelDao(RuntimeEnvironment.getApplication()).getUserNovels(0).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneListActivity.class)
                .putExtra("nowEditNovel", novel).putExtra("transType", 1).putExtra("publishType", 0);
        // transType and publishType are given as plain ints. The 300 ms idle lets the scene list
        // fill before c13 touches it.
        SceneListActivity list = Robolectric.buildActivity(SceneListActivity.class, intent).setup().get();
        TestApp.idle(list, 300);
        return list;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void c1_startsADownloadedNovelWithItsTitleCard() throws Exception {
        // downloaded() has already used button 0 to download, so this second click on the same
        // place starts play.
        NovelDetailActivity detail = downloaded(1);
        gridButton(detail, 0).performClick(); // start
        NovelOpeningActivity opening = follow(detail, NovelOpeningActivity.class);
        assertEquals("はじめてのノベル", text(opening.getWindow().getDecorView(), R.id.novel_title_tv));
        TestApp.screenshot(opening, "play_c1_title_card");
        // The title card moves on by itself: after one second of idle the player has been started
        // and the card is finishing.
        TestApp.idle(opening, 1000);
        PlayAndengineActivity play = follow(opening, PlayAndengineActivity.class);
        assertTrue(opening.isFinishing());
        page(play, "ようこそ！これはサンプルのノベルです。");
        TestApp.screenshot(play, "play_c1_player");
        // Two sprites are expected on the seeded novel's first page.
        assertEquals(2, sprites(play).size());
    }

    @Test
    public void c2_readsTextPagesImagesAndFlagsInText() throws Exception {
        // The repeated kana come to 46 characters, so longText is 184 characters, more than one
        // page holds.
        String longText = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをん".repeat(4);
        PlayAndengineActivity play = play(novel(new String[]{"好感度"}, scene("1",
                "label::s1***0",
                "i::img_1,bg_2001.jpg,0,1,1,0",
                "i::img_2,c_1001.png,1,1,0,0",
                "m::" + longText + ",1z*z*z1",
                "param_change::x,flag_1,2,42,0,0",
                "anim_img::img_2,c_1001.png,2,1,0.5,0,0,0",
                "trans_img::img_2,1,50,0,0,0",
                "ci::img_2,c_1002.png,0,0,0,0",
                "ei::img_2,0",
                "m::好感度は{{flag_1}}です。,1z*z*z1",
                "e_label::s1")));
        // Waits until more than 100 characters are shown and typing has ended, which marks the
        // first full page.
        until(play, 5000, () -> text(play).length() > 100 && typed(play));
        TestApp.screenshot(play, "play_c2_text");
        assertEquals(2, sprites(play).size());
        String first = text(play);
        // The first page is wrapped into exactly 4 lines in this landscape configuration.
        assertEquals(4, first.split("\n").length);
        tap(play);
        // The second page must hold exactly the rest of the text. For example, if the first page
        // showed 92 characters, the second shows the last 92 of the 184.
        page(play, longText.substring(first.replace("\n", "").length()));
        tap(play);
        page(play, "好感度は42です。");
        // After the script's later image lines have run, layer 2 is no longer in the scene's image
        // layer map.
        assertFalse(((Map<?, ?>) ReflectionHelpers.getField(play.scene, "imageLayers")).containsKey(2));
    }

    @Test
    public void c3_choosesAtBranchesAndChangesParameters() throws Exception {
        PlayAndengineActivity play = play(novel(new String[]{"勇気"},
                scene("1", "label::s1***0", "select::どちらへ行く？,右の道,2z*z*z1,左の道,9z*z*z1"),
                scene("2", "label::s2***0", "m::右の道を進んだ。,1z*z*z1",
                        "select_w_pc::扉を開ける？**開ける,3z*z*z0++x,flag_1,0,5,0,0**開けない,0z*z*z1++", "e_label::s2"),
                scene("3", "label::s3***0", "m::勇気は{{flag_1}}になった。,1z*z*z1",
                        "select::扉の先は？,一,0z*z*z1,二,0z*z*z1,三,4z*z*z1,四,0z*z*z1"),
                scene("4", "label::s4***0", "m::三つ目の道。,1z*z*z1", "e_label::s4")));
        // Waits for the question to appear, then idles 500 ms so the buttons are in place before
        // the screenshot and the touches.
        until(play, 2000, () -> "どちらへ行く？".contentEquals(((TextView) play.findViewById(R.id.choice_s_text)).getText()));
        TestApp.idle(play, 500);
        TestApp.screenshot(play, "play_c3_choice");
        assertEquals("右の道", ((TextView) play.findViewById(R.id.choice_s_btntext1)).getText().toString());
        assertEquals("左の道", ((TextView) play.findViewById(R.id.choice_s_btntext2)).getText().toString());
        choose(play, R.id.choice_s_btn1);
        choose(play, R.id.choice_s_btn2); // only the first touched choice counts
        page(play, "右の道を進んだ。");
        // Once a choice is taken, the question text is cleared.
        assertEquals("", ((TextView) play.findViewById(R.id.choice_s_text)).getText().toString());
        tap(play);
        until(play, 2000, () -> "扉を開ける？".contentEquals(((TextView) play.findViewById(R.id.choice_s_text)).getText()));
        choose(play, R.id.choice_s_btn1);
        page(play, "勇気は5になった。");
        tap(play);
        // A four-way select uses the large choice layout (choice_l_*) instead of the small one
        // used for two options.
        until(play, 2000, () -> "扉の先は？".contentEquals(((TextView) play.findViewById(R.id.choice_l_text)).getText()));
        TestApp.idle(play, 500);
        TestApp.screenshot(play, "play_c3_four_choices");
        View fourth = play.findViewById(R.id.choice_l_btn4);
        int[] at = new int[2];
        fourth.getLocationInWindow(at);
        // The fourth button's bottom edge, its window y plus its height, must be within the decor
        // view's height.
        assertTrue("the lower row is on the screen", at[1] + fourth.getHeight() <= play.getWindow().getDecorView().getHeight());
        assertEquals("三", ((TextView) play.findViewById(R.id.choice_l_btntext3)).getText().toString());
        choose(play, R.id.choice_l_btn3);
        page(play, "三つ目の道。");
        // playedScenes records each scene entered, in order; the left-hand branch to 9 was never
        // taken.
        assertEquals(Arrays.asList("1", "2", "3", "4"), ReflectionHelpers.getField(play, "playedScenes"));
    }

    @Test
    public void c4_changesSceneShakesAndBranchesOnFlags() throws Exception {
        PlayAndengineActivity play = play(novel(new String[]{"体力"},
                scene("1", "label::s1***0", "i::img_1,bg_2001.jpg,0,1,1,0", "param_change::x,flag_1,2,7,0,0**x,flag_1,0,2,0,0",
                        "vb::1", "m::地震だ！,1z*z*z1", "sc::2z*z*z0"),
                scene("2", "label::s2***0", "param_select::0,9z*z*z1++x,flag_1,1,5,0,0,0**3,3z*z*z1"),
                scene("3", "label::s3***0", "i::img_3,bg_2002.jpg,0,1,1,0", "m::体力は{{flag_1}}。,1z*z*z1", "e_label::s3")));
        page(play, "地震だ！");
        Vibrator vibrator = (Vibrator) play.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrate line results in a 500 ms vibration while the vibration setting is at its
        // default.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // Only the background sprite is on screen in scene 1.
        assertEquals(1, sprites(play).size());
        tap(play);
        page(play, "体力は9。");
        // Scene 9 is absent from the list, so the flag branch in scene 2 went on to scene 3.
        assertEquals(Arrays.asList("1", "2", "3"), ReflectionHelpers.getField(play, "playedScenes"));
        // After the scene change only scene 3's sprite remains; scene 1's layer was not carried
        // over.
        assertEquals(Arrays.asList(3), new ArrayList<>(sprites(play).keySet()));
    }

    @Test
    public void c5_playsBgmAmbientSoundEffectsAndVoice() throws Exception {
        sounds("3001.mp3", "as_41_1.mp3", "se_31_1.mp3", "vc_51_1.mp3");
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***0",
                "bgm::3001.mp3,0.50,0,0", "as::as_41_1.mp3,x,0.40", "sse::se_31_1.mp3,1,0,-1,1,1.00", "vc::vc_51_1.mp3,1.00",
                "m::音が鳴っている。,1z*z*z1", "sbgm::0", "sas::0", "ese::0", "m::静かになった。,1z*z*z1", "e_label::s1")));
        page(play, "音が鳴っている。");
        // The field names are the player's own. The voice is checked through sePlayer, and the
        // repeating effects through the repeatPlayers list.
        SoundPlayer ambient = ReflectionHelpers.getField(play, "ambientPlayer");
        SoundPlayer voice = ReflectionHelpers.getField(play, "sePlayer");
        List<SoundPlayer> effects = ReflectionHelpers.getField(play, "repeatPlayers");
        assertTrue(bgm().isPlaying() && bgm().player.isLooping());
        assertEquals(0.5f, bgm().volume, 0.001f);
        assertTrue(ambient.isPlaying() && ambient.player.isLooping());
        assertTrue(effects.get(0).isPlaying());
        assertTrue(voice.isPlaying());
        // savedState keeps the text of the sound lines still playing, the BGM line as written and
        // the effects as a JSON array string, so a save can bring them back.
        Map<String, String> saved = ReflectionHelpers.getField(play, "savedState");
        assertEquals("3001.mp3,0.50,0,0", saved.get("bgm"));
        assertEquals("[\"se_31_1.mp3,1,0,-1,1,1.00\"]", saved.get("se"));

        // Pausing the controller must stop both the BGM and the repeating effect, and resuming
        // must start both again.
        player.pause();
        assertFalse(bgm().isPlaying() || effects.get(0).isPlaying());
        player.resume();
        assertTrue(bgm().isPlaying() && effects.get(0).isPlaying());

        tap(play);
        page(play, "静かになった。");
        // After the stop lines, nothing plays and the entries in savedState are removed too, so a
        // later save would not restore the sounds.
        assertFalse(bgm().isPlaying() || ambient.isPlaying() || effects.get(0).isPlaying());
        assertFalse(saved.containsKey("bgm") || saved.containsKey("as") || saved.containsKey("se"));
    }

    @Test
    public void c6_skipsTextUntilTheNextChoice() throws Exception {
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***0",
                "m::一枚目の長い文章です。,1z*z*z1", "m::二枚目,1z*z*z1", "stop::5", "m::三枚目,1z*z*z1",
                "select::どうする？,はい,0z*z*z1,いいえ,0z*z*z1", "m::選んだあと,1z*z*z1", "e_label::s1")));
        TestApp.idle(play, 100);
        View bg = play.findViewById(R.id.bg);
        // A drag from x 700 to x 400, leftward across the background, asks whether to skip rather
        // than acting as a tap.
        touch(bg, MotionEvent.ACTION_DOWN, 700, 300);
        touch(bg, MotionEvent.ACTION_UP, 400, 300);
        TestApp.screenshot(ShadowDialog.getLatestDialog(), "play_c6_skip_confirm");
        answer("テキストをスキップしますか？", AlertDialog.BUTTON_POSITIVE);
        // fastForward is 1 while skipping. It falls back to 0 when the choice is reached, so
        // skipping ends there.
        assertEquals(1, play.fastForward);
        TestApp.await(() -> "どうする？".contentEquals(((TextView) play.findViewById(R.id.choice_s_text)).getText()));
        assertEquals("どうする？", ((TextView) play.findViewById(R.id.choice_s_text)).getText().toString());
        assertEquals(0, play.fastForward);
        List<String> backlog = ReflectionHelpers.getField(play, "playedTexts");
        // The skipped pages still go into the backlog, and this includes the page after the stop
        // line.
        assertTrue(backlog.containsAll(Arrays.asList("一枚目の長い文章です。", "二枚目", "三枚目")));
        choose(play, R.id.choice_s_btn1);
        page(play, "選んだあと");
    }

    @Test
    public void c7_playMenuHidesTextShowsBacklogSetsVibrationAndExits() throws Exception {
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***0",
                "m::最初のページ,1z*z*z1", "m::次のページ,1z*z*z1", "vb::1", "m::揺れない,1z*z*z1", "e_label::s1")));
        page(play, "最初のページ");
        tap(play);
        page(play, "次のページ");
        // The menu view stays in the layout but is INVISIBLE while closed.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.menu_view).getVisibility());
        twoFingerTap(play);
        assertEquals(View.VISIBLE, play.findViewById(R.id.menu_view).getVisibility());
        TestApp.screenshot(play, "play_c7_menu");
        assertEquals(View.GONE, menuRow(play, "parameterRow").getVisibility()); // flags only in test plays
        assertEquals(View.VISIBLE, menuRow(play, "saveRow").getVisibility());

        // Hiding the text hides both the text window and the menu. Opening the menu and choosing
        // the same row again shows the text.
        menuRow(play, "hideTextRow").performClick();
        TestApp.idle(play, 400);
        assertEquals(View.INVISIBLE, play.findViewById(R.id.text_window_fl).getVisibility());
        assertEquals(View.INVISIBLE, play.findViewById(R.id.menu_view).getVisibility());
        twoFingerTap(play);
        menuRow(play, "hideTextRow").performClick();
        TestApp.idle(play, 400);
        assertEquals(View.VISIBLE, play.findViewById(R.id.text_window_fl).getVisibility());

        twoFingerTap(play);
        menuRow(play, "historyRow").performClick();
        TestApp.idle(play, 1000);
        assertEquals(View.VISIBLE, play.findViewById(R.id.back_log_window_fl).getVisibility());
        ListView log = play.findViewById(R.id.back_log_lv);
        // The backlog holds the two pages read before the menu was opened, oldest first.
        assertEquals(2, log.getAdapter().getCount());
        assertEquals("最初のページ", text(log.getAdapter().getView(0, null, log), android.R.id.text1));
        TestApp.screenshot(play, "play_c7_backlog");
        // The close button is touched as a finger would (down then up) rather than clicked. The
        // 1000 ms idle lets the window close.
        touch(play.findViewById(R.id.btn_back_log_close_iv), MotionEvent.ACTION_DOWN, -1, -1);
        touch(play.findViewById(R.id.btn_back_log_close_iv), MotionEvent.ACTION_UP, -1, -1);
        TestApp.idle(play, 1000);
        assertEquals(View.INVISIBLE, play.findViewById(R.id.back_log_window_fl).getVisibility());

        twoFingerTap(play);
        ((Switch) menuRow(play, "vibrationSwitch")).performClick();
        // The vibration switch writes its state to default shared preferences under this key. The
        // default, true, is used if the key is absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(play).getBoolean("play_setting_device_vibration", true));
        // A touch at (5, 5) of the menu view, away from its rows, closes the menu.
        touch(play.findViewById(R.id.menu_view), MotionEvent.ACTION_DOWN, 5, 5);
        touch(play.findViewById(R.id.menu_view), MotionEvent.ACTION_UP, 5, 5);
        TestApp.idle(play, 400);
        assertEquals(View.INVISIBLE, play.findViewById(R.id.menu_view).getVisibility());
        tap(play);
        page(play, "揺れない");
        Vibrator vibrator = (Vibrator) play.getSystemService(Context.VIBRATOR_SERVICE);
        // With the setting off, the later vibrate line does not vibrate.
        assertFalse(shadowOf(vibrator).isVibrating());

        twoFingerTap(play);
        menuRow(play, "exitRow").performClick();
        // The exit takes a while, so 3000 ms is idled before the finishing check.
        TestApp.idle(play, 3000);
        assertTrue(play.isFinishing());
        assertNull(shadowOf(play).getNextStartedActivity()); // no ending after leaving from the menu
    }

    @Test
    public void c8_savesToANewSlotAndOverwritesOne() throws Exception {
        PlayAndengineActivity play = play(novel(new String[]{"勇気"}, scene("1", "label::s1***0", "param_change::x,flag_1,2,3,0,0",
                "m::ここまで読んだ,1z*z*z1", "m::さらに読んだ,1z*z*z1", "e_label::s1")));
        page(play, "ここまで読んだ");
        twoFingerTap(play);
        menuRow(play, "saveRow").performClick();
        FullScreenDialogFragment slotPage = shownPage(play, "pageSelectSaveFile");
        // The slot page shows the save title and a count of used slots out of 5.
        assertEquals("セーブするスロットを選択してください。", text(slotPage.getContentView(), R.id.title_tv));
        assertEquals("[0 / 5]", text(slotPage.getContentView(), R.id.count_tv));
        TestApp.screenshot(slotPage.getDialog(), "play_c8_slots");
        slotPage.getContentView().findViewById(R.id.new_iv).performClick();
        FullScreenDialogFragment namePage = shownPage(play, "pageSaveName");
        TestApp.screenshot(namePage.getDialog(), "play_c8_name");
        ((EditText) namePage.getContentView().findViewById(R.id.save_name_et)).setText("はじまり");
        namePage.getContentView().findViewById(R.id.btn_ok).performClick();
        answer("保存しました。", AlertDialog.BUTTON_POSITIVE);
        // A successful save closes the slot page as well as the name page.
        assertFalse(slotPage.getDialog() != null && slotPage.getDialog().isShowing());

        List<SearchCondition> saved = slots(NOVEL);
        assertEquals(1, saved.size());
        assertEquals("はじまり", saved.get(0).id);
        assertEquals("1", saved.get(0).title);
        assertEquals(2, saved.get(0).count);
        // The flag value set by the script is saved under its flag_1 key.
        assertEquals(3, saved.get(0).tags.get("flag_1"));
        // The time is written as four digits, two and two joined by dashes, a bracketed part, then
        // hours, minutes and seconds.
        assertTrue(saved.get(0).name.matches("\\d{4}-\\d{2}-\\d{2}\\(.+\\) \\d{2}:\\d{2}:\\d{2}"));

        tap(play);
        page(play, "さらに読んだ");
        // Choosing row 0 overwrites the existing slot instead of adding one, so the list stays at
        // one entry.
        saveAs(play, 0, "つづき");
        saved = slots(NOVEL);
        assertEquals(1, saved.size());
        assertEquals("つづき", saved.get(0).id);
        assertEquals(3, saved.get(0).count);
        twoFingerTap(play);
        menuRow(play, "saveRow").performClick();
        View slotList = shownPage(play, "pageSelectSaveFile").getContentView();
        TestApp.screenshot(shownPage(play, "pageSelectSaveFile").getDialog(), "play_c8_slot_list");
        ListView rows = slotList.findViewById(R.id.save_lv);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("つづき", text(row, R.id.title_tv));
        // The row's date text is the same string as the slot's stored time.
        assertEquals(saved.get(0).name, text(row, R.id.create_date_tv));
    }

    @Test
    public void c9_continuesFromASlotOnTheDetailScreen() throws Exception {
        // Only the media provider is installed here, so the seeded novel's sounds report a length.
        sounds();
        NovelDetailActivity detail = downloaded(1);
        // Plays the seeded novel from the server, id "1", rather than NOVEL.
        PlayAndengineActivity play = start("1");
        page(play, "ようこそ！これはサンプルのノベルです。");
        saveAs(play, -1, "途中");
        // The first player is fully destroyed before loading, so the resumed one starts fresh from
        // the save.
        player.pause().stop().destroy();

        // Button 1 on the detail screen opens the load page. The load page uses the same tag as
        // the save page but has its own title.
        gridButton(detail, 1).performClick(); // continue
        FullScreenDialogFragment slotPage = shownPage(detail, "pageSelectSaveFile");
        assertEquals("ロードするスロットを選択してください。", text(slotPage.getContentView(), R.id.title_tv));
        TestApp.screenshot(slotPage.getDialog(), "play_c9_load_slots");
        ListView rows = slotPage.getContentView().findViewById(R.id.save_lv);
        assertEquals(1, rows.getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PlayAndengineActivity resumed = follow(detail, PlayAndengineActivity.class);
        assertEquals("1", resumed.getIntent().getStringExtra("isContinue"));
        page(resumed, "ようこそ！これはサンプルのノベルです。");
        // The resumed player restores the sprites and BGM that were on screen at the save.
        assertEquals(2, sprites(resumed).size());
        assertTrue(bgm().isPlaying());
        tap(resumed);
        // One tap after the resumed page reaches the seeded novel's last page.
        page(resumed, "おしまい。");
    }

    @Test
    public void c10_deletesASlot() throws Exception {
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***0", "m::ページ,1z*z*z1", "e_label::s1")));
        page(play, "ページ");
        saveAs(play, -1, "一つ目");
        saveAs(play, -1, "二つ目");
        twoFingerTap(play);
        menuRow(play, "saveRow").performClick();
        View slotPage = shownPage(play, "pageSelectSaveFile").getContentView();
        ListView rows = slotPage.findViewById(R.id.save_lv);
        assertEquals(2, rows.getCount());
        // Deleting the first row asks for confirmation first; the list and the slot file both drop
        // it.
        rows.getChildAt(0).findViewById(R.id.delete_iv).performClick();
        answer("セーブデータを削除しますか？", AlertDialog.BUTTON_POSITIVE);
        TestApp.idle(play, 100);
        assertEquals(1, rows.getCount());
        assertEquals("二つ目", text(rows.getChildAt(0), R.id.title_tv));
        assertEquals(Arrays.asList("二つ目"), slots(NOVEL).stream().map(slot -> slot.id).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void c11_leavesPlayWithBackAfterConfirming() throws Exception {
        // A BGM file is needed so the check that the exit stops playback has something playing.
        sounds("3001.mp3");
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***-1", "bgm::3001.mp3,1.00,0,0",
                "m::ページ,1z*z*z1", "e_label::s1")));
        page(play, "ページ");
        back(play);
        // The negative button cancels: the screen stays, and the BGM keeps playing.
        answer("ノベルを終了してよろしいですか？", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(play.isFinishing());
        assertTrue(bgm().isPlaying());
        back(play);
        TestApp.screenshot(ShadowDialog.getLatestDialog(), "play_c11_leave_confirm");
        answer("ノベルを終了してよろしいですか？", AlertDialog.BUTTON_POSITIVE);
        TestApp.idle(play, 3000);
        assertTrue(play.isFinishing());
        assertFalse(bgm().isPlaying()); // a forced exit stops the BGM that an ending would keep
        // Leaving this way starts no ending screen.
        assertNull(shadowOf(play).getNextStartedActivity());
    }

    @Test
    public void c12_endingShowsEpilogueCreditsStaffRollAndReplays() throws Exception {
        sounds("3001.mp3");
        images("bg_2001.jpg", "c_1001.png");
        // The label line carries the epilogue text after a second separator. The BGM file and
        // image files exist, so the ending's replay has pictures to show.
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***-1***物語はここで終わる。", "bgm::3001.mp3,1.00,0,0",
                "i::img_1,bg_2001.jpg,0,1,1,0", "i::img_2,c_1001.png,1,1,0,0", "ci::img_2,c_1001.png,1,0,1,0", "i::img_3,c_1001.png,2,1,0,0",
                "m::一つ目,1z*z*z1", "m::二つ目,1z*z*z1", "e_label::s1")));
        page(play, "一つ目");
        tap(play);
        page(play, "二つ目");
        tap(play);
        // After the last page the player finishes within 2.5 s and starts the ending.
        TestApp.idle(play, 2500);
        assertTrue(play.isFinishing());
        NovelEndingActivity ending = follow(play, NovelEndingActivity.class);
        assertTrue(bgm().isPlaying()); // "-1": the play BGM goes on into the ending
        FrameLayout inner = ending.findViewById(R.id.ending_inner_fl);
        run(ending, 2500);
        // While the epilogue runs, the ending's inner frame holds the text layer as its second
        // child; the same TextView then shows the credits and the title.
        TextView epilogue = (TextView) ((ViewGroup) inner.getChildAt(1)).getChildAt(0);
        assertEquals("物語はここで終わる。", epilogue.getText().toString());
        TestApp.screenshot(ending, "play_c12_epilogue");
        // The timings are cumulative. Credits show at about 11.5 s, and the novel title after
        // about another 24 s.
        run(ending, 9000);
        assertEquals("Scenario\n　作者さん", epilogue.getText().toString());
        TestApp.screenshot(ending, "play_c12_credits");
        run(ending, 24000);
        assertEquals("テストノベル", epilogue.getText().toString());
        // Waits until the epilogue layer is gone and the staff roll has begun scrolling.
        TestApp.await(() -> inner.getChildCount() == 2 && ending.findViewById(R.id.ScrollView).getScrollY() > 0);
        assertTrue("the epilogue layer is gone and a replay is shown under the staff roll",
                inner.getChildAt(0) instanceof FrameLayout && inner.getChildAt(1) instanceof android.widget.ScrollView);
        // The replay layer must hold at least one image.
        assertTrue(((ViewGroup) ((ViewGroup) inner.getChildAt(0)).getChildAt(0)).getChildCount() > 0);
        assertNotNull("a mirrored image change does not end the replay", inner.findViewWithTag(3));
        String roll = text(ending.getWindow().getDecorView(), R.id.ending_tv);
        // The staff roll shows the special thanks name and the author's "Presented by" line.
        assertTrue(roll.contains("協力者さん") && roll.contains("Presented by 作者さん"));
        TestApp.await(() -> ending.findViewById(R.id.ScrollView).getScrollY() > 150);
        run(ending, 3000);
        TestApp.screenshot(ending, "play_c12_staff_roll");
        back(ending);
        // Back during the staff roll asks to skip it, and a yes finishes the ending and stops the
        // BGM.
        answer("エンドロールをスキップしますか？", AlertDialog.BUTTON_POSITIVE);
        run(ending, 3000);
        TestApp.await(ending::isFinishing);
        assertTrue(ending.isFinishing());
        assertFalse(bgm().isPlaying());
        // Destroys the ending screen so it does not outlive the test.
        lastController.pause().stop().destroy();
    }

    @Test
    public void c13_testPlaysOwnNovelWholeAndFromASceneWithDefaultFlags() throws Exception {
        SceneListActivity list = ownNovelSceneList();
        // The menu button is touched as a finger would, down then up, which opens the list's menu
        // with the test play icon.
        touch(list.findViewById(R.id.btn_menu), MotionEvent.ACTION_DOWN, -1, -1);
        touch(list.findViewById(R.id.btn_menu), MotionEvent.ACTION_UP, -1, -1);
        TestApp.idle(list, 300);
        list.findViewById(R.id.test_play_iv).performClick();
        PlayAndengineActivity whole = follow(list, PlayAndengineActivity.class);
        // playType 1 marks a test play of the whole novel.
        assertEquals(1, whole.getIntent().getIntExtra("playType", 0));
        // The whole play starts with flag_1 at 0, not at the stored default of 3.
        page(whole, "はじまりの勇気は0");
        twoFingerTap(whole);
        // The save row is hidden in test plays, while the parameter row, hidden in normal plays
        // (c7), shows the current flags.
        assertEquals(View.GONE, menuRow(whole, "saveRow").getVisibility()); // no saves in a test play
        menuRow(whole, "parameterRow").performClick();
        TestApp.idle(whole, 400);
        assertEquals(View.VISIBLE, whole.findViewById(R.id.parameter_window_fl).getVisibility());
        ListView flags = whole.findViewById(R.id.parameter_item_lv);
        // Each parameter row reads name, space, colon, space, then the value.
        assertEquals("勇気 : 0", text(flags.getAdapter().getView(0, null, flags), android.R.id.text1));
        TestApp.screenshot(whole, "play_c13_flags");
        tap(whole);
        page(whole, "二話の勇気は0");
        assertEquals("さくしゃ", ReflectionHelpers.getField(whole, "authorName"));
        // Destroys the first test play before the second is started from the list.
        lastController.pause().stop().destroy();

        ListView scenes = list.findViewById(R.id.scene_lv);
        // setSelection scrolls the second scene into view, which then becomes the last attached
        // row.
        scenes.setSelection(1); // scrolled to the second scene
        TestApp.idle(list, 500);
        View secondRow = scenes.getChildAt(scenes.getChildCount() - 1);
        assertEquals("つづき", text(secondRow, R.id.scene_title_tv));
        touch(secondRow.findViewById(R.id.play_iv), MotionEvent.ACTION_DOWN, -1, -1);
        touch(secondRow.findViewById(R.id.play_iv), MotionEvent.ACTION_UP, -1, -1);
        PlayAndengineActivity fromScene = follow(list, PlayAndengineActivity.class);
        // playType 2 with userNovelId 50 starts the test play at that scene.
        assertEquals(2, fromScene.getIntent().getIntExtra("playType", 0));
        assertEquals(50, fromScene.getIntent().getIntExtra("userNovelId", 0));
        // Starting from a scene uses the default flag values kept in preferences, so flag_1 reads
        // 3.
        page(fromScene, "二話の勇気は3");
    }

    @Test
    public void c14_viewBasedPlayerPlaysADownloadedNovelToItsEnding() throws Exception {
        sounds();
        bgm().release(); // the ending's BGM player is shared: none plays before this ending
        // published on the server with its ending BGM 3011 named only by the scenes' labels
        String author = WriteFlow.post("/app/user/register", "user_name", "えがく").getString("api_key");
        // The novel_data object is reused with a user_novel_id, and novel_id is removed so the
        // server assigns one.
        JSONObject data = new JSONObject(novel(new String[0], scene("1", "label::s1***3011", "i::img_1,bg_2001.jpg,0,1,1,0",
                "i::img_2,c_1001.png,1,1,0,0", "bgm::3002.mp3,0.80,0,0", "m::ビューの再生,1z*z*z1", "ei::img_2,0",
                "select::どうする？,進む,2z*z*z1,戻る,2z*z*z1"), scene("2", "label::s2***3011", "m::二ページ目,1z*z*z1", "e_label::s2")))
                .getJSONObject("novel_data").put("user_novel_id", 1);
        data.remove("novel_id");
        int id = WriteFlow.post("/app/user_novel/publish", "api_key", author, "novel_data", data.toString()).getInt("novel_id");
        NovelDetailActivity detail = downloaded(id);
        // After the download, the ending BGM named only in the labels is present as a file.
        assertTrue(new java.io.File(detail.getFilesDir(), "3011.mp3").isFile());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("novelId", String.valueOf(id)).putExtra("isContinue", "0");
        // PlayActivity is the view-based player, started with the same extras as
        // PlayAndengineActivity.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        View window = play.getWindow().getDecorView();
        until(play, 5000, () -> text(window, R.id.text_window_tv).equals("ビューの再生"));
        TestApp.idle(play, 1000);
        TestApp.screenshot(play, "play_c14_view_player");
        ViewGroup images = play.findViewById(R.id.image_section);
        // By the time the first page shows, image_section holds two image views.
        assertEquals(2, images.getChildCount());
        // This player's own bgmPlayer field is checked here, while the shared bgm() is checked in
        // the ending.
        assertTrue(((BgmPlayer) ReflectionHelpers.getField(play, "bgmPlayer")).isPlaying());
        View bg = play.findViewById(R.id.bg);
        touch(bg, MotionEvent.ACTION_DOWN, 150, 250);
        touch(bg, MotionEvent.ACTION_UP, 150, 250);
        until(play, 5000, () -> text(window, R.id.choice_s_text).equals("どうする？"));
        TestApp.idle(play, 500);
        choose(play, R.id.choice_s_btn1);
        until(play, 5000, () -> text(window, R.id.text_window_tv).equals("二ページ目"));
        TestApp.idle(play, 1000);
        touch(bg, MotionEvent.ACTION_DOWN, 150, 250);
        touch(bg, MotionEvent.ACTION_UP, 150, 250);
        // After the last page, the player finishes and starts the ending.
        until(play, 5000, play::isFinishing);
        NovelEndingActivity ending = follow(play, NovelEndingActivity.class);
        assertTrue(bgm().isPlaying());
        FrameLayout inner = ending.findViewById(R.id.ending_inner_fl);
        // Waits up to 12 s for the credits layer to show the publishing author.
        until(ending, 12000, () -> inner.getChildCount() > 1
                && ((TextView) ((ViewGroup) inner.getChildAt(1)).getChildAt(0)).getText().toString().equals("Scenario\n　えがく"));
        run(ending, 1500);
        TestApp.screenshot(ending, "play_c14_ending");
        // Destroys the ending so its BGM and animations do not carry into other tests.
        lastController.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void branchOnParameterConditionsComparesFlagsAndFallsThrough() throws Exception {
        // Both param_select lines must fall through to later candidates. The expected outcome is
        // pages from scenes 1 and 2 only, never scene 9.
        PlayAndengineActivity play = play(novel(new String[]{"力", "知恵"},
                scene("1", "label::s1***0", "param_change::x,flag_1,2,5,0,0**x,flag_2,2,5,0,0",
                        // flag_1 > 5 fails; flag_1 == flag_2 holds, and "0" goes on with the next line
                        "param_select::0,9z*z*z1++x,flag_1,3,5,0,0,0**1,0z*z*z1++x,flag_1,2,-1,flag_2,0,0**3,9z*z*z1",
                        "m::同じだった,1z*z*z1",
                        // flag_2 < 3 fails on the first of two conditions; the last candidate has none
                        "param_select::0,9z*z*z1++x,flag_1,3,1,0,0,0++x,flag_2,1,3,0,0,0**3,2z*z*z0"),
                scene("2", "label::s2***0", "m::どれにも当たらなかった,1z*z*z1", "e_label::s2"),
                scene("9", "label::s9***0", "m::ちがう,1z*z*z1", "e_label::s9")));
        page(play, "同じだった");
        tap(play);
        page(play, "どれにも当たらなかった");
        // Scene 9 never appears, so no false condition jumped there.
        assertEquals(Arrays.asList("1", "2"), ReflectionHelpers.getField(play, "playedScenes"));
    }

    @Test
    public void jumpToAMissingSceneEndsTheNovel() throws Exception {
        // The script jumps to scene 42, which is not part of the novel.
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***0", "m::行き先がない,1z*z*z1", "sc::42z*z*z0")));
        page(play, "行き先がない");
        tap(play);
        // The player finishes within 2.5 s of the tap and starts the ending instead of stalling.
        TestApp.idle(play, 2500);
        assertTrue(play.isFinishing());
        Intent ending = shadowOf(play).getNextStartedActivity();
        assertEquals(NovelEndingActivity.class.getName(), ending.getComponent().getClassName());
        // Only scene 1 was played, and the ending receives it in playedSceneList.
        assertEquals(Arrays.asList("1"), ending.getStringArrayListExtra("playedSceneList"));
    }

    @Test
    public void scriptWithoutEndLabelEndsTheNovel() throws Exception {
        // The script's last line is a page, with no end label after it.
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***0", "m::最後のページ,1z*z*z1")));
        page(play, "最後のページ");
        tap(play);
        TestApp.idle(play, 2500);
        assertTrue(play.isFinishing());
        assertEquals(NovelEndingActivity.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullSaveListRefusesANewSlotButLetsOneBeOverwritten() throws Exception {
        PlayAndengineActivity play = play(novel(new String[0], scene("1", "label::s1***0", "m::ページ,1z*z*z1", "e_label::s1")));
        page(play, "ページ");
        // Five new saves fill every slot; the count reads "[5 / 5]".
        for (int i = 1; i <= 5; i++) saveAs(play, -1, "スロット" + i);
        twoFingerTap(play);
        menuRow(play, "saveRow").performClick();
        View slotPage = shownPage(play, "pageSelectSaveFile").getContentView();
        assertEquals("[5 / 5]", text(slotPage, R.id.count_tv));
        // A sixth new slot is refused with a notice, and the name page is never created.
        slotPage.findViewById(R.id.new_iv).performClick();
        answer("スロットがいっぱいです。\n既存のスロットを削除するか上書きしてください。", AlertDialog.BUTTON_POSITIVE);
        assertNull(play.getSupportFragmentManager().findFragmentByTag("pageSaveName"));
        ((FullScreenDialogFragment) play.getSupportFragmentManager().findFragmentByTag("pageSelectSaveFile")).dismiss();
        // Row 4 is the fifth and last slot. Overwriting it keeps the order and replaces only that
        // name.
        saveAs(play, 4, "上書き");
        assertEquals(Arrays.asList("スロット1", "スロット2", "スロット3", "スロット4", "上書き"),
                slots(NOVEL).stream().map(slot -> slot.id).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void viewPlayerResumesPastAnAbsentImageSkipsMovingAFrontImageAndEndsWithTheScript() throws Exception {
        images("c_1001.png");
        // The script begins by removing an image that was never shown, and later moves an image in
        // front. The resume starts from the stored save data, not from the first line.
        stored(novel(new String[0], scene("1", "label::s1***0", "ei::img_5,0", "i::img_2,c_1001.png,1,0,1,0",
                "m::前のページ,1z*z*z1", "anim_img::img_2,c_1001.png,0,1,0.5,0,0,0", "m::続きのページ,1z*z*z1"))).updateSaveData(NOVEL, "1", "4", "{}", ""); // saved at the move, after the first page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("novelId", NOVEL).putExtra("isContinue", "1");
        // isContinue "1" makes the view player start from the save data.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        View window = play.getWindow().getDecorView();
        until(play, 5000, () -> text(window, R.id.text_window_tv).equals("続きのページ"));
        TestApp.screenshot(play, "play_view_resumed");
        // Only the one image shown before the save is on screen after resuming.
        assertEquals(1, ((ViewGroup) play.findViewById(R.id.image_section)).getChildCount());
        View bg = play.findViewById(R.id.bg);
        touch(bg, MotionEvent.ACTION_DOWN, 150, 250);
        touch(bg, MotionEvent.ACTION_UP, 150, 250);
        // With no end label, the tap after the last page finishes the player and starts the
        // ending.
        until(play, 5000, play::isFinishing);
        assertEquals(NovelEndingActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }
}
