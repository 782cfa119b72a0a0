/*
 * Keeps the push notification token in the default shared preferences, tagged with the app's
 * versionCode. getRegistrationId returns the stored token unless it is empty or was saved under a
 * different versionCode; in that case it asks Firebase for the current token. The fetched token is
 * not saved by that method. Callers need storeRegistrationId to record it with the current
 * versionCode before later reads can reuse it.
 */
package jp.co.draredex.novelchan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * プッシュ通知の登録IDを扱うユーティリティ
 *
 */
public class PushRegistration {
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The package looked up is the app's own, and the checked exception is rethrown
            // unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("registration_id", "");

        // A missing key yields Integer.MIN_VALUE, which differs from the current versionCode, so a
        // token that has never been stored is fetched again.
        int storedVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registrationId.isEmpty() || storedVersion != currentVersion) {
            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            // getToken can return null before a token exists; the caller then receives an empty
            // string.
            String token = instanceID.getToken();
            registrationId = token != null ? token : "";
        }
        return registrationId;
    }

    public static void storeRegistrationId(Context context, String id) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", id);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, so a getRegistrationId call made afterwards sees the new
        // token and versionCode.
        editor.commit();
    }
}
