/*
 * Drives the novel-writing flows end to end under Robolectric: each test starts from the list of
 * the user's novels or from a prepared scene list, taps through real activities and dialogs, then
 * checks the outcome in three places: the widgets on screen, the local database read through
 * NovelDao, and the test server reached through post. The steps they share (opening screens,
 * confirming dialogs, saving scenes, going back) come from WriteFlow, so call order matters: a
 * scene is saved before its editor is left, and back() hands back the activity underneath.
 * Screenshots are taken at the main stages. The last two tests check the rules the flows rest on,
 * namely that publishing refuses an empty scene and that parameter names have a length limit.
 */
package jp.co.draredex.novelchan.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.dialog.FullScreenDialogFragment;
import app.novel.db.NovelDao;
import app.novel.db.NovelExporter;
import app.novel.db.SceneDbWriter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.TestApp;
import jp.co.draredex.novelchan.activity.PlayAndengineActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.activity.SetImageFreeActivity;
import jp.co.draredex.novelchan.activity.UserNovelListActivity;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.ItemInfo;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The jobs of writing novels (JOBS.md D1–D6, D8, D9), followed from the top screen. */
public class WriteJobsTest extends WriteFlow {
    /**
     * Builds two novels, publishes only the first straight to the server as if from another
     * device, and then checks that the reopened list merges it in. It also checks that a draft can
     * be test-played and deleted.
     */
    @Test
    public void d1_myNovelsSyncDeleteAndTestPlay() throws Exception {
        UserNovelListActivity list = myNovels();
        ScriptListActivity script = newNovel(list, "公開ずみ", "はじまり");
        addText(script, "むかしむかし");
        save(script);
        // The ids are read while the editor is still open, because script.novel is the only handle
        // on each novel once the editor is left.
        int published = script.novel.userNovelId;
        leaveEditor();
        back();
        script = newNovel(list, "下書き", "一話");
        addText(script, "下書きの文");
        save(script);
        int draft = script.novel.userNovelId;
        leaveEditor();
        back();
        // Published earlier (e.g. from another device): the server knows it, this phone not yet.
        JSONObject res = post("/app/user_novel/publish", "publish_type", "1",
                "novel_data", new JSONObject(new NovelExporter(list).exportNovel(published)).toString());
        // The server reports success as the string "true", not a JSON boolean, so the value is
        // compared as a string.
        assertEquals("true", res.getString("result"));

        // Leaving and reopening the list makes it load again, so it picks up the server copy
        // published above.
        back();
        list = openMyNovels();
        TestApp.screenshot(list, "write_D1_my_novels");
        ListView lv = list.findViewById(R.id.publish_novel_lv);
        // In this list the published novel sits at position 1 and the draft at position 3, which
        // the delete step below shrinks to a count of 3.
        assertEquals("公開ずみ", ((UserNovel) lv.getItemAtPosition(1)).novelTitle);
        // Argument 1 returns the published novels and 0 the drafts, as the counts in this test and
        // in d6 show.
        assertEquals(1, new NovelDao(list).getUserNovels(1).size());
        View row = row(lv, 3);
        assertEquals("下書き", ((TextView) row.findViewById(R.id.novel_title_tv)).getText().toString());

        row.findViewById(R.id.play_iv).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so it must be read
        // before anything else starts an activity.
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayAndengineActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("playType", 0));
        assertEquals(draft, play.getIntExtra("userNovelId", 0));

        row.findViewById(R.id.delete_iv).performClick();
        ok();
        // The row disappears asynchronously after the confirmation, so the test waits for the
        // adapter to drop from 4 rows to 3 before reading the result dialog.
        TestApp.await(() -> lv.getAdapter().getCount() == 3);
        assertEquals("ノベルを削除しました。", message(dialog()));
        assertEquals(0, new NovelDao(list).getUserNovels(0).size());
        // Deleting a novel must also remove its script rows, not just the novel record.
        assertEquals(0, count(list, "SELECT count(*) FROM script WHERE user_novel_id = " + draft));
    }

    /**
     * The smallest writing job: one novel, one scene, one text line, saved and then read back from
     * the database.
     */
    @Test
    public void d2_createNovelAndFirstScene() throws Exception {
        UserNovelListActivity list = myNovels();
        ScriptListActivity script = newNovel(list, "私のノベル", "はじまり");
        TestApp.screenshot(script, "write_D2_script_editor");
        addText(script, "こんにちは");
        TestApp.screenshot(script, "write_D2_text_row");
        save(script);
        assertEquals("シーンを保存しました。", title(dialog()));

        NovelDao dao = new NovelDao(script);
        List<UserNovel> novels = dao.getUserNovels(0);
        assertEquals(1, novels.size());
        assertEquals("私のノベル", novels.get(0).novelTitle);
        List<NovelScene> scenes = dao.getScenes(novels.get(0).userNovelId);
        assertEquals(1, scenes.size());
        assertEquals("はじまり", scenes.get(0).title);
        // The script is passed as the failure message, so a mismatch prints the stored text.
        assertTrue(scenes.get(0).script, scenes.get(0).script.contains("m::こんにちは"));
        // After saving, the "smunid" entry in the "userConfig" preferences holds the id of the
        // novel just created.
        assertEquals(novels.get(0).userNovelId, list.getSharedPreferences("userConfig", 0).getInt("smunid", -1));
    }

    /**
     * Works on one novel's scene list: rename the novel, add a scene, swap the two scenes, copy
     * one and delete the copy.
     */
    @Test
    public void d3_sceneListRenameAddReorderCopyDelete() throws Exception {
        UserNovelListActivity list = myNovels();
        ScriptListActivity script = newNovel(list, "旅の話", "出発");
        addText(script, "旅に出た");
        save(script);
        // leaveEditor returns the screen underneath, which here is the scene list the editor was
        // opened from.
        SceneListActivity scenes = (SceneListActivity) leaveEditor();
        int unid = scenes.editingNovel.userNovelId;
        ListView lv = scenes.findViewById(R.id.scene_lv);
        assertEquals(1, lv.getAdapter().getCount());

        tap(scenes.findViewById(R.id.btn_edit_title));
        input("旅の記録");
        assertEquals("旅の記録", ((TextView) scenes.findViewById(R.id.novel_title_tv)).getText().toString());
        // The rename shows in the header label and is also written to the database.
        assertEquals("旅の記録", new NovelDao(scenes).getUserNovels(0).get(0).novelTitle);

        tap(scenes.findViewById(R.id.btn_new));
        // The first input after opening the editor from btn_new is the new scene's title.
        script = open(ScriptListActivity.class);
        input("到着");
        addText(script, "着いた");
        save(script);
        leaveEditor();
        TestApp.screenshot(scenes, "write_D3_scene_list");
        assertEquals(2, lv.getAdapter().getCount());

        scenes.findViewById(R.id.btn_edit_mode).performClick();
        // In edit mode, tapping row 1 and then row 0 and confirming moves "到着" above "出発", so the
        // order flips.
        lv.performItemClick(row(lv, 1), 1, 1);
        lv.performItemClick(row(lv, 0), 0, 0);
        ok(); // 上
        assertEquals(List.of("到着", "出発"), titles(scenes));

        tap(row(lv, 1).findViewById(R.id.copy_iv));
        ok();
        // The copy of "出発" is appended at the end, at index 2, rather than next to its source.
        assertEquals(List.of("到着", "出発", "出発"), titles(scenes));
        // copyId is taken before the delete so that the copy's script rows can still be counted
        // after it is gone.
        int copyId = new NovelDao(scenes).getScenes(unid).get(2).sceneId;
        assertTrue(new NovelDao(scenes).getScenes(unid).get(2).script.contains("m::旅に出た"));
        // The copy has its own script row under its new scene id, not a shared one.
        assertEquals(1, new NovelDao(scenes).getScripts(unid, copyId).size());

        tap(row(lv, 2).findViewById(R.id.delete_iv));
        ok();
        assertEquals(List.of("到着", "出発"), titles(scenes));
        assertEquals(0, count(scenes, "SELECT count(*) FROM script WHERE user_novel_id = " + unid + " AND scene_id = " + copyId));
        // The total-scene label is refreshed after the delete and reads 2 again.
        assertEquals("総シーン数：2", ((TextView) scenes.findViewById(R.id.total_scene_count_tv)).getText().toString());
    }

    /**
     * Covers a scene's epilogue, its ending song and the special-thanks page. It then shows that a
     * scene whose jump target is deleted goes back to being an ending.
     */
    @Test
    public void d4_epilogueEndingBgmSpecialThanks() throws Exception {
        SceneListActivity scenes = sceneList("終わりのある話", "最終話");
        int unid = scenes.editingNovel.userNovelId;
        ListView lv = scenes.findViewById(R.id.scene_lv);

        tap(row(lv, 0).findViewById(R.id.edit_epilogue_iv));
        screenshot(scenes, "page_edit_epilogue_text", "write_D4_epilogue");
        writePage(scenes, "page_edit_epilogue_text", "そして二人は***旅立った", 0);
        // The header joins its fields with ***, so the epilogue's own *** comes back as full-width
        // ＊＊＊; the middle field is 0 while no ending song is set.
        assertEquals("label::s1***0***そして二人は＊＊＊旅立った", header(scenes, 0));

        // The first child of branch_list_ll is the ending line, and tapping it opens the
        // ending-song picker.
        TextView ed = (TextView) ((android.view.ViewGroup) row(lv, 0).findViewById(R.id.branch_list_ll)).getChildAt(0);
        tap(ed);
        // Idling the looper lets the popup finish opening before its list is looked up.
        TestApp.idle(scenes, 300);
        TestApp.screenshot(scenes, "write_D4_ending_bgm");
        ListView bgm = scenes.findViewById(R.id.bgm_lv);
        bgm.performItemClick(row(bgm, 2), 2, 2);
        TestApp.idle(scenes, 300);
        // The song code is read from the adapter instead of being hard-coded, so the check only
        // requires that the header carries it in the middle field.
        String code = scenes.sceneAdapter.scenes.get(0).epilogueType + "";
        assertEquals("label::s1***" + code + "***そして二人は＊＊＊旅立った", header(scenes, 0));
        String shown = ((TextView) ((android.view.ViewGroup) row(lv, 0).findViewById(R.id.branch_list_ll)).getChildAt(0)).getText().toString();
        // Once a song is chosen, the ending line names it and the epilogue line reports one.
        assertEquals("なし (ノベル終端) - ED曲 : 爽快な朝", shown);
        assertEquals("エピローグ：あり", ((TextView) ((android.view.ViewGroup) row(lv, 0).findViewById(R.id.branch_list_ll)).getChildAt(1)).getText().toString());

        menu(scenes, R.id.special_thanks_iv);
        writePage(scenes, "page_write_special_thanks", "音楽：音楽工房C", 0);
        assertEquals("音楽：音楽工房C", new NovelDao(scenes).getSpecialThanks(unid));
        // Saving the special thanks closes its page, so the fragment tag is no longer found.
        assertNull(scenes.getSupportFragmentManager().findFragmentByTag("page_write_special_thanks"));

        // A scene whose jump target is deleted leads nowhere: it still shows as an ending, its ED song settable.
        tap(scenes.findViewById(R.id.btn_new));
        ScriptListActivity script = open(ScriptListActivity.class);
        input("後日談");
        addText(script, "その後");
        save(script);
        leaveEditor();
        tap(row(lv, 0).findViewById(R.id.edit_iv));
        script = open(ScriptListActivity.class);
        pick(script, 6);
        // Sets a scene change in the first scene that jumps to the new scene "後日談".
        pickIn(script, R.id.list_view, 2); // 後日談
        shadowOf(dialog()).clickOnItem(0);
        save(script);
        leaveEditor();
        // While the first scene jumps somewhere, its end icon stays hidden.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.icon_end_iv).getVisibility());
        tap(row(lv, 1).findViewById(R.id.delete_iv));
        ok();
        // After the target is deleted, the first scene's script holds this exact scene-change
        // entry.
        assertTrue(new NovelDao(scenes).getScenes(unid).get(0).script.contains("\"sc::0z*z*z0\""));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.icon_end_iv).getVisibility());
        ed = (TextView) ((android.view.ViewGroup) row(lv, 0).findViewById(R.id.branch_list_ll)).getChildAt(0);
        // The label drops "なし" but keeps the ending song chosen earlier.
        assertEquals("ノベル終端 - ED曲 : 爽快な朝", ed.getText().toString());
        assertEquals("エピローグ：あり", ((TextView) ((android.view.ViewGroup) row(lv, 0).findViewById(R.id.branch_list_ll)).getChildAt(1)).getText().toString());
        TestApp.screenshot(scenes, "write_D4_scene_change_to_nowhere");
        tap(ed);
        TestApp.idle(scenes, 300);
        assertNotNull(popup(scenes).findViewById(R.id.bgm_lv)); // the ED song picker opens
    }

    /**
     * Adds two parameters, gives the first a default, renames the second and confirms. It then
     * deletes the first to show that its default goes with it.
     */
    @Test
    public void d5_parameters() throws Exception {
        SceneListActivity scenes = sceneList("分かれ道", "一話");
        int unid = scenes.editingNovel.userNovelId;
        menu(scenes, R.id.parameter_manage_iv);
        scenes.findViewById(R.id.new_iv).performClick();
        input("勇気");
        scenes.findViewById(R.id.new_iv).performClick();
        input("友情");
        ListView lv = scenes.findViewById(R.id.parameter_lv);
        assertEquals(2, lv.getAdapter().getCount());
        row(lv, 0).findViewById(R.id.test_default_param_iv).performClick();
        android.view.ViewGroup pickers = (android.view.ViewGroup) shadowOf(dialog()).getView();
        ((android.widget.NumberPicker) pickers.getChildAt(1)).setValue(30);
        ok();
        row(lv, 1).findViewById(R.id.edit_iv).performClick();
        input("友愛");
        TestApp.screenshot(scenes, "write_D5_parameters");
        scenes.findViewById(R.id.confirm_iv).performClick();
        // Confirming saves in the background behind progressDialog, so the test waits for it to
        // close before reading the database.
        TestApp.await(() -> !scenes.progressDialog.isShowing());
        TestApp.idle(scenes, 300);

        List<jp.co.draredex.novelchan.data.Instruction> params = new NovelDao(scenes).getParameterSummaries(unid);
        assertEquals(2, params.size());
        assertEquals("勇気", params.get(0).text);
        assertEquals("友愛", params.get(1).text);
        // Defaults are kept in the "defaultParam" preferences under the novel id; only the first
        // parameter has one, so the map is {flag_1=30}.
        assertEquals("{flag_1=30}", scenes.getSharedPreferences("defaultParam", 0).getString(String.valueOf(unid), ""));
        // Confirming closes the parameter page.
        assertNull(scenes.findViewById(R.id.parameter_lv));

        menu(scenes, R.id.parameter_manage_iv);
        row(scenes.findViewById(R.id.parameter_lv), 0).findViewById(R.id.delete_iv).performClick();
        ok();
        scenes.findViewById(R.id.confirm_iv).performClick();
        TestApp.await(() -> !scenes.progressDialog.isShowing());
        assertEquals(1, new NovelDao(scenes).getParameterSummaries(unid).size());
        // Deleting the first parameter also removes its default, so the map becomes {}.
        assertEquals("{}", scenes.getSharedPreferences("defaultParam", 0).getString(String.valueOf(unid), ""));
    }

    /**
     * Publishes a novel to everyone, updates it and then unpublishes it, checking the server's
     * list after each step.
     */
    @Test
    public void d6_publishUpdateUnpublish() throws Exception {
        SceneListActivity scenes = sceneList("公開する話", "一話");
        int unid = scenes.editingNovel.userNovelId;
        menu(scenes, R.id.publish_iv);
        TestApp.await(() -> dialog() != null);
        TestApp.screenshot(scenes, "write_D6_publish_type");
        shadowOf(dialog()).clickOnItem(0); // 全体に公開
        tagsAndComment(scenes, 0, "はじめての作品です");
        assertEquals("ノベルの公開をツイートしますか？", title(dialog()));
        // The negative button declines the follow-up question, and only then does the completion
        // message appear.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("ノベル公開処理が完了しました。", message(dialog()));
        ok();
        assertTrue(scenes.isFinishing());
        JSONObject mine = post("/app/user_novel/list").getJSONArray("users_novel").getJSONObject(0);
        assertEquals(unid, mine.getInt("user_novel_id"));
        assertEquals(1, mine.getInt("publish_status"));
        // A first publish gives version 1, and the local record takes the server's novel_id.
        assertEquals(1, mine.getInt("ver"));
        assertEquals(mine.getInt("novel_id"), new NovelDao(scenes).getUserNovels(1).get(0).novelId);

        UserNovelListActivity list = (UserNovelListActivity) back();
        ListView lv = list.findViewById(R.id.publish_novel_lv);
        lv.performItemClick(row(lv, 1), 1, 1);
        SceneListActivity published = open(SceneListActivity.class);
        TestApp.screenshot(published, "write_D6_published_scene_list");
        menu(published, R.id.publish_iv);
        TestApp.await(() -> dialog() != null);
        // A novel that is already published asks whether to update instead of offering the publish
        // types.
        assertEquals("ノベルを更新しますか？", title(dialog()));
        ok();
        tagsAndComment(published, 1, "少し直しました");
        assertEquals("ノベル更新処理が完了しました。", message(dialog()));
        ok();
        mine = post("/app/user_novel/list").getJSONArray("users_novel").getJSONObject(0);
        // An update raises the version from 1 to 2 and keeps the novel public.
        assertEquals(2, mine.getInt("ver"));
        assertEquals(1, mine.getInt("publish_status"));

        menu(published, R.id.unpublish_iv);
        ok();
        TestApp.await(() -> dialog() != null && message(dialog()).equals("ノベル非公開処理が完了しました。"));
        ok();
        assertTrue(published.isFinishing());
        assertEquals(0, post("/app/user_novel/list").getJSONArray("users_novel").getJSONObject(0).getInt("publish_status"));
        // After unpublishing, the server reports status 0 and the local list of published novels
        // is empty.
        assertEquals(0, new NovelDao(published).getUserNovels(1).size());
    }

    /**
     * Backs up a novel and test-plays it three ways: from one scene, as a whole, and on the web.
     * It then logs in as if on a new device to get the backup back.
     */
    @Test
    public void d6_testPlayBackupAndWebTestPlay() throws Exception {
        SceneListActivity scenes = sceneList("預ける話", "一話");
        int unid = scenes.editingNovel.userNovelId;
        menu(scenes, R.id.backup_iv);
        ok();
        TestApp.await(() -> dialog() != null && message(dialog()).equals("ノベルのバックアップが完了しました。"));
        ok();

        tap(row(scenes.findViewById(R.id.scene_lv), 0).findViewById(R.id.play_iv)); // from this scene
        Intent play = shadowOf(scenes).getNextStartedActivity();
        assertEquals(PlayAndengineActivity.class.getName(), play.getComponent().getClassName());
        // Playing from a scene row sends playType 2, with the scene id passed as the string "1".
        assertEquals(2, play.getIntExtra("playType", 0));
        assertEquals(unid, play.getIntExtra("userNovelId", 0));
        assertEquals("1", play.getStringExtra("startSceneId"));
        menu(scenes, R.id.test_play_iv); // the whole novel
        play = shadowOf(scenes).getNextStartedActivity();
        // Test play from the menu sends playType 1 and no start scene is checked.
        assertEquals(1, play.getIntExtra("playType", 0));
        assertEquals(unid, play.getIntExtra("userNovelId", 0));

        menu(scenes, R.id.web_test_play_iv);
        ok();
        TestApp.await(() -> dialog() != null && message(dialog()).startsWith("テストプレイ準備が完了しました。"));
        ok();
        Intent browser = shadowOf(scenes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent's URL is fetched from the test server, and the page must contain the
        // scene's text "本文".
        String page = new String(new URL(browser.getData().toString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("本文"));

        // The backup is what a device change restores (login with the user ID and a password).
        String apiKey = PreferenceManager.getDefaultSharedPreferences(scenes).getString("api_key", "");
        // The login response carries the backed-up novels, so their title and script can be
        // compared with what was saved.
        JSONObject restored = post("/app/user/login", "user_code", TestApp.server.userCode(apiKey),
                "pass", TestApp.server.issuePassword(apiKey)).getJSONArray("novel_data").getJSONObject(0);
        assertEquals(unid, restored.getInt("user_novel_id"));
        assertEquals("預ける話", restored.getString("novel_title"));
        assertTrue(restored.toString(), restored.getJSONArray("scenes").getJSONObject(0).getJSONArray("script").toString().contains("m::本文"));
    }

    /**
     * Places an image freely by typed numbers and checks that the values reach both the editor row
     * and the stored scene.
     */
    @Test
    public void d8_freeImagePlacement() throws Exception {
        SceneListActivity scenes = sceneList("自由な配置", "一話");
        tap(row(scenes.findViewById(R.id.scene_lv), 0).findViewById(R.id.edit_iv));
        ScriptListActivity script = open(ScriptListActivity.class);
        command(script, 2);
        command(script, 3);
        ListView rows = script.findViewById(R.id.script_lv);
        row(rows, 2).findViewById(R.id.show_position_iv).performClick();
        // Item 3 of the position dialog is free placement, which opens SetImageFreeActivity after
        // the OK.
        shadowOf(dialog()).clickOnItem(3); // 自由配置
        ok();
        SetImageFreeActivity free = open(SetImageFreeActivity.class);
        TestApp.screenshot(free, "write_D8_free_placement");
        free.findViewById(R.id.menu_iv).performClick();
        shadowOf(dialog()).clickOnItem(1); // 数値入力
        ((EditText) free.findViewById(R.id.free_rotate_ed)).setText("30");
        ((EditText) free.findViewById(R.id.free_scale_et)).setText("1.5");
        ((EditText) free.findViewById(R.id.free_x_et)).setText("10");
        ((EditText) free.findViewById(R.id.free_y_et)).setText("-4");
        ((EditText) free.findViewById(R.id.free_y_et)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        free.findViewById(R.id.menu_iv).performClick();
        shadowOf(dialog()).clickOnItem(0); // OK
        assertTrue(free.isFinishing());
        back();
        assertEquals(3, script.scriptAdapter.getItem(2).speed);
        // Rotate, scale, x and y are read as floats and joined by "zz" in that order: "30", "1.5",
        // "10" and "-4" become "30.0zz1.5zz10.0zz-4.0".
        assertEquals("30.0zz1.5zz10.0zz-4.0", script.scriptAdapter.getItem(2).text);
        save(script);
        ok();
        // Scene 1's stored rows keep the same speed and text at index 2 as the editor showed.
        Effect stored = new NovelDao(script).getScripts(script.novel.userNovelId, 1).get(2);
        assertEquals(3, stored.speed);
        assertEquals("30.0zz1.5zz10.0zz-4.0", stored.text);
    }

    /**
     * Publishes a novel, lets a second user comment on it and send 30 points, then checks both
     * counts on the scene list and in the history pages.
     */
    @Test
    public void d9_commentListAndAdPointHistory() throws Exception {
        UserNovelListActivity list = myNovels();
        ScriptListActivity script = newNovel(list, "読まれる話", "一話");
        addText(script, "本文");
        save(script);
        int unid = script.novel.userNovelId;
        leaveEditor();
        back();
        String novelId = post("/app/user_novel/publish", "publish_type", "1",
                "novel_data", new JSONObject(new NovelExporter(list).exportNovel(unid)).toString()).getString("novel_id");
        // A reader comments and supports the novel with 30 coins.
        String reader = postAs(null, "/app/user/register", "user_name", "読者").getString("api_key");
        TestApp.server.addPoints(reader, 100);
        postAs(reader, "/app/comment/post", "novel_id", novelId, "comment", "面白かった！");
        postAs(reader, "/app/novel/support", "novel_id", novelId, "ad_point", "30");

        back();
        // The list is reopened so it loads again and picks up the published novel.
        list = openMyNovels();
        ListView lv = list.findViewById(R.id.publish_novel_lv);
        lv.performItemClick(row(lv, 1), 1, 1);
        SceneListActivity scenes = open(SceneListActivity.class);
        assertEquals("コメント：1", ((TextView) scenes.findViewById(R.id.comment_count_tv)).getText().toString());
        assertEquals("みてね：30", ((TextView) scenes.findViewById(R.id.ad_point_tv)).getText().toString());

        menu(scenes, R.id.comment_iv);
        View comments = ((FullScreenDialogFragment) scenes.getSupportFragmentManager().findFragmentByTag("page_comment_list")).getContentView();
        screenshot(scenes, "page_comment_list", "write_D9_comments");
        ListView commentList = comments.findViewById(R.id.comment_lv);
        assertEquals(1, commentList.getAdapter().getCount());
        // Each comment item carries its text in the path field.
        assertEquals("面白かった！", ((ItemInfo) commentList.getAdapter().getItem(0)).path);
        ((FullScreenDialogFragment) scenes.getSupportFragmentManager().findFragmentByTag("page_comment_list")).dismiss();

        menu(scenes, R.id.ad_history_iv);
        // The history page opens asynchronously; once it exists, idling the main looper lets its
        // list fill before it is read.
        TestApp.await(() -> scenes.getSupportFragmentManager().findFragmentByTag("page_ad_history_list") != null);
        shadowOf(Looper.getMainLooper()).idle();
        View history = ((FullScreenDialogFragment) scenes.getSupportFragmentManager().findFragmentByTag("page_ad_history_list")).getContentView();
        screenshot(scenes, "page_ad_history_list", "write_D9_ad_history");
        ListView points = history.findViewById(R.id.ad_history_lv);
        assertEquals(1, points.getAdapter().getCount());
        // The single history row reports the 30 points the reader sent.
        assertEquals("30 みてねが送られました。", ((TextView) row(points, 0).findViewById(R.id.ad_point_tv)).getText().toString());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void publishingRefusesAnEmptyScene() throws Exception {
        // A novel whose second scene was created but has no script yet, as the editor stores it.
        UserNovel novel = new UserNovel(1, "未完の話");
        // The scenes are written straight through SceneDbWriter instead of the editor; the second
        // one starts with an empty script list.
        SceneDbWriter writer = new SceneDbWriter(RuntimeEnvironment.getApplication());
        Effect text = new Effect(1);
        text.summary = "本文";
        writer.saveScene(novel, new NovelScene(1, 1, "一話", "[]", 0, 0, ""), List.of(text), 0, true);
        writer.saveScene(novel, new NovelScene(1, 2, "二話", "[]", 1, 0, ""), List.of(), 1, true);

        SceneListActivity scenes = storedSceneList(1);
        menu(scenes, R.id.publish_iv);
        // Publishing stops at a message while any scene has no script.
        assertEquals("スクリプトが空のシーンがあるため、公開できません。", message(dialog()));
        ok();
        // Once the second scene has a text row, the same menu opens the publish-type choice.
        writer.saveScene(novel, new NovelScene(1, 2, "二話", "[]", 1, 0, ""), List.of(text), 2, false);
        menu(scenes, R.id.publish_iv);
        TestApp.await(() -> dialog() != null);
        assertEquals(3, dialog().getListView().getCount()); // 全体に公開 / プライベート公開 / キャンセル
    }

    @Test
    public void parameterNamesHaveAtMost15Characters() throws Exception {
        // The name dialog's OK button tracks the text length: 16 characters disable it and 15
        // enable it, both when adding and when renaming.
        SceneListActivity scenes = sceneList("名付けの話", "一話");
        menu(scenes, R.id.parameter_manage_iv);
        scenes.findViewById(R.id.new_iv).performClick();
        AlertDialog name = dialog();
        EditText field = (EditText) shadowOf(name).getView();
        field.setText("あいうえおかきくけこさしすせそた"); // 16
        assertFalse(name.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        field.setText("あいうえおかきくけこさしすせそ"); // 15
        assertTrue(name.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ok();
        ListView lv = scenes.findViewById(R.id.parameter_lv);
        row(lv, 0).findViewById(R.id.edit_iv).performClick();
        AlertDialog rename = dialog();
        ((EditText) shadowOf(rename).getView()).setText("あいうえおかきくけこさしすせそた");
        assertFalse(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Cancelling the rename leaves the 15-character name, which confirm then saves.
        rename.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        scenes.findViewById(R.id.confirm_iv).performClick();
        TestApp.await(() -> !scenes.progressDialog.isShowing());
        assertEquals("あいうえおかきくけこさしすせそ", new NovelDao(scenes).getParameterSummaries(scenes.editingNovel.userNovelId).get(0).text);
    }
}
