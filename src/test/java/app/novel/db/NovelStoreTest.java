/*
 * Builds a sample scene of seven effects with two parameters, saves it through NovelDao and
 * SceneDbWriter, and reads it back. The copy read back is compared field by field by reflection
 * and turned into script strings that must equal SCRIPT. The import test feeds those same strings
 * through ScriptImporter as a second novel and compares its rows with the first. Other tests read
 * NovelExporter's map and DownloadStore's separate rows for downloaded novels. The last test
 * checks that NovelDbHelper upgrades an old database file.
 */
package app.novel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.draredex.novelchan.data.Chapter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.util.NovelDbHelper;
import jp.co.draredex.novelchan.util.ScriptExporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local novel store: saving, loading, exporting, restoring and downloading novels. */
@RunWith(RobolectricTestRunner.class)
public class NovelStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so that restoreLocale can put back the JVM's default locale, which other test classes
     * in the same JVM also see.
     */
    private final Locale locale = Locale.getDefault();

    /** The script strings of the sample scene, as ScriptExporter writes them (data.md Server §7). */
    private static final List<String> SCRIPT = Arrays.asList(
            "label::s1***3***The end",
            "m::Hello, world,14z*z*z1",
            "auto_m::Auto,2.0,0,12,0,0",
            "i::img_1,c_1_1.png,3,1,0,1***0zz1.5zz10zz20",
            "anim_img::img_1,c_1_1.png,3,1,1.5,30,1,0***0zz1.0zz50zz60",
            "select_w_pc::Which?**Go,1z*z*z1++Love,flag_1,0,5,0,0**Stay,0z*z*z0++",
            "param_change::Gold,flag_2,1,3,0,0",
            "bgm::12.mp3,0.50,0,0",
            "e_label::s1");

    /**
     * Runs before every test, so export and import are always checked under a locale whose decimal
     * separator is a comma.
     */
    @Before
    public void commaLocale() {
        // A locale that writes 0,50: the import splits the arguments on commas.
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Text, auto text, image, moved image, branch with a parameter, parameter change and BGM rows. */
    private List<Effect> sampleScene() {
        // The expected strings in SCRIPT follow from these field values, so a change here needs a
        // matching change there.
        Effect text = new Effect(1);
        text.summary = "Hello, world";
        text.fontSize = 14;
        Effect auto = new Effect(19);
        auto.summary = "Auto";
        auto.endAlpha = 2.0F;
        auto.blendMode = 0;
        Effect image = new Effect(3);
        image.alignment = 1;
        image.backgroundPath = "c_1_1.png";
        image.speed = 3;
        image.volume = 0;
        image.loopCount = 1;
        image.text = "0zz1.5zz10zz20";
        Effect move = new Effect(20);
        move.alignment = 1;
        move.backgroundPath = "c_1_1.png";
        move.speed = 3;
        move.opacity = 0;
        move.volume = 0;
        move.loopCount = 1;
        move.text = "0zz1.0zz50zz60";
        move.endScale = 1.5F;
        move.delayFrames = 30;
        move.flags = 1;
        // The parameters saved below get the row ids 1 and 2.
        Effect branch = new Effect(8);
        branch.extraText = "Which?";
        branch.branches.add(new Chapter(0, "Go", 1, "S1", 1,
                new ArrayList<>(Collections.singletonList(new Instruction(1, "Love", 1, 0, 5, 0, 0, 0)))));
        branch.branches.add(new Chapter(0, "Stay", 0, null, 0, new ArrayList<Instruction>()));
        Effect change = new Effect(10);
        change.instructions.add(new Instruction(2, "Gold", 2, 1, 3, 0, 0, 0));
        Effect bgm = new Effect(11);
        bgm.imageUrl = "12.mp3";
        // SCRIPT expects this 0.5 as 0.50 in the BGM string; a locale-dependent format would write
        // 0,50 under the German locale set before each test.
        bgm.scale = 0.5F;
        return Arrays.asList(text, auto, image, move, branch, change, bgm);
    }

    private List<Effect> saveSample() {
        // Must run before saveScene, because the branch and change rows refer to the parameters by
        // the ids these rows get. The -1 ids are only passed in.
        new NovelDao(context).saveParameters(1, Arrays.asList(new Instruction(-1, "Love", 1), new Instruction(-1, "Gold", 2)),
                new ArrayList<Integer>());
        UserNovel novel = new UserNovel(1, 0, "Novel", 0, 0, 0, "0.0(0)", 0, null, 0, 0);
        List<Effect> scene = sampleScene();
        // The 3 and "The end" given to the scene here are the same values the first SCRIPT string
        // holds and the first test passes to buildScriptString.
        new SceneDbWriter(context).saveScene(novel, new NovelScene(1, 1, "S1", "", 0, 3, "The end"), scene, 0, true);
        // Returns the objects as built, so a test can compare them with what is read back.
        return scene;
    }

    /** Every public field of Effect, Chapter and Instruction, lists included, except those named. */
    private static String describe(Object o, String... skipped) throws Exception {
        // The same skip names apply at every depth, so skipping "param" also hides it in nested
        // Chapter and Instruction objects.
        Set<String> skip = new HashSet<>(Arrays.asList(skipped));
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : (List<?>) o) {
                sb.append(describe(e, skipped)).append("; ");
            }
            return sb.append("]").toString();
        }
        // Anything that is not a list or one of the three model types is compared by its string
        // form, so strings, numbers and null (as "null") all compare by value.
        if (!(o instanceof Effect || o instanceof Chapter || o instanceof Instruction)) {
            return String.valueOf(o);
        }
        // A TreeMap sorts by field name, so the result does not depend on the order getFields
        // returns. Two objects match exactly when every public field that is not skipped renders
        // the same.
        TreeMap<String, String> fields = new TreeMap<>();
        for (Field f : o.getClass().getFields()) {
            if (!skip.contains(f.getName())) {
                fields.put(f.getName(), describe(f.get(o), skipped));
            }
        }
        return o.getClass().getSimpleName() + fields;
    }

    @Test
    public void aSavedSceneLoadsBackUnchangedAndGivesItsScriptStrings() throws Exception {
        List<Effect> saved = saveSample();
        // Reads the scripts stored for the sample novel and scene back from the database.
        List<Effect> loaded = new NovelDao(context).getScripts(1, 1);

        // offset is the user novel id and param the row position; the originals leave both 0.
        assertEquals(describe(saved, "offset", "param"), describe(loaded, "offset", "param"));
        // Two routes must give the same strings: building them from the loaded effects, and the
        // script field of the first scene that getScenes returns.
        assertEquals(new JSONArray(SCRIPT).toString(), new ScriptExporter().buildScriptString(loaded, "3", "The end"));
        assertEquals(new JSONArray(SCRIPT).toString(), new NovelDao(context).getScenes(1).get(0).script);
        assertTrue(new NovelDao(context).hasNoEmptyScene(1));
    }

    @Test
    public void importedScriptStringsGiveTheSameRows() throws Exception {
        saveSample();
        // A scene of a second novel given only as script strings, so every row has to be rebuilt
        // by parsing them.
        NovelScene scene = new NovelScene(2, 1, "S1", new JSONArray(SCRIPT).toString(), 0);
        // Same names and third arguments as the parameters saveSample saves, so the parsed branch
        // and change rows can resolve to matching parameters.
        List<Instruction> parameters = Arrays.asList(new Instruction(0, "Love", 1), new Instruction(0, "Gold", 2));
        new ScriptImporter(context).saveNovels(Collections.singletonList(
                new UserNovel(2, 0, "Restored", 1, 0, 0, null, Collections.singletonList(scene), parameters, "")));

        NovelDao dao = new NovelDao(context);
        // The restored novel has its own parameter ids and counts positions from 1.
        assertEquals(describe(dao.getScripts(1, 1), "offset", "param", "kind"),
                describe(dao.getScripts(2, 1), "offset", "param", "kind"));
        // Index 1 is the restored novel, listed after the sample novel that saveSample saved.
        assertEquals("Restored", dao.getUserNovels(0).get(1).novelTitle);
    }

    @Test
    public void theExportHoldsTheScenesAndParameters() throws Exception {
        saveSample();
        // A raw Map, because its values are of mixed types: strings and JSONArray objects are both
        // read from it below.
        Map novel = new NovelExporter(context).exportNovel(1);

        assertEquals("Novel", novel.get("novel_title"));
        assertEquals("", novel.get("special_thanks"));
        JSONObject scene = ((JSONArray) novel.get("scenes")).getJSONObject(0);
        assertEquals("S1", scene.getString("scene_title"));
        assertEquals(SCRIPT.get(1), scene.getJSONArray("script").getString(1));
        // Index 1 of parameter_mst is Gold, the second parameter saveSample saved.
        JSONObject gold = ((JSONArray) novel.get("parameter_mst")).getJSONObject(1);
        assertEquals("Gold", gold.getString("name"));
        assertEquals("flag_2", gold.getString("flag_name"));
    }

    @Test
    public void aDownloadedNovelKeepsItsDataAndSaveData() throws Exception {
        DownloadStore store = new DownloadStore(context);
        String data = "{\"novel_data\":{\"novel_title\":\"Dl\",\"scenes\":[]}}";
        // The information JSON carries a comment_list that the store must drop; the novel data
        // string must come back unchanged.
        store.insertNovel("7", "{\"novel_id\":\"7\",\"novel_title\":\"Dl\",\"ver\":\"2\",\"comment_list\":[]}", data);

        assertTrue(store.hasNovel(7));
        assertEquals("[7]", store.getNovelIdsJson());
        assertFalse(new JSONObject(store.getInformation("7")).has("comment_list"));
        // The four values after the id come back under saveSceneId, saveScriptNo, parameterValue
        // and playingBgm, in that order.
        store.updateSaveData("7", "3", "12", "{\"flag_1\":2}", "5.mp3");
        // Read through a new DownloadStore, so the check does not depend on anything held in the
        // first store object.
        Map<String, String> save = new DownloadStore(context).getSaveData("7");
        assertEquals(data, save.get("novelData"));
        assertEquals("3", save.get("saveSceneId"));
        assertEquals("12", save.get("saveScriptNo"));
        assertEquals("{\"flag_1\":2}", save.get("parameterValue"));
        assertEquals("5.mp3", save.get("playingBgm"));

        store.deleteNovel(7);
        assertFalse(store.hasNovel(7));
        // After deletion getSaveData still returns a map, only without a novelData entry.
        assertNull(store.getSaveData("7").get("novelData"));
    }

    @Test
    public void aVersionFiveDatabaseIsUpgraded() {
        // Writes a database file under the name NovelDbHelper opens, with every table cut down to
        // a single _id column, before the helper first touches it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("novelchan.db"), null);
        for (String table : new String[]{"user_novel", "scene", "script", "choice", "dl_novel", "parameter", "parameter_branch", "resource"}) {
            old.execSQL("create table " + table + " (_id integer)");
        }
        // Marked as version 5, so that opening it through the helper runs the upgrade path rather
        // than a fresh create.
        old.setVersion(5);
        old.close();

        SQLiteDatabase db = new NovelDbHelper(context).getWritableDatabase();
        assertEquals(12, db.getVersion());
        // This insert succeeds only if the upgrade added these columns to the script table, which
        // held only _id before.
        db.execSQL("insert into script (user_novel_id, scene_id, type, position, sync_move, sound_volume) values (1, 1, 20, 0, 1, 0.5)");
        db.close();
    }
}
