/*
 * Runs the app's top screen: it loads and scales the button images, wires each menu button to a
 * numbered action, and before starting that action works through a queue of one-time setup tasks
 * whose completion is recorded as flags in the default SharedPreferences. buildTaskQueue fills
 * taskQueue from those flags and runTasks pops one task per call on a new worker thread; tasks
 * that finish call runTasks again, so the queue drains one step at a time. When it is empty,
 * runTasks downloads a fixed set of background images once, refreshes material status at most once
 * a day, and then dispatches on menuAction. The shared state is taskQueue, the preference flags,
 * the loading dialog, and the download list with its counter.
 */
package jp.co.draredex.novelchan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.ContentMeta;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.room.database.AppDatabase;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

import common.util.StringUtils;
import app.novel.api.NovelApi;
import app.net.ApiUrls;
import app.novel.db.DownloadStore;
import app.novel.db.NovelDao;
import app.dialog.AppDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CredentialDialog;
import app.dialog.CustomProgressDialog;
import app.dialog.TreasureMapDialogFragment;
import app.popup.NewsPopup;
import app.AppState;
import e.a.a.a.store.model.PurchaseStatus;
import app.task.DownloadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopActivity extends NovelHomeActivity {

    public String pendingUrl = "";
    public String bannerLink = "";
    public String pendingTitle = "";
    public String pendingMessage = "";
    /**
     * Default SharedPreferences, assigned in onCreate; every queue decision reads flags from it,
     * most of which count as not done while they hold the default "0".
     */
    public SharedPreferences prefs;
    NovelApi apiClient;
    /**
     * Set by the menu buttons in onCreate (1 play, 2 create, 3 osozaiya, 4 coin, 5 help) and read
     * by buildTaskQueue and by the dispatch at the end of runTasks; 0 until a button is pressed.
     */
    public int menuAction = 0;
    /**
     * Index of the next entry of materialItems to download and also the count already finished;
     * only ever incremented, so a restarted download resumes at the item that failed.
     */
    private int downloadedCount = 0;
    /**
     * Download entries, each a map with "url" and "fileName"; non-null only while the background
     * download runs, which is what uiHandler checks.
     */
    private List<Map<String, String>> materialItems;
    /**
     * ContentMeta rows built alongside materialItems and inserted into materialRepo only after
     * every file has downloaded.
     */
    private List<ContentMeta> materialList;
    public ProgressDialog progressDialog;
    private DownloadStore novelRepo;
    public NovelDao materialRepo;
    private boolean isBusy;
    /**
     * Task ids consumed head-first by runTasks; rebuilt from scratch on each buildTaskQueue call.
     */
    private List<Integer> taskQueue;
    /**
     * Blocking loading dialog created lazily by runTasks, shown through a posted task and
     * dismissed through refreshProgress.
     */
    CustomProgressDialog loadingDialog;
    private NewsPopup sideMenu;

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper; worker
     * threads post UI work through it, and any message it receives, whatever its what value,
     * refreshes the "n/total" download counter.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A success message can still be queued after downloadNextBackground has set
            // materialItems to null at the end of the download, so a late message is ignored
            // rather than dereferencing null.
            if (TopActivity.this.materialItems != null) {
                TopActivity.this.progressDialog.setMessage(StringUtils.newBuilder("素材のDL中です。DL中はアプリを終了させないでください。\n\n").append(TopActivity.this.downloadedCount).append("/").append(TopActivity.this.materialItems.size()).toString());
            }
        }
    };
    /**
     * Cleared at the start of loadNovelMaterials and overwritten with a code for each material a
     * script names but the pack map lacks, so only the last miss survives.
     */
    public String errorMessage = "";

    /**
     * Flattens dlNovelUsedMaterialList into one PurchaseStatus row per novel, type and name. novel_id
     * holds the novel id, type the material type, material_code the name, and version is 1. Keys must be
     * Integer, as loadNovelMaterials stores them.
     */
    static void convertDlMaterialList(TopActivity activity) {
        // A null result counts as no data: nothing is upserted, the flag stays "0", but the queue
        // still advances below.
        Map materialMap = (Map) activity.loadObject("dlNovelUsedMaterialList");
        ArrayList materials = new ArrayList();
        if (materialMap != null) {
            for (Integer novelId : (Set<Integer>) materialMap.keySet()) {
                Map typeMap = (Map) materialMap.get(novelId);
                for (Integer materialType : (Set<Integer>) typeMap.keySet()) {
                    for (String materialName : (Set<String>) typeMap.get(materialType)) {
                        PurchaseStatus purchaseStatus = new PurchaseStatus();
                        purchaseStatus.novel_id = novelId.intValue();
                        purchaseStatus.material_code = materialName;
                        purchaseStatus.type = materialType.intValue();
                        purchaseStatus.version = 1;
                        materials.add(purchaseStatus);
                    }
                }
            }
        }
        // The flag is set only when at least one row was written, so an empty or absent map leaves
        // task 6 queued on the next buildTaskQueue.
        if (materials.size() > 0) {
            AppDatabase.getInstance(activity).dlNovelMaterialDao().upsertAll((PurchaseStatus[]) materials.toArray(new PurchaseStatus[materials.size()]));
            activity.prefs.edit().putString("convert_dl_novel_material_list_flag", "1").commit();
        }
        // Advances to the next queued task whether or not anything was converted.
        activity.runTasks();
    }

    /**
     * Queue order is fixed by insertion: 1, then 3, 2, 4, 5, 6, each only while its flag says not
     * done. Example: a first start after pressing play with no stored login gives [1, 3, 2, 4, 5,
     * 6]; once all flags are set and the user is logged in, the queue is empty and runTasks goes
     * straight to the end-of-queue steps.
     */
    public void buildTaskQueue() {
        this.taskQueue = new ArrayList<>();
        this.prefs.contains("resource_ver");
        int i = this.menuAction;
        // This is the negation of checkLoginThenStart's test, so from that path task 1 is never
        // queued; it is queued when the queue is built from elsewhere, such as refreshNickname
        // after the nickname dialog.
        if ((i == 1 || i == 2 || i == 3 || i == 4 || i == 5) && (!this.prefs.contains("api_key") || !this.prefs.contains("registers_user_name") || this.prefs.getString("is_data_clear", "0").equals("0"))) {
            this.taskQueue.add(1);
        }
        if (this.prefs.getString("copyDlNovelDataToFile", "0").equals("0")) {
            this.taskQueue.add(3);
        }
        // Unlike the other flags, task 2 is done only at "2", the value loadNovelMaterials writes
        // when no script material was missing.
        if (!this.prefs.getString("create_use_material_list_flag", "0").equals("2")) {
            this.taskQueue.add(2);
        }
        if (this.prefs.getString("convert_sample_novel_data_flag", "0").equals("0")) {
            this.taskQueue.add(4);
        }
        if (this.prefs.getString("sgmunid", "0").equals("0")) {
            this.taskQueue.add(5);
        }
        if (this.prefs.getString("convert_dl_novel_material_list_flag", "0").equals("0")) {
            this.taskQueue.add(6);
        }
        runTasks();
    }

    /**
     * Takes a JSON string with a "resources" object and builds a file-name to pack-id map, saved
     * as "fileNametoPackIdMapList". It then scans the local user novels' scripts into userNovelId,
     * sceneId and pack-id sets, saved as "createNovelUsedMaterialList", and the downloaded novels
     * into the typed name sets of "dlNovelUsedMaterialList". Only a successful final save sets
     * task 2's flag and resumes the queue.
     */
    public void loadNovelMaterials(String str) {
        try {
            this.errorMessage = "";
            PreferenceManager.getDefaultSharedPreferences(this);
            // Keys are built the way scripts name files, so script lookups match: "c_<code>.png",
            // "bg_<code>.jpg", "<code>.mp3" for bgm with no prefix, and "se_<code>.mp3". Example:
            // char material_code "1_2" in pack_id "7" maps "c_1_2.png" to 7.
            HashMap packIdMap = new HashMap();
            try {
                JSONObject resources = new JSONObject(str).getJSONObject("resources");
                JSONArray charArray = new JSONArray();
                JSONArray bgArray = new JSONArray();
                JSONArray bgmArray = new JSONArray();
                JSONArray seArray = new JSONArray();
                // A missing category keeps its empty array, so its loop runs zero times.
                if (resources.has("char")) {
                    charArray = resources.getJSONArray("char");
                }
                if (resources.has("bg")) {
                    bgArray = resources.getJSONArray("bg");
                }
                if (resources.has("bgm")) {
                    bgmArray = resources.getJSONArray("bgm");
                }
                if (resources.has("se")) {
                    seArray = resources.getJSONArray("se");
                }
                for (int i = 0; i < charArray.length(); i++) {
                    new JSONObject(charArray.get(i).toString());
                    JSONArray packs = charArray.getJSONObject(i).getJSONArray("pack");
                    for (int i2 = 0; i2 < packs.length(); i2++) {
                        // pack_id arrives as a string and is parsed; a later pack listing the same
                        // file name overwrites the earlier id through put.
                        int packId = Integer.parseInt(packs.getJSONObject(i2).getString("pack_id"));
                        JSONArray materials = packs.getJSONObject(i2).getJSONArray("materials");
                        for (int i3 = 0; i3 < materials.length(); i3++) {
                            packIdMap.put(StringUtils.newBuilder("c_").append(materials.getJSONObject(i3).getString("material_code")).append(".png").toString(), packId);
                        }
                    }
                }
                for (int i4 = 0; i4 < bgArray.length(); i4++) {
                    new JSONObject(bgArray.get(i4).toString());
                    JSONArray packs = bgArray.getJSONObject(i4).getJSONArray("pack");
                    for (int i5 = 0; i5 < packs.length(); i5++) {
                        int packId = Integer.parseInt(packs.getJSONObject(i5).getString("pack_id"));
                        JSONArray materials = packs.getJSONObject(i5).getJSONArray("materials");
                        for (int i6 = 0; i6 < materials.length(); i6++) {
                            packIdMap.put("bg_" + materials.getJSONObject(i6).getString("material_code") + ".jpg", packId);
                        }
                    }
                }
                for (int i7 = 0; i7 < bgmArray.length(); i7++) {
                    new JSONObject(bgmArray.get(i7).toString());
                    JSONArray packs = bgmArray.getJSONObject(i7).getJSONArray("pack");
                    for (int i8 = 0; i8 < packs.length(); i8++) {
                        int packId = Integer.parseInt(packs.getJSONObject(i8).getString("pack_id"));
                        JSONArray materials = packs.getJSONObject(i8).getJSONArray("materials");
                        for (int i9 = 0; i9 < materials.length(); i9++) {
                            packIdMap.put(materials.getJSONObject(i9).getString("material_code") + ".mp3", packId);
                        }
                    }
                }
                for (int i10 = 0; i10 < seArray.length(); i10++) {
                    new JSONObject(seArray.get(i10).toString());
                    JSONArray packs = seArray.getJSONObject(i10).getJSONArray("pack");
                    for (int i11 = 0; i11 < packs.length(); i11++) {
                        int packId = Integer.parseInt(packs.getJSONObject(i11).getString("pack_id"));
                        JSONArray materials = packs.getJSONObject(i11).getJSONArray("materials");
                        for (int i12 = 0; i12 < materials.length(); i12++) {
                            packIdMap.put("se_" + materials.getJSONObject(i12).getString("material_code") + ".mp3", packId);
                        }
                    }
                }
                // Ambient sounds and voices are named "as_<code>.mp3" and "vc_<code>.mp3".
                for (String category : new String[]{"as", "vc"}) {
                    JSONArray categoryArray = resources.has(category) ? resources.getJSONArray(category) : new JSONArray();
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONArray packs = categoryArray.getJSONObject(i).getJSONArray("pack");
                        for (int j = 0; j < packs.length(); j++) {
                            int packId = Integer.parseInt(packs.getJSONObject(j).getString("pack_id"));
                            JSONArray materials = packs.getJSONObject(j).getJSONArray("materials");
                            for (int k = 0; k < materials.length(); k++) {
                                packIdMap.put(category + "_" + materials.getJSONObject(k).getString("material_code") + ".mp3", packId);
                            }
                        }
                    }
                }
            } catch (Exception unused) {
            }
            // The boolean result is not checked for this save, unlike the final save at the end of
            // the method.
            saveObject(packIdMap, "fileNametoPackIdMapList");
            // Maps userNovelId to sceneId to the set of pack ids that the scene's script uses.
            HashMap novelMaterialMap = new HashMap();
            // Local novels from both lists (arguments 1 and 0) are scanned alike.
            List<UserNovel> userNovels = this.materialRepo.getUserNovels(1);
            List<UserNovel> userNovels2 = this.materialRepo.getUserNovels(0);
            userNovels.addAll(userNovels2);
            for (UserNovel userNovel : userNovels) {
                List<NovelScene> scenes = this.materialRepo.getScenes(userNovel.userNovelId);
                HashMap sceneMap = new HashMap();
                for (NovelScene novelScene : scenes) {
                    HashSet packIds = new HashSet();
                    // Each scene script is a JSON array of strings of the form
                    // "command::arg,arg,…"; the "i" and "ci" commands carry the file name as their
                    // second argument, while bgm, sse, as and vc carry it first.
                    JSONArray script = new JSONArray(novelScene.script);
                    for (int i13 = 0; i13 < script.length(); i13++) {
                        String[] split = script.getString(i13).split("::");
                        String command = split[0];
                        // Lines without "::" have no arguments and are skipped.
                        if (split.length >= 2) {
                            String args = split[1];
                            if (command.equals("i") || command.equals("ci")) {
                                String fileName = args.split(",")[1];
                                // A known file adds its pack id to the scene's set; a HashSet
                                // keeps each pack once per scene.
                                if (packIdMap.containsKey(fileName)) {
                                    packIds.add(packIdMap.get(fileName));
                                } else if (fileName.contains("bg_")) {
                                    // Miss code: "1", a type digit, "1-", then the name with
                                    // prefix and extension stripped and underscores turned into
                                    // "0", zero-padded to seven digits. Example: "bg_2_34.jpg"
                                    // becomes "2034", so the code is "121-0002034". A name that is
                                    // still not numeric makes Integer.valueOf throw, which leaves
                                    // the method.
                                    this.errorMessage = StringUtils.newBuilder("1").append(String.valueOf(2)).append("1-").append(String.format("%1$07d", Integer.valueOf(fileName.replaceAll("bg_", "").replaceAll("_", "0").replaceAll(".jpg", "")))).toString();
                                } else if (fileName.contains("c_")) {
                                    fileName.replaceAll("c_", "").replaceAll("_", "0").replaceAll(".png", "");
                                    this.errorMessage = StringUtils.newBuilder("1").append(String.valueOf(1)).append("1-").append(String.format("%1$07d", Integer.valueOf(fileName.replaceAll("c_", "").replaceAll("_", "0").replaceAll(".png", "")))).toString();
                                }
                            } else if (command.equals("bgm")) {
                                // bgm names have no prefix and underscores are not replaced here;
                                // "12.mp3" missing gives "131-0000012".
                                String fileName = args.split(",")[0];
                                if (packIdMap.containsKey(fileName)) {
                                    packIds.add(packIdMap.get(fileName));
                                } else {
                                    this.errorMessage = StringUtils.newBuilder("1").append(String.valueOf(3)).append("1-").append(String.format("%1$07d", Integer.valueOf(fileName.replaceAll(".mp3", "")))).toString();
                                }
                            } else if (command.equals("sse")) {
                                String fileName = args.split(",")[0];
                                if (packIdMap.containsKey(fileName)) {
                                    packIds.add(packIdMap.get(fileName));
                                } else {
                                    this.errorMessage = StringUtils.newBuilder("1").append(String.valueOf(4)).append("1-").append(String.format("%1$07d", Integer.valueOf(fileName.replaceAll("se_", "").replaceAll("_", "0").replaceAll(".mp3", "")))).toString();
                                }
                            } else if (command.equals("as")) {
                                String fileName = args.split(",")[0];
                                if (packIdMap.containsKey(fileName)) {
                                    packIds.add(packIdMap.get(fileName));
                                } else {
                                    // The as and vc codes use "1_" instead of "1-" after the type
                                    // digit; "as_3.mp3" missing gives "151_0000003".
                                    this.errorMessage = StringUtils.newBuilder("1").append(String.valueOf(5)).append("1_").append(String.format("%1$07d", Integer.valueOf(fileName.replaceAll("as_", "").replaceAll("_", "0").replaceAll(".mp3", "")))).toString();
                                }
                            } else if (command.equals("vc")) {
                                String fileName = args.split(",")[0];
                                if (packIdMap.containsKey(fileName)) {
                                    packIds.add(packIdMap.get(fileName));
                                } else {
                                    this.errorMessage = StringUtils.newBuilder("1").append(String.valueOf(6)).append("1_").append(String.format("%1$07d", Integer.valueOf(fileName.replaceAll("vc_", "").replaceAll("_", "0").replaceAll(".mp3", "")))).toString();
                                }
                            }
                        }
                    }
                    // Scenes that matched no pack are left out, and novels with no such scene are
                    // left out as well, so an absent key means no packs.
                    if (packIds.size() > 0) {
                        sceneMap.put(novelScene.sceneId, packIds);
                    }
                }
                if (sceneMap.size() > 0) {
                    novelMaterialMap.put(userNovel.userNovelId, sceneMap);
                }
            }
            saveObject(novelMaterialMap, "createNovelUsedMaterialList");
            // The previous dlNovelUsedMaterialList is merged into rather than replaced: novels in
            // the current id list get a new entry, others keep theirs.
            Map map = (Map) loadObject("dlNovelUsedMaterialList");
            if (map == null) {
                map = new HashMap();
            }
            // If the stored id list is not valid JSON, the array stays empty and no downloaded
            // novel is scanned.
            String novelIdsJson = this.novelRepo.getNovelIdsJson();
            JSONArray novelIds = new JSONArray();
            try {
                novelIds = new JSONArray(novelIdsJson);
            } catch (JSONException unused2) {
            }
            // Builds novelId -> material type -> names. Types are 1 for c_, 2 for bg_, 3 for bgm,
            // 4 for se_, 5 for as_ and 6 for vc_. Names carry no prefix or extension, e.g.
            // "c_1_2.png" gives type 1, "1_2".
            for (int i14 = 0; i14 < novelIds.length(); i14++) {
                HashMap typeMap = new HashMap();
                // The novel's save data is JSON nested as strings: "novelData" holds an object
                // whose "novel_data" is a JSON string whose "scenes" is another JSON string, and
                // each scene's "script" is a JSON string again, so each level is parsed
                // separately.
                Map<String, String> novelDataMap = this.novelRepo.getSaveData(novelIds.getString(i14));
                String novelData = new JSONObject(novelDataMap.get("novelData")).getString("novel_data");
                String scenesJson = new JSONObject(novelData).getString("scenes");
                JSONArray scenes = new JSONArray(scenesJson);
                for (int i15 = 0; i15 < scenes.length(); i15++) {
                    String scriptJson = scenes.getJSONObject(i15).getString("script");
                    JSONArray script = new JSONArray(scriptJson);
                    for (int i16 = 0; i16 < script.length(); i16++) {
                        String[] split = script.getString(i16).split("::");
                        String materialName;
                        int materialType;
                        // Unlike the pack lookup above, names keep their underscores and lose only
                        // prefix and extension; "i" tests c_ before bg_, while "ci" tests bg_
                        // first.
                        if (split[0].equals("i")) {
                            String fileName = split[1].split(",")[1];
                            if (fileName.contains("c_")) {
                                materialName = fileName.replace("c_", "").replace(".png", "");
                                materialType = 1;
                            } else if (!fileName.contains("bg_")) {
                                materialName = null;
                                materialType = -1;
                            } else {
                                materialName = fileName.replace("bg_", "").replace(".jpg", "");
                                materialType = 2;
                            }
                        } else if (!split[0].equals("ci")) {
                            if (split[0].equals("bgm")) {
                                materialName = split[1].split(",")[0].replace(".mp3", "");
                                materialType = 3;
                            } else if (split[0].equals("sse")) {
                                materialName = split[1].split(",")[0].replace("se_", "").replace(".mp3", "");
                                materialType = 4;
                            } else if (split[0].equals("as")) {
                                materialName = split[1].split(",")[0].replace("as_", "").replace(".mp3", "");
                                materialType = 5;
                            } else if (split[0].equals("vc")) {
                                materialName = split[1].split(",")[0].replace("vc_", "").replace(".mp3", "");
                                materialType = 6;
                            } else {
                                materialName = null;
                                materialType = -1;
                            }
                        } else {
                            String fileName = split[1].split(",")[1];
                            if (fileName.contains("bg_")) {
                                materialName = fileName.replace("bg_", "").replace(".jpg", "");
                                materialType = 2;
                            } else if (fileName.contains("c_")) {
                                materialName = fileName.replace("c_", "").replace(".png", "");
                                materialType = 1;
                            } else {
                                materialName = null;
                                materialType = -1;
                            }
                        }
                        // Type -1 marks commands that name no material; they add nothing.
                        if (materialName != null && materialType != -1) {
                            if (typeMap.containsKey(materialType)) {
                                ((Set) typeMap.get(materialType)).add(materialName);
                            } else {
                                HashSet names = new HashSet();
                                names.add(materialName);
                                typeMap.put(materialType, names);
                            }
                        }
                    }
                }
                if (typeMap.size() > 0) {
                    // getInt makes the key an Integer, which is the key type convertDlMaterialList
                    // casts to.
                    map.put(novelIds.getInt(i14), typeMap);
                }
            }
            // The flag and the queue advance happen only after a successful save; if saveObject
            // returns false, this method neither sets the flag nor calls runTasks.
            if (saveObject(map, "dlNovelUsedMaterialList")) {
                String currentError = this.errorMessage;
                // A non-empty errorMessage, meaning at least one material was missing, leaves the
                // flag below "2", so task 2 is queued again on a later start.
                if (currentError != null && currentError.isEmpty()) {
                    this.prefs.edit().putString("create_use_material_list_flag", "2").commit();
                }
                runTasks();
            }
        } catch (Throwable thrown) {
            // Rethrows the caught exception itself, unwrapped, even when it is a checked
            // JSONException.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each call runs at most one queued task on a fresh thread, and every run ends by posting a
     * dismiss of the loading dialog that the next call shows again. The end-of-queue branch itself
     * loops back here: after the background download, and after a material status refresh through
     * onDone.
     */
    public void runTasks() {
        // Non-cancelable so the back key cannot dismiss it while a task is still running.
        if (this.loadingDialog == null) {
            CustomProgressDialog customProgressDialog = new CustomProgressDialog(this);
            this.loadingDialog = customProgressDialog;
            customProgressDialog.setCancelable(false);
        }
        // Showing is posted to the main thread because runTasks is also called from worker
        // threads, such as by task 4 and by task 0.
        if (!this.loadingDialog.isShowing()) {
            this.uiHandler.post(new TopActivityShowDialogTask(this));
        }
        // Works off one queued setup task per run; once the queue is empty the chosen menu action is started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().getName();
                if (TopActivity.this.taskQueue.size() == 0) {
                    TopActivity.this.isBusy = false;
                    // "0" means the fixed background set is not yet on the device;
                    // setupBackgroundDownload runs on the UI thread because it shows a
                    // ProgressDialog, and it calls runTasks again once all files are saved.
                    if (TopActivity.this.prefs.getString("is_add_bg", "0").equals("0")) {
                        TopActivity.this.runOnUiThread(TopActivity.this::setupBackgroundDownload);
                    } else {
                        long currentTimeMillis = System.currentTimeMillis();
                        // The last refresh time is stored as a millisecond string; the default "0"
                        // makes the first check pass. 86400000 ms is 24 hours, so a refresh at T
                        // and a check at T + 90000000 refetches.
                        long parseLong = Long.parseLong(TopActivity.this.prefs.getString("get_material_info_time", "0"));
                        TopActivity topActivity = TopActivity.this;
                        // Actions 1, 4 and 5 never refresh here however old the timestamp is;
                        // AppState.debugEnabled forces a refresh for the other actions.
                        if ((AppState.debugEnabled || currentTimeMillis - parseLong > 86400000L)
                                && topActivity.menuAction != 1 && topActivity.menuAction != 4 && topActivity.menuAction != 5) {
                            topActivity.apiClient.fetchMaterialStatus(0, new NovelApi.ResultCallback() {
                                @Override
                                public void onDone(String str) {
                                    long doneTimeMillis = System.currentTimeMillis();
                                    // Recording the time before calling runTasks makes the next
                                    // pass see a fresh timestamp and take the dispatch branch
                                    // instead of fetching again.
                                    TopActivity.this.prefs.edit().putString("get_material_info_time", String.valueOf(doneTimeMillis)).commit();
                                    AppState.debugEnabled = false;
                                    // 128 is the window flag that keeps the screen on.
                                    TopActivity.this.getWindow().clearFlags(128);
                                    TopActivity.this.runTasks();
                                }

                                @Override
                                public void onFailure() {
                                    // The failure and response callbacks only dismiss the dialog;
                                    // neither of them calls runTasks.
                                    TopActivity.refreshProgress(TopActivity.this);
                                }

                                @Override
                                public void onResponse(String str) {
                                    TopActivity.refreshProgress(TopActivity.this);
                                }
                            });
                        } else {
                            // Dispatch on the pressed button: 1, 3 and the fallback post their
                            // runnables through uiHandler, 4 opens billing and 5 opens a web page
                            // on a main-looper Handler. Action 2, and 0 if no button set it, take
                            // the fallback branch.
                            int action = topActivity.menuAction;
                            if (action == 1) {
                                topActivity.uiHandler.post(new TopRefreshRunnable(topActivity));
                            } else if (action == 3) {
                                AppState.debugEnabled = false;
                                topActivity.uiHandler.post(new TopActivityRefreshTask(topActivity));
                            } else if (action == 4) {
                                new Handler(TopActivity.this.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TopActivity.refreshProgress(TopActivity.this);
                                        TopActivity.this.showBillingSession();
                                    }
                                });
                            } else if (action == 5) {
                                new Handler(TopActivity.this.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TopActivity.refreshProgress(TopActivity.this);
                                        TopActivity.this.openWebPage("1");
                                    }
                                });
                            } else {
                                AppState.debugEnabled = false;
                                topActivity.uiHandler.post(new TopReloadRunnable(topActivity));
                            }
                        }
                    }
                } else {
                    // The head is removed before the task runs, so a nested runTasks call sees the
                    // next task.
                    Integer task = TopActivity.this.taskQueue.get(0);
                    TopActivity.this.taskQueue.remove(0);
                    // Id 0 is not queued by buildTaskQueue; it only recurses to the next task.
                    if (task.intValue() == 0) {
                        TopActivity.this.runTasks();
                    } else if (task.intValue() == 1) {
                        // Task 1 does not call runTasks itself; greetUser starts registration or
                        // the notice fetch, and the queue continues from a later callback such as
                        // onUserRegistered. With no stored nickname, greetUser does nothing.
                        TopActivity.this.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TopActivity topActivity = TopActivity.this;
                                int action = topActivity.menuAction;
                                topActivity.greetUser();
                            }
                        });
                    } else if (task.intValue() == 3) {
                        try {
                            // Task 3 copies each downloaded novel's data into a map keyed by its
                            // numeric id and saves it as "dlNovelDataMap". A non-numeric id or a
                            // failed save shows an error dialog, leaves the flag at "0", and calls
                            // no runTasks.
                            List<NovelInfo> allNovels = TopActivity.this.novelRepo.getAllNovels();
                            HashMap novelDataMap = new HashMap();
                            for (NovelInfo novelInfo : allNovels) {
                                String novelData = TopActivity.this.novelRepo.getNovelData(novelInfo.novelId);
                                novelDataMap.put(Integer.parseInt(novelInfo.novelId), novelData);
                            }
                            if (TopActivity.this.saveObject(novelDataMap, "dlNovelDataMap")) {
                                TopActivity.this.prefs.edit().putString("copyDlNovelDataToFile", "1").commit();
                                // Unlike tasks 4 and 0, the next run is started from the main
                                // thread.
                                TopActivity.this.uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TopActivity.this.runTasks();
                                    }
                                });
                            } else {
                                TopActivity.this.uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new ConfirmDialog(TopActivity.this, "エラーが発生しました。").show();
                                    }
                                });
                            }
                        } catch (Exception unused) {
                            TopActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new ConfirmDialog(TopActivity.this, "ノベルデータの準備に失敗しました。").show();
                                }
                            });
                        }
                    } else if (task.intValue() == 2) {
                        // Task 2's callbacks only dismiss the dialog; its flag is set by
                        // loadNovelMaterials, which also resumes the queue after a successful
                        // save.
                        TopActivity.this.apiClient.fetchMaterialStatus(1, new NovelApi.ResultCallback() {
                            @Override
                            public void onFailure() {
                                TopActivity.refreshProgress(TopActivity.this);
                            }

                            @Override
                            public void onResponse(String str) {
                                TopActivity.refreshProgress(TopActivity.this);
                            }
                        });
                    } else if (task.intValue() == 4) {
                        // Task 4 copies every asset under SampleNovelData into the files
                        // directory. Files that already exist are skipped, so a retry after a
                        // partial copy copies only the rest. The first failed copy, or a failure
                        // listing the assets, stops with an error dialog and leaves the flag at
                        // "0".
                        Activity activity = TopActivity.this;
                        AssetManager assets = activity.getResources().getAssets();
                        boolean copied = true;
                        try {
                            for (String name : assets.list("SampleNovelData")) {
                                // Only the asset's bare name is used, so every file lands directly
                                // in the files directory.
                                File file = new File(activity.getFilesDir().getPath() + "/" + name);
                                if (!file.exists()) {
                                    InputStream open = assets.open("SampleNovelData/" + name);
                                    try {
                                        BitmapUtils.copyStreamToFile(open, file);
                                    } catch (Exception unused) {
                                        copied = false;
                                        break;
                                    }
                                }
                            }
                        } catch (IOException unused2) {
                            copied = false;
                        }
                        if (copied) {
                            TopActivity.this.prefs.edit().putString("convert_sample_novel_data_flag", "1").commit();
                            // Called on this worker thread, which starts the next worker thread.
                            TopActivity.this.runTasks();
                        } else {
                            TopActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new ConfirmDialog(TopActivity.this, "サンプルデータの準備に失敗しました。").show();
                                }
                            });
                        }
                    } else if (task.intValue() == 5) {
                        // Task 5 fetches app settings on the UI thread. It raises the server's
                        // max_user_novel_id to the largest local userNovelId and stores it as
                        // "smunid" in the "userConfig" preferences. Example: server 120 with local
                        // ids 90 and 130 stores 130.
                        TopActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TopActivity.this.apiClient.fetchAppSettings(new NovelApi.ResultCallback() {
                                    @Override
                                    public void onResponse(String str) {
                                        try {
                                            int maxNovelId = new JSONObject(str).getInt("max_user_novel_id");
                                            List<UserNovel> userNovels = TopActivity.this.materialRepo.getUserNovels(1);
                                            for (int i2 = 0; i2 < userNovels.size(); i2++) {
                                                UserNovel userNovel = userNovels.get(i2);
                                                if (maxNovelId < userNovel.userNovelId) {
                                                    maxNovelId = userNovel.userNovelId;
                                                }
                                            }
                                            List<UserNovel> userNovels2 = TopActivity.this.materialRepo.getUserNovels(0);
                                            for (int i3 = 0; i3 < userNovels2.size(); i3++) {
                                                UserNovel userNovel2 = userNovels2.get(i3);
                                                if (maxNovelId < userNovel2.userNovelId) {
                                                    maxNovelId = userNovel2.userNovelId;
                                                }
                                            }
                                            TopActivity.this.prefs.edit().putString("sgmunid", "1").commit();
                                            TopActivity.this.getSharedPreferences("userConfig", 0).edit().putInt("smunid", maxNovelId).commit();
                                            TopActivity.this.runTasks();
                                        } catch (Exception unused3) {
                                            // Any parse or database error shows a dialog, leaves
                                            // "sgmunid" at "0", and does not advance the queue.
                                            new ConfirmDialog(TopActivity.this, "エラーが発生しました。").show();
                                        }
                                    }
                                });
                            }
                        });
                    } else if (task.intValue() == 6) {
                        // Exceptions from task 6 are swallowed, and the queue advances only if
                        // convertDlMaterialList reached its own runTasks call.
                        try {
                            TopActivity.convertDlMaterialList(TopActivity.this);
                        } catch (Exception unused3) {
                        }
                    }
                }
                // Runs after every branch, including the ones that already started another worker
                // thread.
                TopActivity.refreshProgress(TopActivity.this);
            }
        }).start();
    }

    /**
     * Builds 52 download entries, one for each fixed background image: bg_2_34 to bg_2_40 (7),
     * bg_3_30 to bg_3_35 (6), bg_4_10 to bg_4_36 (27) and bg_5_34 to bg_5_45 (12), each fetched
     * from ApiUrls.resourceBaseUrl plus its file name. A ContentMeta row is built in the same
     * order for each one. It then shows a "0/52" progress dialog and starts the first download.
     */
    public void setupBackgroundDownload() {
        ArrayList streetIds = new ArrayList();
        ArrayList schoolIds = new ArrayList();
        ArrayList houseIds = new ArrayList();
        ArrayList otherIds = new ArrayList();
        this.materialItems = new ArrayList<>();
        for (int i = 34; i <= 40; i++) {
            HashMap item = new HashMap();
            String fileName = StringUtils.newBuilder("bg_2_").append(String.valueOf(i)).append(".jpg").toString();
            item.put("url", ApiUrls.resourceBaseUrl + fileName);
            item.put("fileName", fileName);
            this.materialItems.add(item);
            streetIds.add(Integer.valueOf(i));
        }
        for (int i2 = 30; i2 <= 35; i2++) {
            HashMap item = new HashMap();
            String fileName = StringUtils.newBuilder("bg_3_").append(String.valueOf(i2)).append(".jpg").toString();
            item.put("url", ApiUrls.resourceBaseUrl + fileName);
            item.put("fileName", fileName);
            this.materialItems.add(item);
            schoolIds.add(Integer.valueOf(i2));
        }
        for (int i3 = 10; i3 <= 36; i3++) {
            HashMap item = new HashMap();
            String fileName = StringUtils.newBuilder("bg_4_").append(String.valueOf(i3)).append(".jpg").toString();
            item.put("url", ApiUrls.resourceBaseUrl + fileName);
            item.put("fileName", fileName);
            this.materialItems.add(item);
            houseIds.add(Integer.valueOf(i3));
        }
        for (int i4 = 34; i4 <= 45; i4++) {
            HashMap item = new HashMap();
            String fileName = StringUtils.newBuilder("bg_5_").append(String.valueOf(i4)).append(".jpg").toString();
            item.put("url", ApiUrls.resourceBaseUrl + fileName);
            item.put("fileName", fileName);
            this.materialItems.add(item);
            otherIds.add(Integer.valueOf(i4));
        }
        this.materialList = new ArrayList<>();
        for (int i5 = 0; i5 < streetIds.size(); i5++) {
            ContentMeta contentMeta = new ContentMeta();
            // Every row gets the same width 1 and height 2. code is the category digit of the file
            // name and level is the file's number, so "bg_2_34.jpg" becomes code 2, level 34.
            contentMeta.width = 1;
            contentMeta.code = 2;
            contentMeta.name = "街";
            contentMeta.description = "";
            contentMeta.level = (Integer) streetIds.get(i5);
            contentMeta.height = 2;
            this.materialList.add(contentMeta);
        }
        for (int i6 = 0; i6 < schoolIds.size(); i6++) {
            ContentMeta contentMeta = new ContentMeta();
            contentMeta.width = 1;
            contentMeta.code = 3;
            contentMeta.name = "学校";
            contentMeta.description = "";
            contentMeta.level = (Integer) schoolIds.get(i6);
            contentMeta.height = 2;
            this.materialList.add(contentMeta);
        }
        for (int i7 = 0; i7 < houseIds.size(); i7++) {
            ContentMeta contentMeta = new ContentMeta();
            contentMeta.width = 1;
            contentMeta.code = 4;
            contentMeta.name = "家";
            contentMeta.description = "";
            contentMeta.level = (Integer) houseIds.get(i7);
            contentMeta.height = 2;
            this.materialList.add(contentMeta);
        }
        for (int i8 = 0; i8 < otherIds.size(); i8++) {
            ContentMeta contentMeta = new ContentMeta();
            contentMeta.width = 1;
            contentMeta.code = 5;
            contentMeta.name = "その他";
            contentMeta.description = "";
            contentMeta.level = (Integer) otherIds.get(i8);
            contentMeta.height = 2;
            this.materialList.add(contentMeta);
        }
        ProgressDialog dialog = new ProgressDialog(this);
        this.progressDialog = dialog;
        dialog.setCancelable(false);
        // The starting message uses the list size, and uiHandler rewrites it with the running
        // count after each success.
        this.progressDialog.setMessage(StringUtils.newBuilder("素材のDL中です。DL中はアプリを終了させないでください。\n\n0/").append(this.materialItems.size()).toString());
        this.progressDialog.show();
        downloadNextBackground();
    }

    /**
     * Downloads one file per call, and each success calls back into this method for the next
     * index. When the counter reaches the list size, the rows are stored, is_add_bg becomes "1",
     * and the queue resumes. A failure or a full device only dismisses the dialog and shows a
     * message. is_add_bg then stays "0", so the next empty-queue pass downloads again from the
     * index that failed.
     */
    public void downloadNextBackground() {
        if (this.materialItems.size() > this.downloadedCount) {
            DownloadTask downloadTask = new DownloadTask(this);
            downloadTask.setListener(new DownloadTask.DownloadListener() {
                @Override
                public void onSuccess() {
                    try {
                        TopActivity.this.downloadedCount++;
                        System.gc();
                        String.valueOf(TopActivity.this.downloadedCount);
                        // The message only triggers the counter text update on the main thread.
                        TopActivity.this.uiHandler.sendEmptyMessage(0);
                        TopActivity.this.downloadNextBackground();
                    } catch (Exception unused) {
                    }
                }

                @Override
                public void onFailure() {
                    ProgressDialog dialog = TopActivity.this.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        TopActivity.this.progressDialog.dismiss();
                    }
                    new ConfirmDialog(TopActivity.this, "素材の利用設定に失敗しました。").show();
                }

                @Override
                public void onCapacityLimit() {
                    ProgressDialog dialog = TopActivity.this.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        TopActivity.this.progressDialog.dismiss();
                    }
                    new ConfirmDialog(TopActivity.this, "端末の容量が足りません。").show();
                }
            });
            // The two execute arguments are the item's URL and its target file name, in that
            // order.
            downloadTask.execute(this.materialItems.get(this.downloadedCount).get("url"), this.materialItems.get(this.downloadedCount).get("fileName"));
            return;
        }
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Rows are added only after every file has been downloaded.
        this.materialRepo.insertResources(this.materialList);
        // Clearing the list makes uiHandler ignore progress messages that arrive late.
        this.materialItems = null;
        this.materialList = null;
        this.prefs.edit().putString("is_add_bg", "1").commit();
        runTasks();
    }

    public void checkLoginThenStart() {
        // All three must hold: an api_key, a registered user name, and is_data_clear set to
        // anything other than "0"; otherwise the input dialog is shown and no queue is built on
        // this path.
        if (this.prefs.contains("api_key") && this.prefs.contains("registers_user_name") && !this.prefs.getString("is_data_clear", "0").equals("0")) {
            buildTaskQueue();
        } else {
            new AppDialog(this).createInputDialog(5, 10, "");
        }
    }

    public void greetUser() {
        // The nickname comes from the "userConfig" preferences file, not the default preferences.
        String nickname = getSharedPreferences("userConfig", 0).getString("nickname", null);
        if (nickname != null) {
            // With an api_key already stored, only the notice is fetched; otherwise the user is
            // registered with the stored nickname.
            if (this.prefs.contains("api_key")) {
                this.apiClient.fetchNotice();
            } else {
                this.apiClient.registerUser(nickname);
            }
        }
    }

    public void initSideMenu() {
        // Replaces any earlier popup; onKeyDown forwards back presses to the latest one.
        this.sideMenu = new NewsPopup(this);
    }

    /**
     * Called by the nickname dialog once the nickname is saved: queues task 1, which registers the
     * user, and the other pending start-up tasks.
     */
    public void refreshNickname() {
        buildTaskQueue();
    }

    /**
     * Called when registration has stored the api_key: goes on with the start-up queue that task 1
     * left waiting.
     */
    public void onUserRegistered() {
        runTasks();
    }

    /**
     * Called when the top news has loaded: shows the news popup.
     */
    public void onNewsLoaded() {
        initSideMenu();
    }

    /**
     * Called on the restore thread before a device-change restore is saved: removes the local user
     * novels, which the restored ones replace under the same ids. Touches no view.
     */
    public void prepareRestore() {
        List<UserNovel> userNovels = this.materialRepo.getUserNovels(1);
        userNovels.addAll(this.materialRepo.getUserNovels(0));
        for (UserNovel userNovel : userNovels) {
            this.materialRepo.deleteNovel(userNovel.userNovelId);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        onNewIntent(getIntent());
        setContentView(R.layout.activity_top);
        // The activity moves to the back but still finishes setting itself up.
        if (getIntent().getBooleanExtra("error", false)) {
            moveTaskToBack(true);
        }
        if (getIntent().getBooleanExtra("notification", false)) {
            // A notification launch opens the novel detail screen on top, passing the novel_id
            // extra through.
            Intent intent = new Intent(this, NovelDetailFromWebActivity.class);
            intent.putExtra("notification", true);
            intent.putExtra("novel_id", getIntent().getStringExtra("novel_id"));
            startActivity(intent);
        }
        setupDisplayMetrics();
        // The preferences, stores and API client are created here, so no method that uses them can
        // run before onCreate.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.novelRepo = new DownloadStore(this);
        this.materialRepo = new NovelDao(this);
        this.apiClient = new NovelApi(this);
        // The inherited bitmap field is reassigned for every image; each view keeps its own image,
        // and the field ends up holding the last one loaded.
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/bg_top.png");
        ((ImageView) findViewById(R.id.background)).setImageBitmap(this.bitmap);
        ((ImageView) findViewById(R.id.background)).setScaleType(ImageView.ScaleType.FIT_XY);
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/top4_bk.png");
        ((ImageView) findViewById(R.id.top1)).setImageBitmap(this.bitmap);
        androidx.core.app.c_2.a0(findViewById(R.id.top1), 0, (int) (ResourceHolder.scaleFactor * 50.0f));
        // Sizes are design pixels times ResourceHolder.scaleFactor, truncated to int; at a factor
        // of 1.5, 200 gives a top padding of 300 px.
        findViewById(R.id.top_lt).setPadding(0, (int) (ResourceHolder.scaleFactor * 200.0f), 0, 0);
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_link_create.png");
        ((ImageView) findViewById(R.id.btn_create)).setImageBitmap(this.bitmap);
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_link_play.png");
        ((ImageView) findViewById(R.id.btn_play)).setImageBitmap(this.bitmap);
        androidx.core.app.c_2.a0(findViewById(R.id.btn_play), (int) (ResourceHolder.scaleFactor * 5.0f), 0);
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_link_jusco.png");
        ((ImageView) findViewById(R.id.btn_osozaiya)).setImageBitmap(this.bitmap);
        androidx.core.app.c_2.a0(findViewById(R.id.btn_osozaiya), 0, (int) (ResourceHolder.scaleFactor * 30.0f));
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_link_coin.png");
        ((ImageView) findViewById(R.id.btn_coin)).setImageBitmap(this.bitmap);
        androidx.core.app.c_2.a0(findViewById(R.id.btn_coin), 0, (int) (ResourceHolder.scaleFactor * 30.0f));
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_link_help.png");
        ((ImageView) findViewById(R.id.btn_help)).setImageBitmap(this.bitmap);
        androidx.core.app.c_2.a0(findViewById(R.id.btn_help), 0, (int) (ResourceHolder.scaleFactor * 30.0f));
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_webgo.png");
        ((ImageView) findViewById(R.id.btn_information)).setImageBitmap(this.bitmap);
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_twitter.png");
        ((ImageView) findViewById(R.id.btn_twitter)).setImageBitmap(this.bitmap);
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_contact.png");
        ((ImageView) findViewById(R.id.btn_contact)).setImageBitmap(this.bitmap);
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_device_change.png");
        ((ImageView) findViewById(R.id.btn_device_change)).setImageBitmap(this.bitmap);
        androidx.core.app.c_2.b0(findViewById(R.id.btn_ll), (int) (ResourceHolder.scaleFactor * 50.0f), 0, 0, (int) (ResourceHolder.scaleFactor * 20.0f));
        androidx.core.app.c_2.a0(findViewById(R.id.btn_twitter), (int) (ResourceHolder.scaleFactor * 10.0f), 0);
        androidx.core.app.c_2.a0(findViewById(R.id.btn_contact), (int) (ResourceHolder.scaleFactor * 10.0f), 0);
        androidx.core.app.c_2.a0(findViewById(R.id.btn_device_change), (int) (ResourceHolder.scaleFactor * 10.0f), 0);
        androidx.core.app.c_2.b0(findViewById(R.id.appver_tv), 0, 0, (int) (ResourceHolder.scaleFactor * 20.0f), 0);
        ((TextView) findViewById(R.id.appver_tv)).setText("ver3.1.4.0");
        ((TextView) findViewById(R.id.appver_tv)).setTextSize(0, ResourceHolder.scaleFactor * 20.0f);
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_privacyPolicy.png");
        ((ImageView) findViewById(R.id.privacy_policy)).setImageBitmap(this.bitmap);
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TopActivity.this, WebActivity.class);
                String str = ApiUrls.baseUrl;
                // The privacy-policy button opens ApiUrls.termsUrl in WebActivity.
                intent.putExtra("linkUrl", ApiUrls.termsUrl);
                TopActivity.this.startActivity(intent);
            }
        });
        this.bitmap = BitmapUtils.loadBitmap(this, "Top/btn_credit.png");
        ((ImageView) findViewById(R.id.credit)).setImageBitmap(this.bitmap);
        findViewById(R.id.credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TopActivity.this, WebActivity.class);
                String str = ApiUrls.creditUrl;
                intent.putExtra("linkUrl", str);
                TopActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action number picks what runs once the start-up queue is empty, after the
                // login check.
                TopActivity.this.menuAction = 1;
                TopActivity.this.checkLoginThenStart();
            }
        });
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopActivity.this.menuAction = 2;
                TopActivity.this.checkLoginThenStart();
            }
        });
        findViewById(R.id.btn_osozaiya).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopActivity.this.menuAction = 3;
                TopActivity.this.checkLoginThenStart();
            }
        });
        findViewById(R.id.btn_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopActivity.this.menuAction = 4;
                TopActivity.this.checkLoginThenStart();
            }
        });
        findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TopActivity.this.menuAction = 5;
                TopActivity.this.checkLoginThenStart();
            }
        });
        ((ImageView) findViewById(R.id.banner_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TopActivity.this, WebActivity.class);
                // bannerLink starts empty and is not set anywhere in this class.
                intent.putExtra("linkUrl", TopActivity.this.bannerLink);
                TopActivity.this.startActivity(intent);
            }
        });
        Intent launchIntent = getIntent();
        if ("android.intent.action.VIEW".equals(launchIntent.getAction())) {
            Uri data = launchIntent.getData();
            if (data != null) {
                ((TextView) findViewById(R.id.appver_tv)).setText(data.getQueryParameter("novel_id"));
            }
        }
        ((ImageView) findViewById(R.id.btn_twitter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an external profile page through a VIEW intent.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://mobile.twitter.com/example_account"));
                TopActivity topActivity = TopActivity.this;
                topActivity.startActivity(intent);
            }
        });
        ((ImageView) findViewById(R.id.btn_information)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no api_key is stored, the text "(null)" is sent in its place, both in the
                // link and in the hashed input.
                String baseLink = StringUtils.newBuilder("https://app.example/", "?api_key=").append(TopActivity.this.prefs.getString("api_key", "(null)")).toString();
                // The timestamp is in whole seconds.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                String hash = "";
                // MD5 of salt + timestamp + api key, sent along with the link.
                try {
                    byte[] digest = MessageDigest.getInstance("MD5").digest(("YOUR_HASH_SALT" + timestamp + TopActivity.this.prefs.getString("api_key", "(null)")).getBytes("UTF-8"));
                    // BigInteger's hex form drops leading zeros, so a digest whose first byte is
                    // below 0x10 yields fewer than 32 hex digits.
                    hash = new BigInteger(1, digest).toString(16);
                } catch (Exception unused) {
                }
                // If hashing failed, hash stays empty and the link is still opened, with an empty
                // hash parameter.
                String link = StringUtils.newBuilder(baseLink, "&t=").append(timestamp).append("&hash=").append(hash).toString();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                TopActivity topActivity = TopActivity.this;
                topActivity.startActivity(intent);
            }
        });
        ((ImageView) findViewById(R.id.btn_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TopActivity.this, WebActivity.class);
                String str = ApiUrls.inquiryUrl;
                intent.putExtra("linkUrl", str);
                TopActivity.this.startActivity(intent);
            }
        });
        ((ImageView) findViewById(R.id.btn_device_change)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText idText = new EditText(TopActivity.this);
                final EditText passwordText = new EditText(TopActivity.this);
                // The two EditTexts are handed to the dialog, and onConfirm reads the user's input
                // from them.
                new CredentialDialog(TopActivity.this, "IDとパスワードを入力してください。", idText, passwordText, "", "").setCallback(new CredentialDialog.CredentialCallback() {
                    @Override
                    public void onConfirm() {
                        // One fixed ID value shows the treasure map dialog and logs an
                        // unlock_achievement analytics event instead of logging in.
                        if (idText.getText().toString().equals("1632143BC")) {
                            new TreasureMapDialogFragment().show(TopActivity.this.getFragmentManager(), "treasure_map");
                            Bundle params = new Bundle();
                            params.putString("value", "みられた");
                            FirebaseAnalytics.getInstance(TopActivity.this).logEvent("unlock_achievement", params);
                            return;
                        }
                        // Any other input is sent as an ID and password login.
                        TopActivity.this.apiClient.loginUser(idText.getText().toString(), passwordText.getText().toString());
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is the back key. While back handling is disabled, the press is also passed to
        // the news popup if one exists, and super still handles it either way.
        if (i == 4 && !this.keyBackEnabled) {
            NewsPopup newsPopup = this.sideMenu;
            if (newsPopup != null) {
                newsPopup.goBack();
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        long currentTimeMillis = System.currentTimeMillis();
        // AppState.lastTime is static, so the 24-hour throttle on top news applies across activity
        // instances in the same process.
        if (currentTimeMillis - AppState.lastTime > 86400000L) {
            this.apiClient.fetchTopNews(null);
            AppState.lastTime = currentTimeMillis;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Posting keeps the dismissal on the main thread, because callers include runTasks' worker
     * thread and API callbacks.
     */
    static void refreshProgress(TopActivity topActivity) {
        Dialog dialog = topActivity.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            topActivity.uiHandler.post(new TopActivityDismissDialogTask(topActivity));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original exception is thrown
        // unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(x)" so
        // the compiler sees the path end.
        throw (T) thrown;
    }
}
