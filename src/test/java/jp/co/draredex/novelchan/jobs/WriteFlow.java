/*
 * Drives the app's writing flow in Robolectric tests the way a user would, step by step from the
 * top screen, so each test can start from a finished state such as a saved novel with one scene.
 * The steps build on each other: myNovels leads to newNovel, then addText, save and leaveEditor.
 * Every screen change goes through open or back, which keep the screens stack in step with the
 * activity controllers and pause, stop or restart them. Dialog and popup helpers idle the main
 * looper first and then take whatever was shown last, so calls must follow the order in which the
 * app shows its pages. post and postAs reach the test server as a given user.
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
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import app.dialog.FullScreenDialogFragment;
import app.novel.db.NovelDao;
import app.novel.db.NovelExporter;
import app.data.holder.ResponseHolder;
import app.popup.MenuDialog;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.TestApp;
import jp.co.draredex.novelchan.activity.PlayAndengineActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.activity.UserNovelListActivity;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.util.NovelDbHelper;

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

/**
 * What the writing jobs' tests share: the user's steps from the top screen (a new user: the
 * nickname registers the user with the replacement server, "作る" runs the start-up queue with the
 * material lists and opens "my novels"), the screens gone through, dialogs, rows and requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class WriteFlow {
    /** The screens the user went through, the one shown on top. */
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /**
     * Runs once for the class, before any test, so the server whose base URL postAs uses is
     * already up.
     */
    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    /**
     * JUnit builds a new instance for each test, so screens starts empty, and TestApp.reset clears
     * what the last test left.
     */
    @Before
    public void fresh() {
        TestApp.reset();
    }

    // ------------------------------------------------------------------ the user's steps

    /** The tag page (after its request): tag POS, 公開; the author comment page: COMMENT, 編集完了. */
    static void tagsAndComment(SceneListActivity scenes, int tagPos, String comment) throws Exception {
        // The tag page gets its list only once its request has answered, so this waits for the
        // list rather than only for the popup.
        TestApp.await(() -> popup(scenes).findViewById(R.id.list_view) != null);
        TestApp.screenshot(scenes, "write_D6_tags");
        View tags = popup(scenes);
        // row lays the list out first, so the row at tagPos exists as a child view before it is
        // clicked.
        row(tags.findViewById(R.id.list_view), tagPos).performClick();
        tags.findViewById(R.id.publish_iv).performClick();
        // After 公開 the comment page replaces the tag page as the last popup, and the idle lets it
        // be added.
        TestApp.idle(scenes, 300);
        View page = popup(scenes);
        ((EditText) page.findViewById(R.id.edit_text)).setText(comment);
        page.findViewById(R.id.menu_iv).performClick();
        // menu_iv opens an alert list; item 0 is 編集完了, and the wait below ends when the alert that
        // follows it is open.
        shadowOf(dialog()).clickOnItem(0);
        TestApp.await(() -> dialog() != null);
    }

    /** The popup shown last over the screen (a view added to its root). */
    static View popup(Activity a) {
        android.view.ViewGroup root = a.findViewById(R.id.root);
        // The root adds popups on top, so its last child is the popup shown last.
        return root.getChildAt(root.getChildCount() - 1);
    }

    /** A new novel whose first scene has one text row, saved; back on its scene list. */
    SceneListActivity sceneList(String title, String sceneTitle) throws Exception {
        return sceneList(myNovels(), title, sceneTitle);
    }

    SceneListActivity sceneList(UserNovelListActivity list, String title, String sceneTitle) {
        ScriptListActivity script = newNovel(list, title, sceneTitle);
        addText(script, "本文");
        save(script);
        // newNovel opened the scene list before the editor, so the screen under the editor is a
        // SceneListActivity and the cast holds.
        return (SceneListActivity) leaveEditor();
    }

    /** The scene editor as the scene list starts it for a new novel's first scene (transType 0). */
    ScriptListActivity newSceneEditor(int userNovelId, String novelTitle) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScriptListActivity.class);
        i.putExtra("nowEditNovel", new UserNovel(userNovelId, novelTitle));
        i.putExtra("transType", 0);
        ActivityController<ScriptListActivity> c = Robolectric.buildActivity(ScriptListActivity.class, i).setup();
        // Pushed so that open and back can later work from this editor like from any screen the
        // flow reached.
        screens.push(c);
        TestApp.idle(c.get(), 100);
        return c.get();
    }

    /** The scene list of a stored novel, as my novels opens it (an unpublished one). */
    SceneListActivity storedSceneList(int userNovelId) {
        UserNovel novel = null;
        // Scans every stored novel of type 0 and keeps the last one whose id matches.
        for (UserNovel n : new NovelDao(RuntimeEnvironment.getApplication()).getUserNovels(0)) if (n.userNovelId == userNovelId) novel = n;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SceneListActivity.class);
        i.putExtra("nowEditNovel", novel);
        i.putExtra("transType", 1);
        i.putExtra("publishType", 0);
        ActivityController<SceneListActivity> c = Robolectric.buildActivity(SceneListActivity.class, i).setup();
        screens.push(c);
        TestApp.idle(c.get(), 100);
        return c.get();
    }

    /** The scene list's メニュー, then one of its entries. */
    static void menu(SceneListActivity scenes, int entry) {
        // The menu button acts on touch rather than click, hence tap.
        tap(scenes.findViewById(R.id.btn_menu));
        TestApp.idle(scenes, 300);
        popup(scenes).findViewById(entry).performClick();
        TestApp.idle(scenes, 300);
    }

    /** On the full-screen text page TAG: types TEXT, opens the page's menu, picks ITEM. */
    static void writePage(androidx.fragment.app.FragmentActivity a, String tag, String text, int item) {
        // The full-screen page is a dialog fragment found by its tag, and its content view is the
        // text input popup.
        app.popup.TextInputPopup page = (app.popup.TextInputPopup) ((FullScreenDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(tag)).getContentView();
        page.binding.editText.setText(text);
        // On this page the view bound as clearButton opens the menu alert, and the item is then
        // picked from that alert.
        page.binding.clearButton.performClick();
        shadowOf(dialog()).clickOnItem(item);
        TestApp.idle(a, 300);
    }

    /** The first script line (label, ending BGM, epilogue) of the scene at POS as stored. */
    static String header(SceneListActivity scenes, int pos) throws Exception {
        NovelScene s = new NovelDao(scenes).getScenes(scenes.editingNovel.userNovelId).get(pos);
        // Reads the stored scene rather than the adapter; its script is a JSON array whose element
        // 0 is the header line.
        return new org.json.JSONArray(s.script).getString(0);
    }

    /** From the top screen as a new user: "作る", a nickname, the start-up queue, my novels. */
    UserNovelListActivity myNovels() {
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        screens.push(top);
        TestApp.idle(top.get(), 200);
        // 作る asks a new user for a nickname in an input dialog; open then confirms the notices of
        // the start-up queue until my novels starts.
        top.get().findViewById(R.id.btn_create).performClick();
        input("たろう");
        return open(UserNovelListActivity.class);
    }

    /**
     * As myNovels, for a user who registered (through help) and then got the material packs
     * PACK_IDS (as the material shop gives them) before first opening my novels.
     */
    UserNovelListActivity myNovelsWithPacks(String... packIds) throws Exception {
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        screens.push(top);
        top.get().findViewById(R.id.btn_help).performClick();
        input("たろう");
        // Any started activity means registration through help has finished; it is not pushed, so
        // the top screen stays on top for openMyNovels.
        TestApp.await(() -> shadowOf(top.get()).getNextStartedActivity() != null);
        // Each pack is granted through the server as this user, and the test fails unless the
        // result field is the string "true".
        for (String id : packIds) assertEquals("true", post("/app/material/pack", "pack_id", id).getString("result"));
        return openMyNovels();
    }

    /** "作る" again from the top screen (already registered). */
    UserNovelListActivity openMyNovels() {
        // Expects the top screen to be on top of screens, as myNovelsWithPacks leaves it.
        screens.peek().get().findViewById(R.id.btn_create).performClick();
        return open(UserNovelListActivity.class);
    }

    /** The new-novel cell of my novels: a title, then the editor of the first scene, named. */
    ScriptListActivity newNovel(UserNovelListActivity list, String title, String sceneTitle) {
        ListView lv = list.findViewById(R.id.publish_novel_lv);
        // The new-novel cell sits n+1 rows before the end, n being the stored novels: with 5 rows
        // and 2 novels, row 5-1-2 = 2 is clicked.
        row(lv, lv.getAdapter().getCount() - 1 - new NovelDao(list).getUserNovels(0).size()).findViewById(R.id.btn_novel_new).performClick();
        input(title);
        // The scene list starts the editor of the first scene by itself, so the second open waits
        // on the scene list, which is then the top.
        open(SceneListActivity.class);
        ScriptListActivity script = open(ScriptListActivity.class);
        input(sceneTitle);
        return script;
    }

    /** 追加 → テキスト (at the scene's end) → the text → the page's menu → 編集完了. */
    static void addText(ScriptListActivity script, String text) {
        // Entry 1 of the picker is テキスト, which opens the text page that writePage fills.
        pick(script, 1);
        writePage(script, "page_script_show_text", text, 0);
    }

    /** メニュー → 保存; leaves the result notice open. */
    static void save(ScriptListActivity script) {
        tap(script.findViewById(R.id.btn_menu));
        TestApp.idle(script, 300);
        script.findViewById(R.id.save_iv).performClick();
        TestApp.idle(script, 300);
    }

    /** Closes a notice if one is open, then 戻る on the scene editor; returns the scene list. */
    Activity leaveEditor() {
        // save leaves its result notice open; it is closed with OK before 戻る is pressed on the
        // screen under it.
        AlertDialog notice = dialog();
        if (notice != null) ok();
        screens.peek().get().findViewById(R.id.btn_back).performClick();
        // Running the main looper lets the back click finish the editor before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screens.peek().get().isFinishing());
        return back();
    }

    /** 追加, the picker's entry TYPE and, when the scene has rows, シーン末尾. */
    static void pick(ScriptListActivity script, int type) {
        // Counted before adding: a scene with no rows takes the new one directly, while one with
        // rows first asks where to insert it.
        boolean empty = script.scriptAdapter.getCount() == 0;
        script.findViewById(R.id.btn_add).performClick();
        TestApp.idle(script, 300);
        ListView picker = script.findViewById(R.id.select_script_lv);
        int pos = 0;
        while (((ResponseHolder) picker.getItemAtPosition(pos)).getId() != type) pos++;
        picker.performItemClick(row(picker, pos), pos, pos);
        if (!empty) {
            TestApp.idle(script, 100);
            popup(script).findViewById(R.id.dialog_btn2).performClick(); // シーン末尾
        }
        TestApp.idle(script, 100);
    }

    /** 追加, the picker's entry TYPE at the scene's end, and the first choice of each page it opens. */
    static void command(ScriptListActivity script, int type) {
        pick(script, type);
        finish(script, type);
    }

    /** The first choice of each page the command TYPE opens once picked. */
    static void finish(ScriptListActivity script, int type) {
        // Each case answers the pages that command opens, in order; types not listed open no page
        // and only get the final idle.
        switch (type) {
            case 1:
                writePage(script, "page_script_show_text", "テキスト一", 0);
                break;
            case 19:
                ((android.widget.EditText) popup(script).findViewById(R.id.edit_text)).setText("自動テキスト");
                popup(script).findViewById(R.id.menu_iv).performClick();
                shadowOf(dialog()).clickOnItem(0);
                break;
            case 2:
                pickIn(script, R.id.image_type_lv, 0);
                row(popup(script).findViewById(R.id.bg_lv), 0).findViewById(R.id.bg1_iv).performClick();
                break;
            case 3:
                // pickIn looks up the last popup again on each call, so two picks in image_type_lv
                // answer two successive pages.
                pickIn(script, R.id.image_type_lv, 0);
                pickIn(script, R.id.image_type_lv, 0);
                row(popup(script).findViewById(R.id.bg_lv), 0).findViewById(R.id.char1_iv).performClick();
                break;
            case 4:
                pickIn(script, R.id.target_image_lv, 0);
                pickIn(script, R.id.image_type_lv, 0);
                row(popup(script).findViewById(R.id.bg_lv), 0).findViewById(R.id.bg2_iv).performClick();
                break;
            case 20:
            case 21:
            case 5:
                pickIn(script, R.id.target_image_lv, 0);
                break;
            case 6:
                pickIn(script, R.id.list_view, 1);
                // Row 1 of the list opens an alert whose item 0 turns fading on.
                shadowOf(dialog()).clickOnItem(0); // fade ON
                break;
            case 7:
            case 8:
                input("どちらへ行く？");
                break;
            case 10:
                popup(script).findViewById(R.id.confirm_iv).performClick();
                break;
            case 11:
                pickIn(script, R.id.bgm_lv, 0);
                break;
            case 13:
                pickIn(script, R.id.bgm_lv, 0);
                pickIn(script, R.id.bgm_lv, 0);
                break;
            case 24:
            case 25:
                // Volume row 5 is picked on both volume commands' page.
                pickIn(script, R.id.volume_lv, 5);
                break;
            case 15:
                pickIn(script, R.id.se_category_lv, 0);
                pickIn(script, R.id.se_lv, 0);
                break;
            case 18:
                pickIn(script, R.id.list_view, 4);
                break;
            case 22:
                pickIn(script, R.id.se_category_lv, 0);
                pickIn(script, R.id.se_category_lv, 0);
                break;
            default:
                break;
        }
        TestApp.idle(script, 100);
    }

    /** Picks row POS of the list LIST in the popup shown last. */
    static void pickIn(ScriptListActivity script, int list, int pos) {
        ListView lv = popup(script).findViewById(list);
        // performItemClick is given the laid-out row view so the list's click handler sees the row
        // as shown.
        lv.performItemClick(row(lv, pos), pos, pos);
        TestApp.idle(script, 100);
    }

    /** The views under V whose tag is TAG, in layout order. */
    static List<View> tagged(View v, String tag) {
        List<View> found = new ArrayList<>();
        // Depth first, a view before its children and children by index, which is the order of the
        // layout.
        if (tag.equals(v.getTag())) found.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) found.addAll(tagged(g.getChildAt(i), tag));
        }
        return found;
    }

    static List<Integer> types(ScriptListActivity script) {
        List<Integer> t = new ArrayList<>();
        // Types as the adapter holds them, which is what the editor shows, not what is stored.
        for (Effect e : script.scriptAdapter.scripts) t.add(e.type);
        return t;
    }

    // ------------------------------------------------------------------ screens and dialogs

    /** Waits until the top screen starts TARGET (confirming notices meanwhile) and shows it. */
    <T extends Activity> T open(Class<T> target) {
        Activity from = screens.peek().get();
        Intent[] found = new Intent[1];
        // Starts from the alert already open, so only alerts that appear while waiting get
        // pressed.
        Dialog[] seen = {dialog()};
        TestApp.await(() -> {
            Intent i;
            // Drains every intent the screen has started and keeps the last one for TARGET;
            // intents for other screens are dropped.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(target.getName())) found[0] = i;
            }
            AlertDialog d = dialog();
            // Presses OK only on a new alert that has a positive button and only while the target
            // is not yet found, so each notice is confirmed once.
            if (found[0] == null && d != null && d != seen[0] && d.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                seen[0] = d;
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return found[0] != null;
        });
        assertNotNull(target.getSimpleName() + " not started", found[0]);
        // The old top is paused and stopped but kept on screens, so back can restart it later.
        screens.peek().pause().stop();
        ActivityController<T> c = Robolectric.buildActivity(target, found[0]).setup();
        screens.push(c);
        TestApp.idle(c.get(), 200);
        return c.get();
    }

    /** The top screen is gone (finished or left by Back): the one below comes back. */
    Activity back() {
        // Needs a screen below the top; that one is restarted and resumed as on returning to it.
        screens.pop().pause().stop().destroy();
        ActivityController<? extends Activity> c = screens.peek();
        c.restart().resume();
        TestApp.idle(c.get(), 200);
        return c.get();
    }

    /** Draws the full-screen page TAG (its own window) into target/screenshots/NAME.png. */
    static void screenshot(androidx.fragment.app.FragmentActivity a, String tag, String name) throws Exception {
        // The page has its own window, so it is drawn from that dialog's decor view, not from the
        // activity's root.
        View root = ((FullScreenDialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so a view not laid out yet gets a 1
        // by 1 bitmap.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        // The path is relative to the working directory the tests run in.
        new java.io.File("target/screenshots").mkdirs();
        try (OutputStream out = new java.io.FileOutputStream("target/screenshots/" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A finger down and up on V (for views that act on touch). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Both events share down time t, and the up comes 50 ms later at the same point, so the
        // view sees a short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the handlers that the touch posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert dialog shown last that is still open, or null. */
    static AlertDialog dialog() {
        // Idles first so a dialog shown by a pending task is counted.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = null;
        // Later dialogs win, and closed ones are skipped, so the result is the last one still
        // showing.
        for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof AlertDialog && x.isShowing()) d = (AlertDialog) x;
        return d;
    }

    static String title(AlertDialog d) {
        // String.valueOf turns a null title into the text "null", so comparisons never meet null.
        return String.valueOf(shadowOf(d).getTitle());
    }

    static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** OK (the positive button) of the open dialog. */
    static void ok() {
        // Needs an open alert dialog; the looper is then run so the button's work is done on
        // return.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types TEXT into the open input dialog and presses OK. */
    static void input(String text) {
        AlertDialog d = dialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view of adapter position POS, scrolled into view and laid out as the list shows it. */
    static View row(ListView lv, int pos) {
        // setSelection scrolls pos into view; measuring and laying out at the list's own size
        // makes the list create the child views without a draw.
        lv.setSelection(pos);
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        // Children count from the first visible row: with pos 12 and the first visible row 10,
        // child 2 is returned.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    static List<String> titles(SceneListActivity scenes) {
        List<String> shown = new java.util.ArrayList<>();
        for (NovelScene s : scenes.sceneAdapter.scenes) shown.add(s.title);
        List<String> stored = new java.util.ArrayList<>();
        for (NovelScene s : new NovelDao(scenes).getScenes(scenes.editingNovel.userNovelId)) stored.add(s.title);
        // Fails unless the list shown and the store have the same titles in the same order.
        assertEquals(shown, stored);
        return shown;
    }

    /** A count from the app's local store. */
    static int count(Activity a, String sql) {
        SQLiteDatabase db = new NovelDbHelper(a).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            // Reads column 0 of the first row, so the query must return a single count.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // The cursor is closed by the try before this finally closes the database.
            db.close();
        }
    }

    /** A request to the server as this user (what another device of the user would send). */
    static JSONObject post(String path, String... kv) throws Exception {
        // The key registration stored; an empty string when there is none.
        return postAs(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("api_key", ""), path, kv);
    }

    /** A request to the server as the user of API_KEY (null: no user). */
    static JSONObject postAs(String apiKey, String path, String... kv) throws Exception {
        // The body is form-encoded: the key and the names go as they are, and only values are
        // URL-encoded as UTF-8.
        StringBuilder body = new StringBuilder("api_key=").append(apiKey == null ? "" : apiKey);
        // Takes name and value pairs; an odd last name has no value and is skipped, so 3 arguments
        // send only the first pair.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws from getInputStream on an error status, so a failed request
        // fails the test here; otherwise the body is parsed as JSON.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
