/*
 * Static log helpers that write to android.util.Log at info or error level, under either the
 * caller's tag or the fixed tag.
 */
package util.log;

import android.util.Log;

/**
 * The app's log calls, written to android.util.Log.
 */
public class AppLogger {
    private static final String TAG = "novelchan";

    public static void logInfo(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives null.
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Logs one line, e.g. the URL of each request. */
    public static void logErrorFormatted(String msg) {
        // No formatting is applied: msg is logged as given, at error level, under the fixed tag.
        Log.e(TAG, String.valueOf(msg));
    }
}
