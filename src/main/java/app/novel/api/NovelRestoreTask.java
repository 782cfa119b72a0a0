/*
 * Restores a user's account and novels from a migration response on a worker thread. It prepares
 * the activity, saves the nickname and max user novel id, and rebuilds every novel with its scenes
 * and flags. It then hands the list to ScriptImporter, stores the api key and setup flags, and
 * posts a success dialog. Any exception before the end posts the failure dialog instead, though
 * preferences already committed stay written.
 */
package app.novel.api;

import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import app.novel.db.ScriptImporter;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.exception.SalvageException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.log.AppLogger;

class NovelRestoreTask implements Runnable {
    final NovelRestoreCallback callback;
    final String json;

    NovelRestoreTask(NovelRestoreCallback novelRestoreCallback, String json) {
        this.callback = novelRestoreCallback;
        this.json = json;
    }

    public void run() {
        boolean newMode = false;
        // This summary is used only for Crashlytics when salvage fails; it records the response
        // length and, later, the novel count.
        String result = "レスポンスサイズ：" + this.json.length() + "\n";
        try {

            TopActivity parentActivity = this.callback.activity;
            parentActivity.prepareRestore();
            SharedPreferences s_prefs = parentActivity.getSharedPreferences("userConfig", 0);
            JSONObject responseJson = new JSONObject(this.json);
            // commit() writes synchronously, so these two values persist even if a later step
            // fails.
            s_prefs.edit().putString("nickname", responseJson.getString("name")).commit();
            s_prefs.edit().putInt("smunid", responseJson.getInt("max_user_novel_id")).commit();
            JSONArray novelData = responseJson.getJSONArray("novel_data");
            ArrayList<UserNovel> novelList = new ArrayList<UserNovel>();
            result += "復元作品数：" + novelData.length() + "\n";
            int i = 0;
            while (i < novelData.length()) {
                JSONObject novelJson = novelData.getJSONObject(i);
                JSONArray scenes = novelJson.getJSONArray("scenes");
                JSONArray flagNames = new JSONArray();
                // parameter_mst is optional; without it the novel gets no flags.
                try {
                    flagNames = novelJson.getJSONArray("parameter_mst");
                } catch (JSONException ignore) {
                }
                ArrayList<NovelScene> novelScenes = new ArrayList<NovelScene>();
                for (int i2 = 0; i2 < scenes.length(); i2++) {
                    JSONObject scene = scenes.getJSONObject(i2);
                    // Each scene keeps its script array as JSON text and its position i2 as its
                    // order.
                    novelScenes.add(new NovelScene(novelJson.getInt("user_novel_id"), scene.getInt("scene_id"), scene.getString("scene_title"), scene.getJSONArray("script").toString(), i2));
                }
                ArrayList<Instruction> instList = new ArrayList<Instruction>();
                int i2 = 0;
                while (i2 < flagNames.length()) {
                    JSONObject flag = flagNames.getJSONObject(i2);
                    // The number comes from flag_name after its first five characters, e.g.
                    // "abcde7" gives 7. A shorter or non-numeric name throws and fails the whole
                    // restore.
                    instList.add(new Instruction(flag.getString("name"), Integer.parseInt(flag.getString("flag_name").substring(5))));
                    i2++;
                }
                AppLogger.logError("json", novelJson.toString());
                // novel_id defaults to 0 and tag to null when absent; every other field is
                // required.
                novelList.add(new UserNovel(novelJson.getInt("user_novel_id"), novelJson.has("novel_id") ? novelJson.getInt("novel_id") : 0, novelJson.getString("novel_title"), novelJson.getInt("type"), novelJson.getInt("is_public"), novelJson.getInt("ver"), novelJson.has("tag") ? novelJson.getJSONArray("tag").toString() : null, novelScenes, instList, novelJson.getString("special_thanks")));
                i++;
            }
            try {
                // A SalvageException does not fail the restore. Its message is appended to the
                // summary, and the flow continues to success, only adding Crashlytics logs.
                new ScriptImporter(this.callback.activity).saveNovels(novelList);
            } catch (SalvageException salvageException) {

                result = result + "salvage error：\n" + salvageException.getMessage();
                newMode = true;
            }
            if (newMode) {
                final String apiKey = responseJson.getString("api_key");
                final String message = result;
                this.callback.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        FirebaseCrashlytics.getInstance().log(apiKey);
                        FirebaseCrashlytics.getInstance().log(message);
                    }
                });
            }
            // These are written only after the novels are saved, so a failed restore leaves these
            // keys as they were; ResetUserDataCallback sets the same three flags.
            this.callback.activity.prefs.edit().putString("api_key", responseJson.getString("api_key")).commit();
            this.callback.activity.prefs.edit().putString("registers_user_name", "1").commit();
            this.callback.activity.prefs.edit().putString("is_data_clear", "1").commit();
            this.callback.activity.prefs.edit().putString("is_add_bg", "1").commit();
            this.callback.activity.uiHandler.post(new MigrationSuccessToast(this));
        } catch (Exception e) {

            this.callback.activity.uiHandler.post(new MigrationFailureToast(this));
        }
    }
}
