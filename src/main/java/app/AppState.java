/*
 * Holds process-wide values in public static fields that any class reads and writes directly, with
 * no locking. Each field starts as null, false or 0 and stays so until other code assigns it, so
 * readers must allow for the unset value.
 */
package app;

import java.util.List;

import jp.co.draredex.novelchan.data.Effect;

/**
 * The app's global state, kept in static fields for as long as the process lives.
 */
public class AppState {
    /** The app's files folder with a trailing "/" (Context.getFilesDir() + "/"). */
    public static String title;
    /** The user's coin balance, as the server sends it ("point"). */
    public static String fontSize;
    /** The logged-in user's id ("user_id"). */
    public static String currentUrl;
    /** The JSON text of the downloaded-novel list that DlNovelListActivity shows. */
    public static String searchQuery;
    /** Forces the next start to fetch the material status again. */
    public static boolean debugEnabled;
    /** When the last daily check ran, in milliseconds. */
    public static long lastTime;
    /** The saved material orders of the six categories (sort_char ... sort_cv). */
    public static List<Integer> bookmarkIds;
    /**
     * These five lists, like bookmarkIds, are null until assigned; nothing here creates them.
     */
    public static List<Integer> historyIds;
    public static List<Integer> downloadIds;
    public static List<Integer> favoriteIds;
    public static List<Integer> readIds;
    public static List<Integer> selectedIds;
    /** The scene's script rows kept across ScriptListActivity's saved instance state. */
    public static List<Effect> scripts;
}
