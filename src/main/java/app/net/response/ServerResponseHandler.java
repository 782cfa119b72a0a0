/*
 * Turns server replies and network failures into on-screen dialogs and shared app state.
 * handleResponse parses a JSON body and picks a reaction by its "code" string: a message dialog, a
 * forced return to TopActivity, a birthday entry form, or a call to onSessionExpired.
 * applyUserInfo copies user_id and point into AppState, posts an event when point changes, and
 * always ends by passing the body to onResponse. onBirthdayEntered and onSessionExpired do nothing
 * here; they are reached only from code 7004's form and code 7001.
 */
package app.net.response;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.util.StringUtils;

import app.dialog.AppDialog;
import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import event.LabelHolder;
import app.popup.BirthdaySettingView;
import app.AppState;

import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.TopActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバレスポンス処理クラス
 *
 */
public class ServerResponseHandler {

    /**
     * Must be assigned, together with downloadList, before the handler below receives a message,
     * since handleMessage reads both.
     */
    public ProgressDialog progressDialog;
    private int downloadedCount = 0;
    private List<Map<String, String>> downloadList;

    public ServerResponseHandler() {
        // download progress updater; the instance is not kept
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Shows download progress as "count/total", e.g. 3 of 10 files gives "3/10", after
                // the fixed warning not to close the app.
                ServerResponseHandler.this.progressDialog.setMessage(StringUtils.newBuilder("素材のDL中です。DL中はアプリを終了させないでください。\n\n")
                        .append(ServerResponseHandler.this.downloadedCount).append("/").append(ServerResponseHandler.this.downloadList.size()).toString());
            }
        };
    }

    /**
     * Picks the message from the active network: none, or present but not connected, gives the
     * poor-signal text; a connected network means the server itself failed, which gives the
     * try-again-later text.
     */
    public void showConnectionError(Activity activity) {

        ConnectivityManager cManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();

        ConfirmDialog errorDialog = new ConfirmDialog(activity, "", false, null);
        if (info == null) {
            ConfirmDialog alertDialog1 = new ConfirmDialog(activity, "", false, null);
            alertDialog1.setMessage("通信に失敗しました。電波状況の良いところでお使いください。");
            alertDialog1.show();
        } else if (info.isConnected()) {
            errorDialog.setMessage("サーバーと通信が出来ませんでした。ご迷惑をおかけし申し訳ありませんが、時間をおいて再度お試しください。");
            errorDialog.show();
        } else {
            errorDialog.setMessage("通信に失敗しました。電波状況の良いところでお使いください。");
            errorDialog.show();
        }
    }

    public void showServerError(Activity activity) {

        ConfirmDialog dialog = new ConfirmDialog(activity, "", false, null);

        dialog.setMessage("サーバーでエラーが発生しました。ご迷惑をおかけし申し訳ありませんが、時間をおいて再度お使いください。");

        dialog.show();

    }

    /**
     * Any JSONException, such as a body that is not JSON or lacks "code" or a needed "msg", is
     * swallowed and no dialog appears.
     */
    public void handleResponse(NovelHomeActivity activity, final String responseBody) {
        final NovelHomeActivity act = activity;
        AppDialog appDialog = new AppDialog(activity);

        try {
            JSONObject json = new JSONObject(responseBody);
            String responseCode = json.getString("code");

            if (responseCode.equals("999")) {
                appDialog.createMessageDialog(13, json.getString("msg"));

            } else if (responseCode.equals("1003")) {
                // The session is cleared before the dialog shows, so it is gone even if the user
                // never dismisses it.
                activity.clearSession();

                final ConfirmDialog dialog = new ConfirmDialog(activity, "", false, json.getString("msg"));
                dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                    }
                });

                // Navigation is tied to dismissal rather than the empty confirm callback, so
                // TopActivity opens however the dialog closes; CLEAR_TOP with NEW_TASK drops the
                // activities above it.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        System.out.println("dismiss");
                        Intent intent = new Intent(act, TopActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        act.startActivity(intent);
                    }
                });
                dialog.show();

            } else if (responseCode.equals("1002")) {
                AlertDialog dialog = new ConfirmDialog(activity, "", false, json.getString("msg"));
                dialog.show();

            } else if (responseCode.equals("7004")) {
                // Code 7004 asks for a birthday; saving closes the form before forwarding month
                // and day, and cancel only closes it.
                final FullScreenDialogFragment modal = new FullScreenDialogFragment();

                BirthdaySettingView birthdaySetting = new BirthdaySettingView(activity);
                birthdaySetting.setListener(new BirthdaySettingView.BirthdayListener() {
                    @Override
                    public void onSave(String month, String day) {
                        modal.dismiss();

                        ServerResponseHandler.this.onBirthdayEntered(month, day);
                    }

                    @Override
                    public void onCancel() {
                        modal.dismiss();
                    }
                });

                modal.setContentView(birthdaySetting);

                modal.show(activity.getSupportFragmentManager(), "birthdayDialog");

            } else if (responseCode.equals("7005")) {
                // Unlike the other codes, this message comes from a string resource, not the
                // server's "msg".
                ConfirmDialog dialog = new ConfirmDialog(activity, "", false, activity.getString(R.string.err_point_purchase_excess));
                dialog.show();

            } else if (responseCode.equals("7001")) {
                onSessionExpired();

            } else {
                ConfirmDialog dialog = new ConfirmDialog(activity, "", false, json.getString("msg"));
                dialog.show();

            }
        } catch (JSONException e) {
        }
    }

    public void applyUserInfo(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);

            if (json.has("user_id")) {
                // The user_id is stored in AppState.currentUrl and also given to Crashlytics as
                // the user id.
                String userId = AppState.currentUrl = json.getString("user_id");
                FirebaseCrashlytics.getInstance().setUserId(userId);

            }
            if (json.has("point")) {
                String point = json.getString("point");
                // The event is posted only when a previous value exists and differs: stored "100"
                // and reply "120" posts "120"; reply "100" or no stored value posts nothing.
                if (AppState.fontSize != null && point != null && !AppState.fontSize.equals(point)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder(point));
                }
                AppState.fontSize = json.getString("point");
            }

        } catch (Exception e) {
        }
        // Runs even when parsing failed above, because every exception is caught and ignored.
        onResponse(responseBody);
    }

    public void onResponse(String responseBody) {
        throw null;
    }

    public void onBirthdayEntered(String month, String day) {
        // NOOP
    }

    public void onSessionExpired() {
        // NOOP
    }
}
