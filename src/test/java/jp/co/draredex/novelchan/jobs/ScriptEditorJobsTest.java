/*
 * Drives the scene editor end to end, as a user would. Each test opens a scene list or a fresh
 * editor through the flow helpers inherited from WriteFlow, adds commands to the script list and
 * then checks two things: the editor's adapter and what NovelDao reads back, including the scene's
 * serialized script text. The D7 tests follow the jobs in order. The later tests pin down rules
 * the editor enforces: asking before leaving with unsaved changes, the order of image rows, and
 * branches that need a saved scene. The two private helpers build bare Effect rows and perform one
 * reorder gesture.
 */
package jp.co.draredex.novelchan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.data.holder.ResponseHolder;
import app.novel.db.NovelDao;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.TestApp;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;

import org.junit.Test;

/** The scene editor (JOBS.md D7): a scene of a novel made from the top screen. */
public class ScriptEditorJobsTest extends WriteFlow {

    @Test
    public void d7_addEachCommandType() throws Exception {
        // Pack 601 is passed to the novel setup, and type 22 later opens a voice category list
        // from it. The editor works on novel 全部入り, starting from its scene 一話.
        SceneListActivity scenes = sceneList(myNovelsWithPacks("601"), "全部入り", "一話");
        // A parameter named 勇気 is registered before any command is added. The test waits for the
        // progress dialog to close so that this work has finished before a new scene is opened.
        menu(scenes, R.id.parameter_manage_iv);
        scenes.findViewById(R.id.new_iv).performClick();
        input("勇気");
        scenes.findViewById(R.id.confirm_iv).performClick();
        TestApp.await(() -> !scenes.progressDialog.isShowing());
        tap(scenes.findViewById(R.id.btn_new));
        // The new scene is titled 二話. The idle gives the editor time to finish loading before the
        // first command popup is opened.
        ScriptListActivity script = open(ScriptListActivity.class);
        input("二話");
        TestApp.idle(script, 300);

        // Type codes in the order they are added, which is deliberately not numeric. The same
        // order must come back from the adapter and from the database, so a change in either list
        // order or storage order fails the test. Type 22 is left out here and exercised below,
        // because it goes through a two-level list.
        int[] all = {1, 19, 2, 3, 4, 20, 21, 5, 6, 7, 8, 9, 10, 11, 24, 12, 13, 25, 14, 15, 16, 17, 18, 23};
        for (int type : all) {
            pick(script, type);
            // Screenshots are taken only for types 3, 10 and 15, while their popups are still open
            // and before finish closes them.
            if (type == 3 || type == 10 || type == 15) TestApp.screenshot(script, "write_D7_type_" + type);
            // Each command's popup is completed before the next pick, so rows are appended one at
            // a time in array order.
            finish(script, type);
        }
        List<Integer> expected = new ArrayList<>();
        for (int type : all) expected.add(type);
        // The adapter must hold exactly the picked types, in pick order, with nothing merged or
        // reordered.
        assertEquals(expected, types(script));
        save(script);
        assertEquals("シーンを保存しました。", title(dialog()));
        ok();
        List<Integer> stored = new ArrayList<>();
        // Reads the stored rows for this novel's userNovelId and this scene's sceneId, keeping
        // only each row's type in stored order.
        for (Effect e : new NovelDao(script).getScripts(script.novel.userNovelId, script.scene.sceneId)) stored.add(e.type);
        assertEquals(expected, stored);
        // Index 1 is the second scene of the novel, 二話, because 一話 existed before it. Its script
        // field holds the serialized command list as text.
        String json = new NovelDao(script).getScenes(script.novel.userNovelId).get(1).script;
        // Each prefix must follow a quote, so it has to start a JSON string element. Commands with
        // arguments are matched only on their leading fields: for example, "i::img_1,bg_2001.jpg"
        // also matches an element that carries more fields after it.
        for (String command : new String[]{"m::テキスト一", "auto_m::自動テキスト", "i::img_1,bg_2001.jpg", "i::img_2,c_1001.png",
                "ci::img_1,bg_2002.jpg", "anim_img::img_2", "trans_img::img_1", "ei::img_1", "sc::1z*z*z1", "select::どちらへ行く？",
                "select_w_pc::", "param_select::", "bgm::3001.mp3", "cbgmv::", "sbgm::", "as::as_41_1.mp3", "casv::", "sas::",
                "sse::se_31_1.mp3", "ese::", "vb::", "stop::", "evc::"}) {
            assertTrue(command, json.contains("\"" + command));
        }

        // 音声再生 opens the voice list (the SE list is another popup).
        pick(script, 22);
        // The voice categories are Section items, and the first one's subtitle names the category.
        ListView voices = popup(script).findViewById(R.id.se_category_lv);
        assertEquals("女の子ボイス", ((jp.co.draredex.novelchan.data.Section) voices.getItemAtPosition(0)).subtitle);
        // The same list id is tapped at position 0 twice. The first tap picks the category; the
        // list then shows that category's voices, and the second tap picks the first voice.
        pickIn(script, R.id.se_category_lv, 0); // the category, then its first voice
        TestApp.screenshot(script, "write_D7_voices");
        pickIn(script, R.id.se_category_lv, 0);
        ListView rows = script.findViewById(R.id.script_lv);
        // The voice row is appended at the end, so it is read at count - 1.
        Effect voice = script.scriptAdapter.getItem(rows.getCount() - 1);
        assertEquals(22, voice.type);
        // The voice file is kept in imageUrl, while the row's first label shows the voice's text
        // rather than the file name.
        assertEquals("vc_51_1.mp3", voice.imageUrl);
        assertEquals("おはよう", ((TextView) row(rows, rows.getCount() - 1).findViewById(R.id.row1_tv)).getText().toString());
    }

    @Test
    public void d7_openRenameEditBranchDeleteReorderAndLeave() throws Exception {
        // This novel is set up without extra packs; only its own scenes matter here.
        SceneListActivity scenes = sceneList("分かれる話", "一話");
        tap(scenes.findViewById(R.id.btn_new));
        ScriptListActivity script = open(ScriptListActivity.class);
        input("二話");
        // A second scene is saved and the editor is left, so that the branch added later has a
        // saved destination to choose.
        addText(script, "二話の文");
        save(script);
        leaveEditor();

        // Row 0 of the scene list reopens the first scene, which the final DAO reads use as scene
        // id 1.
        tap(row(scenes.findViewById(R.id.scene_lv), 0).findViewById(R.id.edit_iv));
        script = open(ScriptListActivity.class);
        ListView rows = script.findViewById(R.id.script_lv);
        // The reopened scene shows its one stored row.
        assertEquals(1, rows.getAdapter().getCount());
        // The scene is renamed to 第一話; the rename is checked in the database after the final save.
        tap(script.findViewById(R.id.btn_edit_title));
        input("第一話");
        // The existing text row is rewritten through its edit button. The short idle lets the edit
        // page appear before it is filled in.
        row(rows, 0).findViewById(R.id.btn_edit).performClick();
        TestApp.idle(script, 100);
        writePage(script, "page_script_show_text", "書き直した本文", 0);

        command(script, 7); // 分岐: the question, two choices
        command(script, 17); // 振動
        // Commands 7 and 17 went in as rows 1 and 2. Removing row 2 and confirming leaves only the
        // text and the branch.
        row(rows, 2).findViewById(R.id.btn_remove).performClick();
        ok();
        assertEquals(List.of(1, 7), types(script));

        // Views inside the branch row are found by tag; element 0 of each tag list belongs to the
        // first choice.
        tagged(row(rows, 1), "0").get(0).performClick(); // the first choice's text
        input("二話へ");
        tagged(row(rows, 1), "1").get(0).performClick(); // its destination
        TestApp.idle(script, 300);
        pickIn(script, R.id.list_view, 2); // 二話 (0 is 指定なし, then the scenes)
        // Item 0 of the dialog that follows the destination pick turns the fade on for this
        // choice.
        shadowOf(dialog()).clickOnItem(0); // fade ON
        // After the delete and the add there are again two choices: the renamed first one, which
        // has a destination, and a new one without any. The stored branch list checked at the end
        // expects exactly this.
        tagged(row(rows, 1), "2").get(1).performClick(); // delete the second choice
        row(rows, 1).findViewById(R.id.add_choice_iv).performClick(); // add one, left without a destination
        TestApp.screenshot(script, "write_D7_branch");

        // In edit mode, tapping row 1 and then row 0 asks where to put the branch. OK places it
        // above the text, so the order becomes branch then text.
        script.findViewById(R.id.btn_edit_mode).performClick();
        rows.performItemClick(row(rows, 1), 1, 1);
        rows.performItemClick(row(rows, 0), 0, 0);
        ok(); // 上
        assertEquals(List.of(7, 1), types(script));

        // With unsaved changes the back button asks first. Item 1 saves, shows the save notice and
        // then finishes the activity.
        script.findViewById(R.id.btn_back).performClick();
        AlertDialog leave = dialog();
        assertEquals("変更した内容は保存されていませんが、よろしいですか？", title(leave));
        shadowOf(leave).clickOnItem(1); // 保存して戻る
        assertEquals("シーンを保存しました。", title(dialog()));
        ok();
        assertTrue(script.isFinishing());

        NovelDao dao = new NovelDao(script);
        assertEquals("第一話", dao.getScenes(script.novel.userNovelId).get(0).title);
        // Scene id 1 is the first scene, now titled 第一話.
        List<Effect> stored = dao.getScripts(script.novel.userNovelId, 1);
        assertEquals(7, stored.get(0).type);
        assertEquals("書き直した本文", stored.get(1).summary);
        assertEquals(2, stored.get(0).branches.size());
        assertEquals("二話へ", stored.get(0).branches.get(0).title);
        // number is 2 for the choice sent to 二話 and 0 for the choice left without a destination.
        // lineCount of the first choice is pinned at 1.
        assertEquals(2, stored.get(0).branches.get(0).number);
        assertEquals(1, stored.get(0).branches.get(0).lineCount);
        assertEquals(0, stored.get(0).branches.get(1).number);
    }

    @Test
    public void d7_recentlyUsedMaterialsComeFirst() throws Exception {
        // Three packs are owned, so each material popup has more than one pack to list.
        SceneListActivity scenes = sceneList(myNovelsWithPacks("102", "202", "302"), "顔ぶれ", "一話");
        tap(row(scenes.findViewById(R.id.scene_lv), 0).findViewById(R.id.edit_iv));
        ScriptListActivity script = open(ScriptListActivity.class);
        // Type 3 opens the character categories, and 女の子 is first before anything has been used.
        pick(script, 3);
        ListView categories = popup(script).findViewById(R.id.image_type_lv);
        assertEquals("女の子", ((Volume) categories.getItemAtPosition(0)).caption);
        // The test takes 男の子 at position 1, then its first entry, then the first character image.
        // This fills row 1 with c_1011.png and records 102 in the stored sort_char list as the
        // most recently used.
        pickIn(script, R.id.image_type_lv, 1); // 男の子
        pickIn(script, R.id.image_type_lv, 0);
        row(popup(script).findViewById(R.id.bg_lv), 0).findViewById(R.id.char1_iv).performClick();
        TestApp.idle(script, 100);
        assertEquals("c_1011.png", script.scriptAdapter.getItem(1).backgroundPath);
        assertEquals(List.of(102), script.loadObject("sort_char"));

        pick(script, 3);
        categories = popup(script).findViewById(R.id.image_type_lv);
        // On reopening, 男の子 has moved to position 0. The stored m_01 list has the same order, so
        // the ordering survives through loadObject and is not only a view sort.
        assertEquals("男の子", ((Volume) categories.getItemAtPosition(0)).caption);
        assertEquals("男の子", ((List<Volume>) script.loadObject("m_01")).get(0).caption);
        // Position 0 is now 男の子, so this adds a second character row at index 2.
        pickIn(script, R.id.image_type_lv, 0);
        pickIn(script, R.id.image_type_lv, 0);
        row(popup(script).findViewById(R.id.bg_lv), 0).findViewById(R.id.char1_iv).performClick();
        TestApp.idle(script, 100);

        // Every owned background and BGM pack can be picked.
        pick(script, 2);
        // Type 2 lists one entry per owned background pack, which is two here.
        ListView packs = popup(script).findViewById(R.id.image_type_lv);
        assertEquals(2, packs.getCount());
        // The order of the two packs is not fixed, so the index of 夕暮れの街 is looked up by its
        // subtitle rather than assumed.
        int town = ((Section) packs.getItemAtPosition(0)).subtitle.equals("夕暮れの街") ? 0 : 1;
        assertEquals("夕暮れの街", ((Section) packs.getItemAtPosition(town)).subtitle);
        pickIn(script, R.id.image_type_lv, town);
        row(popup(script).findViewById(R.id.bg_lv), 0).findViewById(R.id.bg1_iv).performClick();
        TestApp.idle(script, 100);
        // Rows 1 and 2 are the two characters, so the new background row is at index 3.
        assertEquals("bg_2011.jpg", script.scriptAdapter.getItem(3).backgroundPath);
        pick(script, 11);
        TestApp.screenshot(script, "write_D7_bgm_packs");
        // The BGM popup also lists two owned packs.
        assertEquals(2, ((ListView) popup(script).findViewById(R.id.bgm_lv)).getCount());
    }

    // ------------------------------------------------------------------ rules the editor rests on

    @Test
    public void leavingWithUnsavedChangesAsksFirst() throws Exception {
        // A fresh editor for a new scene, with no row written to the database yet.
        ScriptListActivity script = newSceneEditor(1, "試し書き");
        input("一話");
        addText(script, "捨てる文");
        // Goes through onKeyDown with a real back key event, so the hardware key path is covered
        // and not only the on-screen button.
        script.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = dialog();
        assertEquals("変更した内容は保存されていませんが、よろしいですか？", title(leave));
        shadowOf(leave).clickOnItem(0); // OK: leave without saving
        assertTrue(script.isFinishing());
        // Item 0 leaves without saving, and afterwards no novel with id 1 is stored.
        assertEquals(0, new NovelDao(script).countNovelById("1"));
    }

    @Test
    public void aNewSceneSavedTwiceBeforeAnyStartUp() throws Exception {
        // A fresh install: the start-up queue never wrote the material lists.
        ScriptListActivity script = newSceneEditor(1, "初めての話");
        // The same new scene is saved twice, with a rename and a new row in between.
        input("一話");
        addText(script, "最初の文");
        save(script);
        assertEquals("シーンを保存しました。", title(dialog()));
        ok();
        tap(script.findViewById(R.id.btn_edit_title));
        input("第一話");
        addText(script, "次の文");
        save(script);
        assertEquals("シーンを保存しました。", title(dialog()));
        ok();

        NovelDao dao = new NovelDao(script);
        // The second save must update the scene rather than add another one. Exactly one scene
        // remains, it has the new title, and it holds both rows.
        assertEquals(1, dao.getScenes(1).size());
        assertEquals("第一話", dao.getScenes(1).get(0).title);
        assertTrue(dao.getScenes(1).get(0).script.contains("m::次の文"));
        assertEquals(2, dao.getScripts(1, 1).size());
        // After the last save nothing is unsaved, so back finishes at once without a dialog.
        script.findViewById(R.id.btn_back).performClick(); // nothing unsaved: leaves at once
        assertTrue(script.isFinishing());
    }

    @Test
    public void imageRowsKeepTheirOrderAndMirrorFlags() throws Exception {
        // Rows are put straight into the adapter list, bypassing the popups. The background has
        // alignment 1, and the image, its change and its erase share alignment 2, which ties them
        // together for the order checks.
        ScriptListActivity script = newSceneEditor(1, "並べる話");
        input("一話");
        Effect bg = row(2, 1, "bg_2001.jpg"), image = row(3, 2, "c_1001.png"), change = row(4, 2, "c_1002.png"), erase = row(5, 2, null);
        Effect text = new Effect(1);
        text.summary = "文";
        script.scriptAdapter.scripts.addAll(List.of(bg, image, text, change, erase));
        script.scriptAdapter.notifyDataSetChanged();

        String showFirst = "[画像表示]スクリプトは、[画像変更]・[画像移動]・[画像透過率変更]スクリプトより前にくるように設定してください。";
        String eraseLast = "[画像削除]スクリプトは削除対象の[画像変更]・[画像移動]・[画像透過率変更]スクリプトの後に来るように設定してください。";
        // Each refused move returns the rule's message, and the list is left as it was, as the
        // check after the three attempts shows.
        assertEquals(showFirst, move(script, 3, 1, true)); // a change above its image
        assertEquals(eraseLast, move(script, 4, 3, true)); // an erase above its change
        assertEquals(showFirst, move(script, 1, 3, false)); // an image below its change
        assertEquals(List.of(bg, image, text, change, erase), script.scriptAdapter.scripts);
        // Moving the text row (index 2) above the image row (index 1) involves no tied image rows,
        // so no refusal appears and the two simply swap.
        assertEquals(null, move(script, 2, 1, true)); // other rows move freely
        assertEquals(List.of(bg, text, image, change, erase), script.scriptAdapter.scripts);

        // Deleting an image-change row relinks the others; each keeps the mirror flag the user set.
        change.loopCount = 1;
        script.scriptAdapter.scripts.add(4, row(4, 2, "c_1003.png"));
        script.scriptAdapter.notifyDataSetChanged();
        ListView rows = script.findViewById(R.id.script_lv);
        row(rows, 4).findViewById(R.id.btn_remove).performClick();
        ok();
        assertEquals(List.of(bg, text, image, change, erase), script.scriptAdapter.scripts);
        // After the delete, the first change keeps its 1 and the other two rows stay at 0.
        // Deleting must not reset or copy the flags.
        assertEquals(1, change.loopCount);
        assertEquals(0, erase.loopCount + image.loopCount);

        // An image erased and then shown again can be erased once more.
        script.scriptAdapter.add(row(3, 2, "c_1004.png"));
        pick(script, 5);
        assertEquals(2, ((ListView) popup(script).findViewById(R.id.target_image_lv)).getCount());
    }

    @Test
    public void aBranchNeedsASavedSceneAndGoesOnWithoutDestination() throws Exception {
        ScriptListActivity script = newSceneEditor(1, "道のない話");
        input("一話");
        addText(script, "文");
        // On a scene that has never been saved, types 7 and 6 both show the same refusal and add
        // no row.
        for (int type : new int[]{7, 6}) {
            pick(script, type);
            assertEquals("遷移可能なシーンがまだ保存されていません。", title(dialog()));
            ok();
        }
        assertEquals(List.of(1), types(script));
        // Saving the scene makes it a valid destination, so the branch can now be added.
        save(script);
        ok();

        pick(script, 7);
        input("行き先は？");
        ListView rows = script.findViewById(R.id.script_lv);
        tagged(row(rows, 1), "1").get(0).performClick(); // the first choice's destination
        TestApp.idle(script, 300);
        pickIn(script, R.id.list_view, 0); // 指定なし
        // The destination text is the second child of the choice's layout.
        TextView destination = (TextView) ((android.view.ViewGroup) row(rows, 1).findViewById(R.id.choice_item_ll)).getChildAt(1);
        assertEquals("遷移先 ： 先のスクリプトを実行する。", destination.getText().toString());
        save(script);
        ok();
        // count runs raw SQL on the choice table. No stored choice has a destination or a fade,
        // yet both choices are stored.
        assertEquals(0, count(script, "SELECT count(*) FROM choice WHERE next_scene_id <> 0 OR fade_flag <> 0"));
        assertEquals(2, count(script, "SELECT count(*) FROM choice"));
        // In the serialized script, both choices of the branch carry empty destination fields.
        assertTrue(new NovelDao(script).getScenes(1).get(0).script.contains("select::行き先は？,,0z*z*z0,,0z*z*z0"));
    }

    /** A script row showing, changing or erasing image ALIGNMENT. */
    private static Effect row(int type, int alignment, String path) {
        // Type 2 rows get volume 1 and every other type gets 0. backgroundPath and imagePath both
        // take path, which is null for the erase row.
        Effect e = new Effect(type);
        e.alignment = alignment;
        e.backgroundPath = path;
        e.imagePath = path;
        e.volume = type == 2 ? 1 : 0;
        return e;
    }

    /** 並び替え: row FROM onto row TO, above (上) or below (下); the refusal shown, or null. */
    private static String move(ScriptListActivity script, int from, int to, boolean above) {
        // Performs one reorder gesture: switch to edit mode, tap the row to move, tap the target
        // row, then choose above (positive button) or below (negative button).
        ListView rows = script.findViewById(R.id.script_lv);
        script.findViewById(R.id.btn_edit_mode).performClick();
        rows.performItemClick(row(rows, from), from, from);
        rows.performItemClick(row(rows, to), to, to);
        AlertDialog where = dialog();
        where.getButton(above ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // If no new dialog replaced the placement dialog, dialog() returns the same dialog or
        // null, and the move counts as accepted.
        AlertDialog refusal = dialog();
        if (refusal == null || refusal == where) return null;
        String text = message(refusal);
        // The refusal is dismissed, so the next move starts with no dialog open.
        ok();
        return text;
    }
}
