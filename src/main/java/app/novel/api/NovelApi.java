/*
 * Sends every server request for the novel screens and keeps the locally stored material files in
 * step with the server. Each public request method takes the form parameters from the bound
 * activity's buildRequestParams, adds its own fields and posts them through sendRequest. The reply
 * goes to a ResultCallback, to the activity, to a popup or to a newly started screen. sendRequest
 * is the single gate, and most requests wait there for a billing query that must find no
 * unfinished purchase. The material side (downloadResources or downloadMaterials, then
 * downloadPackAt or downloadMaterialAt, then saveMaterialPacks) builds a work list and fetches the
 * files one at a time, each from the previous success. deletePackFiles undoes this, and these
 * methods share the activity, progressDialog and lastResourceType fields.
 */
package app.novel.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import e.a.a.a.store.model.PurchaseRecord;
import e.a.a.a.store.model.PurchaseStatus;
import e.a.a.a.billing.BillingManager;
import app.task.BitmapLoadTask;
import app.task.DownloadTask;
import app.task.PostRequestTask;
import app.net.response.ServerResponseHandler;
import app.net.ApiUrls;
import app.AppState;
import app.dialog.AppDialog;
import app.dialog.ConfirmDialog;
import app.dialog.CustomProgressDialog;
import app.dialog.FullScreenDialogFragment;
import app.popup.FavoriteUserPopup;
import app.popup.ScriptPublishPopup;
import app.popup.TagSelectPopup;
import app.novel.db.DownloadStore;
import app.novel.db.NovelDao;
import app.novel.db.ScriptImporter;
import common.util.StringUtils;
import util.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.DlNovelListActivity;
import jp.co.draredex.novelchan.activity.NovelDetailActivity;
import jp.co.draredex.novelchan.activity.NovelDetailFromWebActivity;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.NovelListActivity;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.activity.UserNovelListActivity;
import jp.co.draredex.novelchan.activity.WebActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.BillingItem;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.UserNovel;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.room.database.AppDatabase;
import jp.co.draredex.novelchan.util.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is bound to one activity for its whole life. Many methods cast that activity to one
 * concrete screen class, so they must only be called from that screen; from any other screen the
 * cast throws ClassCastException before any request is sent.
 */
public class NovelApi {
    /**
     * Supplies request parameters, private file storage (loadObject, saveObject, getFilesDir,
     * openFileInput), dialogs and navigation to every method, and is the context passed to each
     * task.
     */
    public NovelHomeActivity activity;
    /**
     * Created by downloadResources and downloadMaterials, updated after each finished file and
     * dismissed when a chain ends or fails. Both download chains write this one field, so a second
     * chain started while one runs replaces the reference to the first dialog.
     */
    private ProgressDialog progressDialog;
    CustomProgressDialog helper;
    /**
     * Set by downloadResources to the number of the last non-empty category in the order char 1,
     * bg 2, bgm 3, se 4, as 5, vc 6. It is 0 when useCache is true and -1 when no category had
     * entries. Example: a response with only char and bgm filled gives 3. saveMaterialPacks
     * receives it at the end of the chain, so it must not change while a chain runs.
     */
    public int lastResourceType = -1;

    /**
     * Only stores the activity; dialogs, tasks and handlers are created per call.
     */
    public NovelApi(NovelHomeActivity activity) {
        this.activity = activity;
    }


    /**
     * Base class with empty bodies, so a caller overrides only the hooks it needs. Most plain
     * requests call onResponse. fetchNovelComments and fetchStaffRoll call onResult. The delete
     * methods and uploadMaterialOrder call onComplete, and the download chains call onDone.
     * fetchSearchTags calls onSelect, verifyReceipts calls onFinish on an expired session, and
     * sendRequest calls onFailure when the billing query fails.
     */
    public static class ResultCallback {
        public void onFinish() {

        }

        public void onResponse(String result) {

        }

        public void onResult(String result) {

        }

        public void onSelect(List<Integer> selectedTags) {

        }

        public void onFailure() {

        }


        public void onDone(String s) {

        }

        public void onComplete() {

        }
    }

    /**
     * Last step of a material download. With isNew true the finished dialog is shown, and what
     * happens on dismiss is left to MaterialDeleteDismissListener, which gets hasBgReset, the
     * callback and s. Otherwise, if local files were deleted (hasBgReset), an info dialog is shown
     * and onDone(s) runs when it closes. With neither set, onDone(s) runs at once. It builds
     * dialogs, which is why downloadResources posts its call to the main looper.
     */
    final void showDownloadResult(boolean isNew, boolean hasBgReset, ResultCallback callback, String s) {
        if (isNew) {

            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.app_material_dl_done));
            dialog.setOnDismissListener(new MaterialDeleteDismissListener(this, hasBgReset, callback, s));
            dialog.show();
        } else {
            if (hasBgReset) {
                ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.app_material_delete_after_material_info));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) callback.onDone(s);
                    }
                });
                dialog.show();
            } else {
                if (callback != null) callback.onDone(s);
            }
        }
    }

    /**
     * The one path every request takes. handler receives the server answer. callback is used here
     * only for onFailure when the billing query reports an error, and may be null. A request that
     * is held back by the purchase check is never sent and never retried, so neither handler nor
     * callback hears anything.
     */
    private void sendRequest(NovelHomeActivity activity, String url, Map<String, String> params, ServerResponseHandler handler, final ResultCallback callback) {
        // Every URL is written to the error-level log before any check runs.
        AppLogger.logErrorFormatted(url);

        // The task is built before the purchase check so the billing listener below can execute
        // this same instance later.
        final PostRequestTask task = new PostRequestTask(activity, params);
        task.setHandler(handler);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Matching uses contains, so any URL that holds one of these substrings skips the billing
        // query and runs at once, as does every request while the has_pending_purchase preference
        // is true. The receipt-check and purchase-products endpoints must pass here, or
        // verifyReceipts and requestPurchaseProducts would themselves be blocked by the purchase
        // they are meant to settle.
        if (url.contains("/front") ||
                url.contains("/app/check/receipt") ||
                url.contains("/app/purchase_products") ||
                prefs.getBoolean("has_pending_purchase", false)) {
            task.execute(url);
            return;
        }
        //未処理の購入が残っている場合はリクエストを送らない
        BillingManager.queryProducts(activity, new ArrayList<>(), new BillingManager.PurchasesListener() {
            @Override
            public void onItemsReady(Context context, com.android.billingclient.api.BillingClient billingClient, List<BillingItem> productItems, Map<String, SkuDetails> detailsMap) {
                // The product list passed to queryProducts is empty, and of the results only the
                // context and the billingClient are used.
                List<com.android.billingclient.api.Purchase> inAppPurchases = BillingManager.queryInAppPurchases(context, billingClient);
                AppDatabase database = AppDatabase.getInstance(activity);
                List<PurchaseRecord> purchaseList = database.purchaseDataDao().getAll();
                // A purchase still held by the billing client or any row left in the local
                // purchase table blocks the request. The activity then shows its restore message
                // with both lists, and the task is never executed.
                if (inAppPurchases.size() > 0 || purchaseList.size() > 0) {
                    activity.showRestoreMessage(R.string.page_billing_session_already_owned, inAppPurchases, purchaseList);
                    return;
                }
                // An exception from execute is swallowed, so a task that fails to start also
                // leaves the handler silent.
                try {
                    task.execute(url);
                } catch (Exception ignored) {

                }
            }


            @Override
            public void onError(int error) {
                // A billing connection error skips the request completely and is reported only
                // through onFailure; with a null callback the caller hears nothing.
                if (callback != null) callback.onFailure();

            }
        });
    }


    //コメント削除
    public void deleteComment(String novelId, String commentId, ResultCallback callback) {
        // Sends the novel id and comment id; the raw body goes to onResponse, and any parsing of
        // the result is left to the caller.
        Map<String, String> params = activity.buildRequestParams();
        params.put("novel_id", novelId);
        params.put("comment_id", commentId);
        sendRequest(activity, ApiUrls.deleteCommentUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }


    //小説情報更新すべきかどうかをチェックする
    public void checkNovelUpdate(String novelId) {
        // Requires a NovelDetailActivity. The fresh server info is compared with the copy saved
        // when the novel was downloaded. Without a saved copy, nothing on screen changes.
        final NovelDetailActivity d = (NovelDetailActivity) activity;
        Map<String, String> params = d.buildRequestParams();
        params.put("novel_id", novelId);
        sendRequest(activity, ApiUrls.novelInfoUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                try {
                    DownloadStore dlNovelDaoV1 = new DownloadStore(d);
                    // A null stored copy skips every UI update below.
                    String information = dlNovelDaoV1.getInformation(novelId);
                    if (information != null) {
                        JSONObject oldNovel = new JSONObject(information);
                        JSONObject newNovel = new JSONObject(body);
                        // Versions compare as integers: stored 3 and server 4 set isUpdate to "1".
                        // An equal or lower server version leaves isUpdate as it was and never
                        // resets it to "0".
                        if (newNovel.getInt("ver") > oldNovel.getInt("ver")) {
                            d.isUpdate = "1";
                        }
                        // is_vote is copied only when the server sends it; otherwise the screen
                        // keeps its earlier value.
                        if (newNovel.has("is_vote")) {
                            d.isVote = newNovel.getString("is_vote");
                        }
                        // The views are rebuilt after both flags are set so they show the new
                        // values. The button set then depends on whether the novel is stored
                        // locally.
                        d.setupInfoViews();
                        // hasNovel is given the activity's own novelId parsed with
                        // Integer.parseInt, not the novelId argument. A NumberFormatException is
                        // swallowed by the catch below after setupInfoViews has already run.
                        if (new DownloadStore(d).hasNovel(Integer.parseInt(d.novelId))) {
                            d.showDownloadedButtons();
                        } else {
                            d.showUndownloadedButtons();
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Overridden with an empty body, so a connection failure during this background check
            // shows nothing.
            @Override
            public void showConnectionError(Activity activity) {

            }
        }, null);
    }

    //作品閲覧
    public void openNovel(final NovelInfo novel, final int mode) {
        // Loads the server info for a tapped novel and opens NovelDetailActivity with it. The
        // handler is picked by exact class with getClass() ==, so subclasses of these screens do
        // not match. From any other screen no handler is made and no request is sent.
        final NovelHomeActivity current = activity;
        Map<String, String> params = activity.buildRequestParams();
        params.put("novel_id", novel.novelId);

        ServerResponseHandler handler = null;
        if (activity.getClass() == DlNovelListActivity.class|| activity.getClass() == NovelDetailActivity.class) {
            //ダウンロードしてある小説をタップ
            handler = new ServerResponseHandler() {
                @Override
                public void onResponse(String body) {
                    try {
                        JSONObject newNovel = new JSONObject(body);
                        String s = null;
                        if (newNovel.has("ver")) {
                            s = newNovel.getString("ver");
                        }
                        // The server version is read as text and compared to novel.version as
                        // text, so "10" and "010" count as different. Any difference sets
                        // sortOrder to 1, which becomes the isUpdate extra.
                        if (s != null && !novel.version.equals(s)) {
                            novel.sortOrder = 1;
                        }
                        // is_vote defaults to 0 when absent and travels as a string extra, like
                        // isUpdate.
                        int newVoteState = newNovel.has("is_vote") ? newNovel.getInt("is_vote") : 0;
                        Intent intent = new Intent(current, NovelDetailActivity.class);
                        // The full body goes through a static field instead of the intent, so the
                        // detail screen reads NovelDetailActivity.novelInfoJson. Each later call
                        // overwrites it.
                        NovelDetailActivity.novelInfoJson = body;
                        intent.putExtra("novelId", novel.novelId);
                        intent.putExtra("novelTitle", novel.novelTitle);
                        intent.putExtra("authorName", novel.authorName);
                        intent.putExtra("authorId", novel.authorId);
                        intent.putExtra("sceneCount", novel.sceneCount);
                        intent.putExtra("commentCount", novel.commentCount);
                        intent.putExtra("isUpdate", String.valueOf(novel.sortOrder));
                        intent.putExtra("isVote", String.valueOf(newVoteState));
                        // connection 1 marks the detail screen as opened with fresh server data.
                        // The offline path below passes 0 and no isUpdate or isVote extras.
                        intent.putExtra("connection", 1);
                        current.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void showConnectionError(Activity activity) {
                    // Only mode 0 falls back to opening the detail screen offline from the local
                    // NovelInfo; any other mode shows the handler's default connection error.
                    if (mode == 0) {
                        try {
                            Intent intent = new Intent(activity, NovelDetailActivity.class);
                            intent.putExtra("novelId", novel.novelId);
                            intent.putExtra("novelTitle", novel.novelTitle);
                            intent.putExtra("authorName", novel.authorName);
                            intent.putExtra("authorId", novel.authorId);
                            intent.putExtra("sceneCount", novel.sceneCount);
                            intent.putExtra("commentCount", novel.commentCount);
                            intent.putExtra("connection", 0);
                            activity.startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    } else {
                        super.showConnectionError(activity);
                    }
                }
            };
        } else if (activity.getClass() == NovelListActivity.class) {
            //小説リストをタップ
            handler = new ServerResponseHandler() {
                @Override
                public void onResponse(String body) {
                    try {
                        JSONObject newNovel = new JSONObject(body);
                        String s = null;
                        if (newNovel.has("ver")) {
                            s = newNovel.getString("ver");
                        }
                        // The stored copy is read only when the server sent a version. A novel
                        // with no stored info, null or empty, keeps its current sortOrder.
                        if (s != null) {
                            DownloadStore dlNovelDaoV1 = new DownloadStore(current);
                            String information = dlNovelDaoV1.getInformation(novel.novelId);
                            if (information != null && !information.isEmpty()) {
                                JSONObject oldNovel = null;
                                String oVer = "";
                                // The reads below only check that each field exists; every result
                                // except ver is discarded. A JSONException stops the reads at the
                                // first missing field. oVer therefore stays "" when novel_id,
                                // novel_title, author_name, author_id or ver is missing, and that
                                // marks the novel as updated unless the server version is also
                                // empty.
                                try {
                                    oldNovel = new JSONObject(information);
                                    oldNovel.getString("novel_id");
                                    oldNovel.getString("novel_title");
                                    oldNovel.getString("author_name");
                                    oldNovel.getString("author_id");
                                    oVer = oldNovel.getString("ver");
                                    oldNovel.getString("scene_count");
                                    oldNovel.getJSONArray("tag_list");
                                    oldNovel.getString("dl_count");
                                    oldNovel.getString("rating");
                                    oldNovel.getString("dl_c");
                                    oldNovel.getString("c");
                                    oldNovel.getString("comment_count");
                                    if (oldNovel.has("contest_id")) {
                                        oldNovel.getString("contest_id");
                                    }
                                    if (oldNovel.has("contest_result_id")) {
                                        oldNovel.getString("contest_result_id");
                                    }
                                    if (oldNovel.has("ad_point")) {
                                        oldNovel.getString("ad_point");
                                    }
                                    if (oldNovel.has("ad_rank")) {
                                        oldNovel.getString("ad_rank");
                                    }
                                } catch (JSONException ignored) {
                                }

                                if (!oVer.equals(s)) {
                                    novel.sortOrder = 1;
                                }
                            }
                        }
                        int isVote = newNovel.has("is_vote") ? newNovel.getInt("is_vote") : 0;
                        Intent intent = new Intent(current, NovelDetailActivity.class);
                        NovelDetailActivity.novelInfoJson = body;
                        intent.putExtra("novelId", novel.novelId);
                        intent.putExtra("novelTitle", novel.novelTitle);
                        intent.putExtra("authorName", novel.authorName);
                        intent.putExtra("authorId", novel.authorId);
                        intent.putExtra("sceneCount", novel.sceneCount);
                        intent.putExtra("commentCount", novel.commentCount);
                        intent.putExtra("isUpdate", String.valueOf(novel.sortOrder));
                        intent.putExtra("isVote", String.valueOf(isVote));
                        intent.putExtra("connection", 1);
                        current.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            };
        }
        // A null handler means the activity matched neither class, so nothing is sent. null is
        // passed as the callback, so a billing query error is not reported for this request.
        if (handler != null) {
            sendRequest(current, ApiUrls.novelInfoUrl, params, handler, null);
        }
    }

    //小説一覧読み込み
    public void requestNovelList(final int type, int offset, int limit) {
        // Each page request carries the ids of locally stored novels as the JSON text from
        // getNovelIdsJson, together with type, offset and limit.
        DownloadStore dlNovelDaoV1 = new DownloadStore(activity);
        Map<String, String> params = activity.buildRequestParams();
        String ids = dlNovelDaoV1.getNovelIdsJson();
        params.put("novel_id_list", ids);
        params.put("type", String.valueOf(type));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        sendRequest(activity, ApiUrls.novelListUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                try {
                    // From the download list, the body starts a new NovelListActivity carrying the
                    // raw JSON. On the novel list itself the page is loaded with its third
                    // argument false and the list refreshed. Any other screen ignores the answer.
                    if (activity.getClass() == DlNovelListActivity.class) {
                        Intent intent = new Intent(activity, NovelListActivity.class);
                        intent.putExtra("NovelInfoList", body);
                        activity.startActivity(intent);
                    } else if (activity.getClass() == NovelListActivity.class) {
                        ((NovelListActivity) activity).loadNovelList(body, type, false);
                        ((NovelListActivity) activity).refreshList();
                    }
                } catch (Exception ignored) {

                }
            }
        }, null);
    }

    //小説検索
    public void searchNovels(final int searchType, String tag, final String keyword, int offset, int limit) {
        // Requires a NovelListActivity. searchType 100 sends the tag with search_type "1". Every
        // other value sends the keyword with search_type "2" and ignores tag, so 101 is a keyword
        // search.
        final NovelListActivity novelListActivity = (NovelListActivity) activity;
        Map<String, String> params = activity.buildRequestParams();
        if (searchType == 100) {
            params.put("tag", tag);
            params.put("search_type", "1");
        } else {
            params.put("search_word", keyword);
            params.put("search_type", "2");
        }
        String strOffset = String.valueOf(offset);
        params.put("offset", strOffset);
        params.put("limit", String.valueOf(limit));
        sendRequest(novelListActivity, ApiUrls.searchUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                try {
                    // A further page (offset > 0) is added to the rows already shown.
                    if (offset == 0) novelListActivity.clearNovels();
                    novelListActivity.loadNovelList(body, searchType, false);
                    novelListActivity.refreshList();
                    // Only keyword searches (101) update the search label, using the keyword
                    // captured when the search started.
                    if (searchType == 101) {
                        ((TextView) (novelListActivity.findViewById(R.id.search_target_tv))).setText("検索：" + keyword);
                    }
                } catch (Exception ignored) {
                }
            }
        }, null);
    }

    //小説情報取得
    public void fetchNovelDetail(String novelId, ResultCallback callback) {
        // Plain pass-through: the body reaches onResponse, and the same callback gets onFailure if
        // the billing query fails.
        Map<String, String> params = activity.buildRequestParams();
        params.put("novel_id", novelId);
        sendRequest(activity, ApiUrls.novelDetailUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    //小説評価
    public void rateNovel(String novelId, String fc, final ResultCallback callback) {
        // fc is sent unchanged as the rating value; this method does no range check.
        Map<String, String> params = activity.buildRequestParams();
        params.put("novel_id", novelId);
        params.put("rating", fc);
        sendRequest(activity, ApiUrls.ratingUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    //小説アップロード
    public void uploadNovel(String novel_data, String zipName, String comment, String mail_addr, int publishStatus) {
        // Requires a SceneListActivity. The title is read from novel_data only to hand to
        // NovelPublishCallback together with the zip name, comment and mail address. Invalid JSON
        // or a missing novel_title leaves it null, and the upload still goes out.
        final SceneListActivity sceneListActivity = (SceneListActivity) activity;

        String title = null;
        try {
            JSONObject novel_data_json = new JSONObject(novel_data);
            title = novel_data_json.getString("novel_title");
        } catch (JSONException ignored) {
        }
        String finalTitle = title;
        Map<String, String> params = sceneListActivity.buildRequestParams();
        params.put("novel_data", novel_data);
        params.put("author_comment", comment);
        params.put("mail_addr", mail_addr);
        // publishStatus is sent as its decimal string in publish_type.
        params.put("publish_type", String.valueOf(publishStatus));
        sendRequest(sceneListActivity, ApiUrls.novel, params, new NovelPublishCallback(this,sceneListActivity, zipName, comment, mail_addr, finalTitle), null);
    }


    //購入
    public void requestPurchase(String price, final ResultCallback callback) {
        // Every non-digit is stripped before sending, so "$1.20" is sent as "120" and "1,200" as
        // "1200". onResponse is called without a null check, so callback must not be null.
        Map<String, String> params = activity.buildRequestParams();
        price = price.replaceAll("[^0-9]", "");
        params.put("price", price);
        sendRequest(activity, ApiUrls.purchaseUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                callback.onResponse(body);
            }
        }, callback);
    }

    /**
     * Asks the server for the coin products. The URL is exempt from the billing check in
     * sendRequest, so a connection or server error is the only failure, and it goes to onFailure,
     * which shows the caller's own message. As with fetchAppInfo, a missing birth month (7004)
     * opens the birthday form, and once it is saved the products are asked for again.
     */
    public void requestPurchaseProducts(final ResultCallback callback) {
        Map<String, String> params = activity.buildRequestParams();
        sendRequest(activity, ApiUrls.purchaseProductsUrl, params, new LoginCallback(this, callback, activity) {
            @Override
            public void showConnectionError(Activity activity) {
                if (callback != null) callback.onFailure();
            }

            @Override
            public void showServerError(Activity activity) {
                if (callback != null) callback.onFailure();
            }
        }, callback);
    }

    /**
     * The reply is handled by LoginCallback, which gets this instance, the callback and the
     * activity. The same callback also gets onFailure from a failed billing query.
     */
    public void fetchAppInfo(final ResultCallback callback) {
        final NovelHomeActivity current = activity;
        sendRequest(current, ApiUrls.appInfoUrl, current.buildRequestParams(), new LoginCallback(this,callback,current), callback);
    }

    //ユーザー登録
    public void registerUser(String name) {
        // Requires a TopActivity. api_key is removed so the registration goes out without one. On
        // success the returned api_key and three flags are saved, and then onUserRegistered runs.
        final TopActivity d = (TopActivity) activity;
        Map<String, String> params = d.buildRequestParams();
        if (params.containsKey("api_key")) {
            params.remove("api_key");
        }
        params.put("user_name", name);
        sendRequest(d, ApiUrls.registerUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject newNovel = new JSONObject(body);
                    // Works are imported only when is_salvage is 1 and no api_key is stored yet,
                    // so a device that already holds an api_key never imports the returned works.
                    // A missing is_salvage throws into the outer catch, which skips registration
                    // entirely.
                    if (newNovel.getInt("is_salvage") == 1 && !d.prefs.contains("api_key")) {
                        //データ復旧モードなら作品を復元
                        JSONArray userNovelArray = newNovel.getJSONArray("novel_data");
                        ArrayList<UserNovel> novels = new ArrayList<>();
                        for (int i = 0; i < userNovelArray.length(); i++) {
                            JSONObject userNovelData = userNovelArray.getJSONObject(i);
                            JSONArray sceneArray = userNovelData.getJSONArray("scenes");
                            JSONArray parameterArray = new JSONArray();
                            // parameter_mst is optional; without it the novel is restored with no
                            // instructions.
                            try {
                                parameterArray = userNovelData.getJSONArray("parameter_mst");
                            } catch (JSONException ignored) {
                            }
                            ArrayList<NovelScene> scenes = new ArrayList<>();
                            for (int j = 0; j < sceneArray.length(); j++) {
                                JSONObject sceneData = sceneArray.getJSONObject(j);
                                // Each scene keeps its array position j as its order, and its
                                // script is stored as JSON text.
                                scenes.add(new NovelScene(
                                        (int) userNovelData.getInt("user_novel_id"),
                                        (int) sceneData.getInt("scene_id"),
                                        sceneData.getString("scene_title"),
                                        sceneData.getJSONArray("script").toString(),
                                        j
                                ));
                            }
                            ArrayList<Instruction> instructions = new ArrayList<>();
                            for (int j = 0; j < parameterArray.length(); j++) {
                                JSONObject param = parameterArray.getJSONObject(j);
                                // flag_name is cut after its first five characters and the rest is
                                // parsed as an int. A shorter value or a non-numeric rest throws
                                // into the outer catch, which then skips both the import and the
                                // saving of the api_key.
                                instructions.add(new Instruction(
                                        param.getString("name"),
                                        Integer.parseInt(param.getString("flag_name").substring(5))
                                ));
                            }
                            AppLogger.logError("json", userNovelData.toString());
                            // novel_id and tag are optional: a work without them gets 0 and a null
                            // tag.
                            int novelId = 0;
                            if (userNovelData.has("novel_id"))
                                novelId = userNovelData.getInt("novel_id");
                            String tag = null;
                            if (userNovelData.has("tag"))
                                tag = userNovelData.getJSONArray("tag").toString();
                            UserNovel novel = new UserNovel(
                                    (int) userNovelData.getInt("user_novel_id"),
                                    novelId,
                                    userNovelData.getString("novel_title"),
                                    (int) userNovelData.getInt("type"),
                                    (int) userNovelData.getInt("is_public"),
                                    (int) userNovelData.getInt("ver"),
                                    tag,
                                    scenes,
                                    instructions,
                                    userNovelData.getString("special_thanks")
                            );
                            novels.add(novel);
                        }
                        // A failed import only shows a dialog. Registration still goes on and
                        // stores the api_key below.
                        try {
                            new ScriptImporter(d).saveNovels(novels);
                        } catch (Exception e) {
                            new ConfirmDialog(d,"作品の復元に失敗しました。",false,null).show();
                        }

                    }
                    // Each value is committed synchronously, one after another, before
                    // onUserRegistered runs, so the activity sees all four values.
                    d.prefs.edit().putString("api_key", newNovel.getString("api_key")).commit();
                    d.prefs.edit().putString("registers_user_name", "1").commit();
                    d.prefs.edit().putString("is_data_clear", "1").commit();
                    d.prefs.edit().putString("is_add_bg", "1").commit();
                    d.onUserRegistered();
                } catch (Exception ignored) {
                }
            }
        }, null);
    }

    public void fetchNotice() {
        // Requires a TopActivity. ResetUserDataCallback handles the reply with this instance and
        // the activity.
        TopActivity topActivity = ((TopActivity) activity);
        sendRequest(topActivity, ApiUrls.noticeUrl, topActivity.buildRequestParams(),new ResetUserDataCallback(this, topActivity), null);
    }

    //コメント
    public void postComment(String content, final ResultCallback callback) {
        // Only the detail screen (the novel being viewed) and the scene list (the edited novel's
        // numeric id) send a comment; other screens return without a request. callback is called
        // without a null check and is not passed for billing failures.
        Map<String, String> params = activity.buildRequestParams();
        ServerResponseHandler handler = null;
        if (activity.getClass() == NovelDetailActivity.class) {
            String novelId = ((NovelDetailActivity) activity).novelId;
            params.put("novel_id", novelId);
            params.put("comment", content);
            handler = new ServerResponseHandler() {
                @Override
                public void onResponse(String body) {
                    callback.onResponse(body);
                }
            };
        } else if (activity.getClass() == SceneListActivity.class) {
            String novelId = String.valueOf(((SceneListActivity) activity).editingNovel.novelId);
            params.put("novel_id", novelId);
            params.put("comment", content);
            handler = new ServerResponseHandler() {
                @Override
                public void onResponse(String body) {
                    callback.onResponse(body);
                }
            };
        }
        if (handler != null) {
            sendRequest(activity, ApiUrls.commentUrl, params, handler, null);
        }
    }

    //ユーザーノベル情報
    public void fetchUserNovel(int userNovelId, final ResultCallback callback) {
        // The int id is sent as its decimal string in user_novel_id.
        Map<String, String> params = activity.buildRequestParams();
        String novelId = String.valueOf(userNovelId);
        params.put("user_novel_id", novelId);
        sendRequest(activity, ApiUrls.userNovelUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    public void fetchNovelComments(final ResultCallback callback) {
        // Requires a NovelDetailActivity and uses its novelId. It shares novelExtraInfoUrl with
        // fetchStaffRoll but delivers the body through onResult, and any exception the callback
        // throws is swallowed.
        final NovelDetailActivity d = (NovelDetailActivity) activity;
        Map<String, String> params = d.buildRequestParams();
        String novelId = ((NovelDetailActivity) activity).novelId;
        params.put("novel_id", novelId);
        sendRequest(d, ApiUrls.novelExtraInfoUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                try {
                    if (callback != null) callback.onResult(body);
                } catch (Exception ignored) {
                }
            }
        }, callback);
    }

    /**
     * userId is sent as block_user_id and status unchanged as block_status; the body goes to
     * onResponse.
     */
    public void blockUser(int userId, int status, final ResultCallback callback) {
        final NovelHomeActivity current = activity;
        Map<String, String> params = current.buildRequestParams();
        String block_user_id = String.valueOf(userId);
        params.put("block_user_id", block_user_id);
        params.put("block_status", String.valueOf(status));
        sendRequest(current, ApiUrls.blockUserUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    //作者作品一覧取得
    public void fetchAuthorNovels(String authorId, final String from, final ResultCallback callback) {
        // Each cast yields the same object as activity, so the request always goes out from the
        // bound activity, whatever its class.
        NovelHomeActivity current = activity;
        if(activity.getClass() == NovelDetailActivity.class){
            current = ((NovelDetailActivity) activity);
        }
        else if(activity.getClass() == DlNovelListActivity.class){
            current = ((DlNovelListActivity)activity);
        }
        Map<String, String> params = current.buildRequestParams();
        params.put("author_id", from);
        params.put("type", authorId);
        sendRequest(current, ApiUrls.authorNovelsUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }




    /**
     * Posts data as novel_data, logs the reply at info level and passes the body unparsed to
     * onResponse.
     */
    public void prepareTestPlay(String data, final ResultCallback callback) {
        final NovelHomeActivity current = activity;
        Map<String, String> params = current.buildRequestParams();
        params.put("novel_data", data);
        sendRequest(current, ApiUrls.novelDataUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                AppLogger.logInfo("call_back", body);
                if (callback != null) callback.onResponse(body);
            }
        }, callback);

    }

    /**
     * The reply is logged but not handed over; success is signalled only through onComplete.
     */
    public void deleteUserNovel(int userNovelId, final ResultCallback callback) {
        final NovelHomeActivity current = activity;
        Map<String, String> params = current.buildRequestParams();
        String novelId = String.valueOf(userNovelId);
        params.put("user_novel_id", novelId);
        sendRequest(current, ApiUrls.deleteUserNovelUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                AppLogger.logInfo("call_back", body);
                if (callback != null) callback.onComplete();
            }
        }, callback);

    }

    /**
     * Requires a WebActivity. After the server confirms the deletion, the local copy is cleaned
     * for the chosen material type (1 to 6). Inside volumes of the given kind, the section whose
     * index equals packId is dropped and its files deleted. Files are kept when dlNovelMaterialDao
     * still has a row for that type and code. A type outside 1 to 6 changes nothing but still
     * calls onComplete.
     */
    public void deletePackFiles(final int type, final int kind, final int packId, final ResultCallback callback) {
        final WebActivity d = (WebActivity) activity;
        Map<String, String> params = d.buildRequestParams();
        String pId = String.valueOf(packId);
        params.put("pack_id", pId);
        ServerResponseHandler handler = new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                //ファイル削除
                String basePath = d.getFilesDir().getPath();
                // The six branches differ only in storage key and file naming: 1 c_<code>.png, 2
                // bg_<code>.jpg, 3 <code>.mp3, 4 se_<code>.mp3, 5 as_<code>.mp3, 6 vc_<code>.mp3.
                // A change to one naming rule must be made the same way in buildMaterialParams and
                // downloadResources.
                if (type == 1) {
                    // A null from loadObject is treated as an empty list, so the save below still
                    // runs.
                    List<Volume> volumes = ((List<Volume>) d.loadObject("m_01"));
                    if (volumes == null) volumes = new ArrayList<Volume>();
                    Section sec = null;
                    for (Volume vol : volumes) {
                        if (vol.kind == kind) {
                            for (Section section : vol.sections) {
                                if (section.index == packId) {
                                    for (BgmItem item : section.elements) {
                                        boolean contains = false;
                                        // These rows are written by downloadMaterialAt for
                                        // materials fetched for a novel. While one exists for this
                                        // type and code, the file is left on disk even though its
                                        // pack is removed.
                                        ArrayList<PurchaseStatus> result = (ArrayList) AppDatabase.getInstance(d).dlNovelMaterialDao().getByTypeAndCode(type, item.code);
                                        if (result.size() > 0) contains = true;
                                        if (!contains) {
                                            String fname1 = StringUtils.newBuilder(basePath,  "/c_").append( item.code).toString();
                                            File removeFile = new File(StringUtils.concat(fname1, ".png"));
                                            // The path is checked against the files directory
                                            // after canonicalisation. A code holding ".." or a
                                            // separator that resolves outside that directory is
                                            // not deleted.
                                            if (isWithinDir(d.getFilesDir(), removeFile)) removeFile.delete();
                                        }
                                    }
                                    // sec keeps only the last matching section. It is removed
                                    // after the loop because removing inside the for-each over
                                    // vol.sections would throw ConcurrentModificationException.
                                    sec = section;
                                }
                            }
                            if (sec != null) {
                                vol.sections.remove(sec);
                            }
                        }
                    }
                    // Walks backward so removing an index does not shift the ones still to visit.
                    // Every empty volume is dropped, including volumes of other kinds that were
                    // already empty.
                    for (int i = volumes.size() - 1; i >= 0; i--) {
                        if (volumes.get(i).sections.isEmpty()) volumes.remove(i);
                    }
                    // The pruned list replaces the stored one even when no section matched.
                    d.saveObject(volumes, "m_01");
                } else if (type == 2) {
                    List<Volume> volumes = ((List<Volume>) d.loadObject("m_02"));
                    if (volumes == null) volumes = new ArrayList<Volume>();
                    Section sec = null;
                    for (Volume vol : volumes) {
                        if (vol.kind == kind) {
                            for (Section section : vol.sections) {
                                if (section.index == packId) {
                                    for (BgmItem item : section.elements) {
                                        boolean contains = false;
                                        ArrayList<PurchaseStatus> result = (ArrayList) AppDatabase.getInstance(d).dlNovelMaterialDao().getByTypeAndCode(type, item.code);
                                        if (result.size() > 0) contains = true;
                                        if (!contains) {
                                            String fname1 = StringUtils.newBuilder(basePath,  "/bg_").append( item.code).toString();
                                            File removeFile = new File(StringUtils.concat(fname1, ".jpg"));
                                            if (isWithinDir(d.getFilesDir(), removeFile)) removeFile.delete();
                                        }
                                    }
                                    sec = section;
                                }
                            }
                            if (sec != null) {
                                vol.sections.remove(sec);
                            }
                        }
                    }
                    for (int i = volumes.size() - 1; i >= 0; i--) {
                        if (volumes.get(i).sections.isEmpty()) volumes.remove(i);
                    }
                    d.saveObject(volumes, "m_02");
                } else if (type == 3) {
                    List<Volume> volumes = ((List<Volume>) d.loadObject("m_03"));
                    if (volumes == null) volumes = new ArrayList<Volume>();
                    Section sec = null;
                    for (Volume vol : volumes) {
                        if (vol.kind == kind) {
                            for (Section section : vol.sections) {
                                if (section.index == packId) {
                                    for (BgmItem item : section.elements) {
                                        boolean contains = false;
                                        ArrayList<PurchaseStatus> result = (ArrayList) AppDatabase.getInstance(d).dlNovelMaterialDao().getByTypeAndCode(type, item.code);
                                        if (result.size() > 0) contains = true;
                                        if (!contains) {
                                            StringBuilder fname1 = StringUtils.newBuilder(basePath, "/");
                                            String fname2 = StringUtils.concat(fname1, item.code, ".mp3");
                                            File removeFile = new File(fname2);
                                            if (isWithinDir(d.getFilesDir(), removeFile)) removeFile.delete();
                                        }
                                    }
                                    sec = section;
                                }
                            }
                            if (sec != null) {
                                vol.sections.remove(sec);
                            }
                        }
                    }
                    for (int i = volumes.size() - 1; i >= 0; i--) {
                        if (volumes.get(i).sections.isEmpty()) volumes.remove(i);
                    }
                    d.saveObject(volumes, "m_03");
                } else if (type == 4) {
                    List<Volume> volumes = ((List<Volume>) d.loadObject("m_04"));
                    if (volumes == null) volumes = new ArrayList<Volume>();
                    Section sec = null;
                    for (Volume vol : volumes) {
                        if (vol.kind == kind) {
                            for (Section section : vol.sections) {
                                if (section.index == packId) {
                                    for (BgmItem item : section.elements) {
                                        boolean contains = false;
                                        ArrayList<PurchaseStatus> result = (ArrayList) AppDatabase.getInstance(d).dlNovelMaterialDao().getByTypeAndCode(type, item.code);
                                        if (result.size() > 0) contains = true;
                                        if (!contains) {
                                            StringBuilder fname1 = StringUtils.newBuilder(basePath,  "/se_");
                                            String fname2 = StringUtils.concat(fname1, item.code, ".mp3");
                                            File removeFile = new File(fname2);
                                            if (isWithinDir(d.getFilesDir(), removeFile)) removeFile.delete();
                                        }
                                    }
                                    sec = section;
                                }
                            }
                            if (sec != null) {
                                vol.sections.remove(sec);
                            }
                        }
                    }
                    for (int i = volumes.size() - 1; i >= 0; i--) {
                        if (volumes.get(i).sections.isEmpty()) volumes.remove(i);
                    }
                    d.saveObject(volumes, "m_04");
                } else if (type == 5) {
                    List<Volume> volumes = ((List<Volume>) d.loadObject("m_05"));
                    if (volumes == null) volumes = new ArrayList<Volume>();
                    Section sec = null;
                    for (Volume vol : volumes) {
                        if (vol.kind == kind) {
                            for (Section section : vol.sections) {
                                if (section.index == packId) {
                                    for (BgmItem item : section.elements) {
                                        boolean contains = false;
                                        ArrayList<PurchaseStatus> result = (ArrayList) AppDatabase.getInstance(d).dlNovelMaterialDao().getByTypeAndCode(type, item.code);
                                        if (result.size() > 0)
                                            contains = true;
                                        if (!contains) {
                                            StringBuilder fname1 = StringUtils.newBuilder(basePath,  "/as_");
                                            String fname2 = StringUtils.concat(fname1, item.code, ".mp3");
                                            File removeFile = new File(fname2);
                                            if (isWithinDir(d.getFilesDir(), removeFile)) removeFile.delete();
                                        }
                                    }
                                    sec = section;
                                }
                            }
                            if (sec != null) {
                                vol.sections.remove(sec);
                            }
                        }
                    }
                    for (int i = volumes.size() - 1; i >= 0; i--) {
                        if (volumes.get(i).sections.isEmpty()) volumes.remove(i);
                    }
                    d.saveObject(volumes, "m_05");
                } else if (type == 6) {
                    List<Volume> volumes = ((List<Volume>) d.loadObject("m_06"));
                    if (volumes == null) volumes = new ArrayList<Volume>();
                    Section sec = null;
                    for (Volume vol : volumes) {
                        if (vol.kind == kind) {
                            for (Section section : vol.sections) {
                                if (section.index == packId) {
                                    for (BgmItem item : section.elements) {
                                        boolean contains = false;
                                        ArrayList<PurchaseStatus> result = (ArrayList) AppDatabase.getInstance(d).dlNovelMaterialDao().getByTypeAndCode(type, item.code);
                                        if (result.size() > 0)
                                            contains = true;
                                        if (!contains) {
                                            StringBuilder fname1 = StringUtils.newBuilder(basePath, "/vc_");
                                            String fname2 = StringUtils.concat(fname1, item.code, ".mp3");
                                            File removeFile = new File(fname2);
                                            if (isWithinDir(d.getFilesDir(), removeFile)) removeFile.delete();
                                        }
                                    }
                                    sec = section;
                                }
                            }
                            if (sec != null) {
                                vol.sections.remove(sec);
                            }
                        }
                    }
                    for (int i = volumes.size() - 1; i >= 0; i--) {
                        if (volumes.get(i).sections.isEmpty()) volumes.remove(i);
                    }
                    d.saveObject(volumes, "m_06");
                }
                // Reached for every type, including numbers outside 1 to 6.
                if (callback != null) callback.onComplete();
            }
        };
        // If the billing query fails, callback gets onFailure and the local files stay untouched.
        sendRequest(d, ApiUrls.deletePackUrl, params, handler, callback);
    }

    /**
     * True only when the file's canonical path lies strictly below dir. With dir /data/files, the
     * file /data/files/c_1.png passes, while /data/files itself and /data/filesX/a fail, because
     * the separator is appended before the prefix test. Canonical paths resolve ".." and symbolic
     * links, so /data/files/../x fails. An IOException from either path counts as outside.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            return file.getCanonicalPath().startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns url (the category's base URL plus the file name) and fileName (the name the file is
     * stored under), or null for a type outside 1 to 6. Example: type 2 and code 15 give fileName
     * bg_15.jpg and url bgImageUrl + "bg_15.jpg". BGM (3) is the only type without a prefix.
     */
    public Map<String, String> buildMaterialParams(int type, String material_code){
        Map<String, String> result = new HashMap<String, String>();
        String fname = "";
        if(type == 1){
            //キャラ画像
            fname = StringUtils.concat("c_", material_code , ".png");
            result.put("url", ApiUrls.charImageUrl + fname);
        }
        else if(type == 2){
            //背景画像
            fname = StringUtils.concat("bg_" , material_code, ".jpg");
            result.put("url", ApiUrls.bgImageUrl + fname);
        }
        else if(type == 3){
            //BGM
            fname = StringUtils.concat(material_code , ".mp3");
            result.put("url", ApiUrls.bgmUrl + fname);
        }
        else if(type == 4){
            //SE
            fname = StringUtils.concat("se_", material_code , ".mp3");
            result.put("url", ApiUrls.seUrl + fname);
        }
        else if(type == 5){
            //環境音
            fname = StringUtils.concat("as_", material_code, ".mp3");
            result.put("url", ApiUrls.ambientUrl + fname);
        }
        else if(type == 6){
            //ボイス
            fname = StringUtils.concat("vc_" , material_code , ".mp3");
            result.put("url", ApiUrls.voiceUrl + fname);
        }
        else {
            return null;
        }

        result.put("fileName", fname);
        return result;
    }

    /**
     * Takes a material list answer and parses its resources object twice. The first pass turns
     * each non-empty category into volumes and sets lastResourceType. The second pass sends each
     * material to the download list or to deletion. The fileName-to-pack map is then updated. The
     * call either finishes at once when nothing needs fetching, or shows a progress dialog and
     * starts downloadPackAt at index 0; both paths are posted to the main looper.
     */
    public void downloadResources(String response, boolean useCache, final ResultCallback callback) {
        // Reset first, so a category from an earlier call is never used when this response has
        // none.
        lastResourceType = -1;
        List<Volume> volumes = new ArrayList<Volume>();
        JSONObject resourceJson = null;
        try {
            JSONObject json = new JSONObject(response);
            resourceJson = json.getJSONObject("resources");
            if (resourceJson.has("char")) {
                // getString on an array returns its compact JSON text, so an empty array reads as
                // "[]" and the category is skipped.
                if (!resourceJson.getString("char").equals("[]")) {
                    volumes.addAll(androidx.core.app.c_2.B(resourceJson.getString("char"), 1));
                    lastResourceType = 1;
                }
            }
            if (resourceJson.has("bg")) {
                if (!resourceJson.getString("bg").equals("[]")) {
                    volumes.addAll(androidx.core.app.c_2.B(resourceJson.getString("bg"), 2));
                    lastResourceType = 2;
                }
            }
            if (resourceJson.has("bgm")) {
                if (!resourceJson.getString("bgm").equals("[]")) {
                    volumes.addAll(androidx.core.app.c_2.B(resourceJson.getString("bgm"), 3));
                    lastResourceType = 3;
                }
            }
            if (resourceJson.has("se")) {
                if (!resourceJson.getString("se").equals("[]")) {
                    volumes.addAll(androidx.core.app.c_2.B(resourceJson.getString("se"), 4));
                    lastResourceType = 4;
                }
            }
            if (resourceJson.has("as")) {
                if (!resourceJson.getString("as").equals("[]")) {
                    volumes.addAll(androidx.core.app.c_2.B(resourceJson.getString("as"), 5));
                    lastResourceType = 5;
                }
            }
            if (resourceJson.has("vc")) {
                if (!resourceJson.getString("vc").equals("[]")) {
                    volumes.addAll(androidx.core.app.c_2.B(resourceJson.getString("vc"), 6));
                    lastResourceType = 6;
                }
            }
            // useCache forces 0 whatever was found, which makes saveMaterialPacks rewrite all six
            // stored lists from this response instead of merging one category.
            if (useCache) lastResourceType = 0;
        } catch (JSONException e) {
            e.getStackTrace();
        }
        List<Map<String, String>> materialList = new ArrayList<>();
        boolean hasPackDelete = false;
        // Every category key must be present. getJSONArray throws on a missing key, and the single
        // catch then skips that category and all that follow, keeping the list built so far.
        try {
            //キャラ
            JSONArray charArray = resourceJson.getJSONArray("char");
            for (int i = 0; i < charArray.length(); i++) {
                JSONArray packs = charArray.getJSONObject(i).getJSONArray("pack");
                for (int j = 0; j < packs.length(); j++) {
                    JSONArray materials = packs.getJSONObject(j).getJSONArray("materials");
                    for (int k = 0; k < materials.length(); k++) {
                        JSONObject material = materials.getJSONObject(k);
                        String code = material.getString("material_code");
                        String update = material.getString("update");
                        //パックの削除日を確認
                        boolean direct_dl = BitmapUtils.hasCachedResource(activity, 1, code);
                        boolean del = material.has("delete_date");
                        // A material is queued when it is not cached locally, when the server sets
                        // update to "1", or when useCache is false, and only if it has no
                        // delete_date. Example: a cached file with update "0" is not fetched when
                        // useCache is true, but is fetched again when useCache is false.
                        if ((!direct_dl || update.equals("1") || !useCache) && !del) {
                            Map<String, String> info = buildMaterialParams(1, code);

                            // pack_id and pack_version travel with each file so that, at the end
                            // of the chain, downloadPackAt can report each pack once with its
                            // version.
                            info.put("pack_id", packs.getJSONObject(j).getString("pack_id"));
                            info.put("pack_version", packs.getJSONObject(j).getString("version"));
                            materialList.add(info);
                        }
                        // A delete_date removes the local file. hasPackDelete becomes true only if
                        // a file inside the files directory actually existed, and that later
                        // selects the extra info dialog in showDownloadResult.
                        if (del) {
                            String path = activity.getFilesDir().getPath();
                            String fname1 = path + "/c_" + code;
                            File removeFile = new File(fname1 + ".png");
                            if (isWithinDir(activity.getFilesDir(), removeFile) && removeFile.exists()) {
                                removeFile.delete();
                                hasPackDelete = true;
                            }
                        }
                        AppLogger.logError("c_image", code);

                    }
                }
            }
            //背景
            JSONArray bgArray = resourceJson.getJSONArray("bg");
            for (int i = 0; i < bgArray.length(); i++) {
                JSONArray packs = bgArray.getJSONObject(i).getJSONArray("pack");
                for (int j = 0; j < packs.length(); j++) {
                    JSONArray materials = packs.getJSONObject(j).getJSONArray("materials");
                    for (int k = 0; k < materials.length(); k++) {
                        JSONObject material = materials.getJSONObject(k);
                        String code = material.getString("material_code");
                        String update = material.getString("update");
                        //パックの削除日を確認
                        boolean direct_dl = BitmapUtils.hasCachedResource(activity, 2, code);
                        boolean del = material.has("delete_date");
                        if ((!direct_dl || update.equals("1") || !useCache) && !del) {
                            Map<String, String> info = buildMaterialParams(2, code);

                            info.put("pack_id", packs.getJSONObject(j).getString("pack_id"));
                            info.put("pack_version", packs.getJSONObject(j).getString("version"));
                            materialList.add(info);
                        }
                        if (del) {
                            String path = activity.getFilesDir().getPath();
                            String fname1 = path + "/bg_" + code;
                            File removeFile = new File(fname1 + ".jpg");
                            if (isWithinDir(activity.getFilesDir(), removeFile) && removeFile.exists()) {
                                removeFile.delete();
                                hasPackDelete = true;
                            }
                        }
                        AppLogger.logError("bg_image", code);

                    }
                }
            }
            //BGM
            JSONArray bgmArray = resourceJson.getJSONArray("bgm");
            for (int i = 0; i < bgmArray.length(); i++) {
                JSONArray packs = bgmArray.getJSONObject(i).getJSONArray("pack");
                for (int j = 0; j < packs.length(); j++) {
                    JSONArray materials = packs.getJSONObject(j).getJSONArray("materials");
                    for (int k = 0; k < materials.length(); k++) {
                        JSONObject material = materials.getJSONObject(k);
                        String code = material.getString("material_code");
                        String update = material.getString("update");
                        //パックの削除日を確認
                        boolean direct_dl = BitmapUtils.hasCachedResource(activity, 3, code);
                        boolean del = material.has("delete_date");
                        if ((!direct_dl || update.equals("1") || !useCache) && !del) {
                            Map<String, String> info = buildMaterialParams(3, code);

                            info.put("pack_id", packs.getJSONObject(j).getString("pack_id"));
                            info.put("pack_version", packs.getJSONObject(j).getString("version"));
                            materialList.add(info);
                        }
                        if (del) {
                            String path = activity.getFilesDir().getPath();
                            // BGM files have no prefix, unlike every other category.
                            String fname1 = path + "/" + code;


                            File removeFile = new File(fname1 + ".mp3");
                            if (isWithinDir(activity.getFilesDir(), removeFile) && removeFile.exists()) {
                                removeFile.delete();
                                hasPackDelete = true;
                            }
                        }
                        AppLogger.logError("bgm", code);
                    }
                }

            }
            //se
            JSONArray seArray = resourceJson.getJSONArray("se");
            for (int i = 0; i < seArray.length(); i++) {
                JSONArray packs = seArray.getJSONObject(i).getJSONArray("pack");
                for (int j = 0; j < packs.length(); j++) {
                    JSONArray materials = packs.getJSONObject(j).getJSONArray("materials");
                    for (int k = 0; k < materials.length(); k++) {
                        JSONObject material = materials.getJSONObject(k);
                        String code = material.getString("material_code");
                        String update = material.getString("update");
                        //パックの削除日を確認

                        boolean direct_dl = BitmapUtils.hasCachedResource(activity, 4, code);
                        boolean del = material.has("delete_date");
                        if ((!direct_dl || update.equals("1") || !useCache) && !del) {
                            Map<String, String> info = buildMaterialParams(4, code);

                            info.put("pack_id", packs.getJSONObject(j).getString("pack_id"));
                            info.put("pack_version", packs.getJSONObject(j).getString("version"));
                            materialList.add(info);
                        }
                        if (del) {
                            String path = activity.getFilesDir().getPath();
                            String fname1 = path + "/se_" + code;

                            File removeFile = new File(fname1 + ".mp3");
                            if (isWithinDir(activity.getFilesDir(), removeFile) && removeFile.exists()) {
                                removeFile.delete();
                                hasPackDelete = true;
                            }
                        }
                        AppLogger.logError("se", code);
                    }
                }

            }
            //as
            JSONArray asArray = resourceJson.getJSONArray("as");
            for (int i = 0; i < asArray.length(); i++) {
                JSONArray packs = asArray.getJSONObject(i).getJSONArray("pack");
                for (int j = 0; j < packs.length(); j++) {
                    JSONArray materials = packs.getJSONObject(j).getJSONArray("materials");
                    for (int k = 0; k < materials.length(); k++) {
                        JSONObject material = materials.getJSONObject(k);
                        String code = material.getString("material_code");
                        String update = material.getString("update");
                        //パックの削除日を確認
                        boolean direct_dl = BitmapUtils.hasCachedResource(activity, 5, code);
                        boolean del = material.has("delete_date");
                        if ((!direct_dl || update.equals("1") || !useCache) && !del) {
                            Map<String, String> info = buildMaterialParams(5, code);

                            info.put("pack_id", packs.getJSONObject(j).getString("pack_id"));
                            info.put("pack_version", packs.getJSONObject(j).getString("version"));
                            materialList.add(info);
                        }
                        if (del) {
                            String path = activity.getFilesDir().getPath();
                            String fname1 = path + "/as_" + code;

                            File removeFile = new File(fname1 + ".mp3");
                            if (isWithinDir(activity.getFilesDir(), removeFile) && removeFile.exists()) {
                                removeFile.delete();
                                hasPackDelete = true;
                            }
                        }
                        AppLogger.logError("as", code);
                    }
                }

            }
            //vc
            JSONArray vcArray = resourceJson.getJSONArray("vc");
            for (int i = 0; i < vcArray.length(); i++) {
                JSONArray packs = vcArray.getJSONObject(i).getJSONArray("pack");
                for (int j = 0; j < packs.length(); j++) {
                    JSONArray materials = packs.getJSONObject(j).getJSONArray("materials");
                    for (int k = 0; k < materials.length(); k++) {
                        JSONObject material = materials.getJSONObject(k);
                        String code = material.getString("material_code");
                        String update = material.getString("update");
                        //パックの削除日を確認
                        boolean direct_dl = BitmapUtils.hasCachedResource(activity, 6, code);
                        boolean del = material.has("delete_date");
                        if ((!direct_dl || update.equals("1") || !useCache) && !del) {
                            Map<String, String> info = buildMaterialParams(6, code);

                            info.put("pack_id", packs.getJSONObject(j).getString("pack_id"));
                            info.put("pack_version", packs.getJSONObject(j).getString("version"));
                            materialList.add(info);
                        }
                        if (del) {
                            String path = activity.getFilesDir().getPath();
                            String fname1 = path + "/vc_" + code;

                            File removeFile = new File(fname1 + ".mp3");
                            if (isWithinDir(activity.getFilesDir(), removeFile) && removeFile.exists()) {
                                removeFile.delete();
                                hasPackDelete = true;
                            }
                        }
                        AppLogger.logError("cv", code);
                    }
                }

            }

        } catch (JSONException e) {

        }
        //ファイル名とPackIdの対応
        if (!volumes.isEmpty()) {
            // The map from stored file name to pack index is merged into, not replaced, so entries
            // from earlier responses stay. A name seen again now points at the newest section
            // index.
            Map<String, Integer> ftpmap = (Map<String, Integer>) activity.loadObject("fileNametoPackIdMapList");
            if (ftpmap == null) ftpmap = new HashMap<String, Integer>();
            for (Volume vol : volumes) {
                for (Section section : vol.sections) {
                    for (BgmItem item : section.elements) {
                        // Names are rebuilt with the same prefixes and extensions as
                        // buildMaterialParams; for example revision 4 and code 7 give se_7.mp3.
                        if (vol.revision == 1) {
                            ftpmap.put(StringUtils.concat(StringUtils.newBuilder("c_"), item.code, ".png"), section.index);
                        } else if (vol.revision == 2) {
                            ftpmap.put(StringUtils.concat(StringUtils.newBuilder("bg_"), item.code, ".jpg"), section.index);
                        } else if (vol.revision == 3) {
                            ftpmap.put(StringUtils.concat(new StringBuilder(), item.code, ".mp3"), section.index);
                        } else if (vol.revision == 4) {
                            ftpmap.put(StringUtils.concat(StringUtils.newBuilder("se_"), item.code, ".mp3"), section.index);
                        } else if (vol.revision == 5) {
                            ftpmap.put(StringUtils.concat(StringUtils.newBuilder("as_"), item.code, ".mp3"), section.index);
                        } else if (vol.revision == 6) {
                            ftpmap.put(StringUtils.concat(StringUtils.newBuilder("vc_"), item.code, ".mp3"), section.index);
                        }
                    }
                }
            }
            activity.saveObject(ftpmap, "fileNametoPackIdMapList");
        }
        // With nothing to fetch, the packs are stored right away. Otherwise downloadPackAt stores
        // them only after every file has succeeded. With lastResourceType -1, saveMaterialPacks
        // stores nothing.
        if (materialList.size() == 0) {
            saveMaterialPacks(volumes, lastResourceType);
        }

        // Both outcomes are posted to the main looper because they create dialogs. With nothing to
        // fetch, showDownloadResult gets isNew false, so the caller's onDone runs, after an info
        // dialog if files were deleted.
        if (materialList.size() == 0) {
            final boolean hasBgReset = hasPackDelete;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    showDownloadResult(false, hasBgReset, callback, "");
                }
            };
            mainHandler.post(myRunnable);
        } else {
            final List<Map<String, String>> finalMaterialList = materialList;
            final List<Volume> finalVolumes = volumes;
            final boolean finalHasBgReset = hasPackDelete;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The dialog cannot be cancelled by the user. It closes only at the end of the
                    // chain or in one of the failure listeners of downloadPackAt.
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCancelable(false);
                    // The message shows done and total counts, starting at 0 of the list size.
                    progressDialog.setMessage(activity.getString(R.string.app_material_dl_dialog_message, 0, finalMaterialList.size()));
                    progressDialog.show();
                    // purchase is passed as true, so the chain ends by saving the packs and
                    // reporting them to the server.
                    downloadPackAt(0, finalVolumes, finalMaterialList, true, useCache, finalHasBgReset, callback);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Fetches the files a novel needs. Each entry gives a material type and code, plus an optional
     * version that defaults to 1. The type argument is stored as novel_id and used in the row
     * lookup. An entry is queued when its file is not cached, no row exists, or the stored version
     * differs; for example, row version 2 and entry version 3 cause a download. When nothing is
     * queued, onDone(s) runs at once without a null check.
     */
    public void downloadMaterials(JSONArray materials, final int type, final String s, final ResultCallback callback) {
        List<PurchaseStatus> items = new ArrayList<>();
        // A JSON error in any entry abandons the whole call silently, including entries already
        // checked, and no callback method runs.
        try {
            for (int i = 0; i < materials.length(); i++) {
                JSONObject material = materials.getJSONObject(i);
                int state = material.getInt("type");
                String label = material.getString("material_code");
                int version = 1;
                if (material.has("version"))
                    version = material.getInt("version");
                AppDatabase database = AppDatabase.getInstance(activity);
                PurchaseStatus status = database.dlNovelMaterialDao().getByNovelTypeAndCode(type, state, label);
                boolean direct_dl = BitmapUtils.hasCachedResource(activity, state, label);

                if (!direct_dl || status == null || status.version != version) {
                    PurchaseStatus item = new PurchaseStatus();
                    item.novel_id = type;
                    item.type = state;
                    item.material_code = label;
                    item.version = version;
                    items.add(item);
                }
            }
            if (items.size() == 0) {
                callback.onDone(s);
            } else {
                // The dialog is built directly, without posting to the main looper, so this method
                // must be called on the main thread.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(activity.getString(R.string.app_material_dl_dialog_message, 0, items.size()));
                progressDialog.show();
                downloadMaterialAt(0, items, s, callback);
            }
        } catch (JSONException ignored) {

        }
    }

    public void fetchAppSettings(final ResultCallback callback) {
        final NovelHomeActivity current = activity;
        Map<String, String> params = current.buildRequestParams();
        sendRequest(current, ApiUrls.appSettingsUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                AppLogger.logInfo("call_back", body);
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    /**
     * Downloads materialList[index] and, from the task's onSuccess, calls itself with index + 1,
     * so files are fetched strictly one after another. At the end, purchase true saves and reports
     * the packs, while purchase false goes straight to showDownloadResult. A failure listener
     * closes the dialog and shows a message, and the callback is never called for that chain.
     */
    public void downloadPackAt(final int index, final List<Volume> volumes, final List<Map<String, String>> materialList, final boolean purchase, final boolean useCache, final boolean hasPackDelete, final ResultCallback callback) {
        if (materialList.size() > index) {
            final DownloadTask task = new DownloadTask(activity);
            task.setListener(new DownloadTask.DownloadListener() {
                @Override
                public void onSuccess() {
                    // result is both the next index and the number of files finished; after the
                    // third of ten the message reads 3 of 10.
                    final int result = index + 1;
                    try {
                        // Requests a garbage collection between files; the VM treats it only as a
                        // hint.
                        System.gc();
                        AppLogger.logError("dl", String.valueOf(result));
                        // The message update is posted so it runs on the UI thread whichever
                        // thread calls onSuccess. The next download starts at once without waiting
                        // for that update.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setMessage(activity.getString(R.string.app_material_dl_dialog_message, result, materialList.size()));
                            }
                        };
                        mainHandler.post(myRunnable);
                        downloadPackAt(result, volumes, materialList, true, useCache, hasPackDelete, callback);
                    } catch (Exception e) {
                        // An exception here, including one from starting the next download, is
                        // only logged. The dialog stays open and the callback is never called.
                        AppLogger.logError("errrrrr", "error");
                    }
                }

                @Override
                public void onCapacityLimit() {
                    // Each failure path checks the dialog before dismissing it, since the field
                    // may be null or already closed.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ConfirmDialog(activity, "端末の容量が足りません。").show();

                }

                @Override
                public void onDisconnect() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ConfirmDialog(activity, "接続が切断されました。").show();
                }

                @Override
                public void onFailure() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ConfirmDialog(activity, "素材の利用設定に失敗しました。").show();
                }

                @Override
                public void onConnectionTimeout() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ConfirmDialog(activity, "接続がタイムアウトしました。").show();
                }
            });

            // The task receives the URL and the file name to store under, both built by
            // buildMaterialParams.
            task.execute(materialList.get(index).get("url"), materialList.get(index).get("fileName"));
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (purchase) {
                // Files collapse to one entry per pack_id, and when files of one pack list
                // different versions, the last one wins. Example: three files of pack 5 at version
                // 2 give one entry, pack 5 version 2. The order of packs sent follows HashMap key
                // order, not download order.
                Map<String, String> finishList = new HashMap<>();
                for (Map<String, String> material : materialList) {
                    finishList.put(material.get("pack_id"), material.get("pack_version"));
                }
                // Packs are stored before the server is told, so a failed report still leaves the
                // local lists updated.
                saveMaterialPacks(volumes, lastResourceType);
                JSONArray packs = new JSONArray();
                for (String packId : finishList.keySet()) {
                    try {
                        JSONObject packMap = new JSONObject();
                        packMap.put("pack_id", packId);
                        String versionMap = finishList.get(packId);
                        packMap.put("version", versionMap);
                        packs.put(packMap);
                    } catch (JSONException e) {

                    }
                }
                Map<String, String> params = activity.buildRequestParams();
                String packParams = packs.toString();
                params.put("packs", packParams);

                // ClearDataCallback gets hasPackDelete and the callback and handles the server's
                // reply to the report.
                sendRequest(activity, ApiUrls.packDownloadedUrl, params, new ClearDataCallback(this,hasPackDelete,callback), callback);
            } else {
                showDownloadResult(true, hasPackDelete, callback, "");
            }
        }
    }

    /**
     * Uses the same one-by-one chain as downloadPackAt for a novel's materials, and at the end
     * calls onDone(s) if a callback is set. Only the capacity and generic failures are overridden
     * in this listener.
     */
    public void downloadMaterialAt(final int index, final List<PurchaseStatus> materials, final String s, final ResultCallback callback) {
        if (materials.size() > index) {
            final DownloadTask task = new DownloadTask(activity);
            task.setListener(new DownloadTask.DownloadListener() {
                @Override
                public void onSuccess() {
                    final int result = index + 1;
                    try {
                        System.gc();
                        AppLogger.logError("dl", String.valueOf(result));
                        PurchaseStatus material = materials.get(index);
                        // The row is written only after its file has downloaded, so a failed file
                        // leaves no row and is queued again by the next downloadMaterials call.
                        AppDatabase.getInstance(activity).dlNovelMaterialDao().upsertAll(material);
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setMessage(activity.getString(R.string.app_material_dl_dialog_message, result, materials.size()));
                            }
                        };
                        mainHandler.post(myRunnable);
                        downloadMaterialAt(result, materials, s, callback);
                    } catch (Exception e) {
                        AppLogger.logError("errrrrr", "error");
                    }
                }

                @Override
                public void onCapacityLimit() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ConfirmDialog(activity, "端末の容量が足りません。").show();

                }

                @Override
                public void onFailure() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new ConfirmDialog(activity, "素材の利用設定に失敗しました。").show();
                }
            });

            PurchaseStatus material = materials.get(index);
            Map<String, String> params = buildMaterialParams(material.type, material.material_code);
            task.execute(params.get("url"), params.get("fileName"));
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (callback != null) {
                callback.onDone(s);
            }
        }
    }

    /**
     * Type 0 rewrites all six stored lists (m_01 to m_06) from volumes split by revision, so a
     * category absent from volumes is stored empty. Types 1 to 6 merge only volumes.get(0) into
     * that category's list, and any other type saves nothing.
     */
    public void saveMaterialPacks(List<Volume> volumes, int type) {
        NovelHomeActivity current = activity;
        if (type == 0) {
            List<Volume> charList = new ArrayList<>();
            List<Volume> bgList = new ArrayList<>();
            List<Volume> bgmList = new ArrayList<>();
            List<Volume> seList = new ArrayList<>();
            List<Volume> asList = new ArrayList<>();
            List<Volume> vcList = new ArrayList<>();

            // A volume whose revision is outside 1 to 6 is dropped from every list.
            for (Volume vol : volumes) {
                if (vol.revision == 1) {
                    charList.add(vol);
                } else if (vol.revision == 2) {
                    bgList.add(vol);
                } else if (vol.revision == 3) {
                    bgmList.add(vol);
                } else if (vol.revision == 4) {
                    seList.add(vol);
                } else if (vol.revision == 5) {
                    asList.add(vol);
                } else if (vol.revision == 6) {
                    vcList.add(vol);
                }
            }
            current.saveObject(charList, "m_01");
            current.saveObject(bgList, "m_02");
            current.saveObject(bgmList, "m_03");
            current.saveObject(seList, "m_04");
            current.saveObject(asList, "m_05");
            current.saveObject(vcList, "m_06");
        } else {
            List<Volume> current_volumes = null;
            if (type == 1) {
                current_volumes = (List<Volume>) current.loadObject("m_01");
                if (current_volumes == null) {
                    current_volumes = new ArrayList<Volume>();
                }
            } else if (type == 2) {
                current_volumes = (List<Volume>) current.loadObject("m_02");
                if (current_volumes == null) {
                    current_volumes = new ArrayList<Volume>();
                }
            } else if (type == 3) {
                current_volumes = (List<Volume>) current.loadObject("m_03");
                if (current_volumes == null) {
                    current_volumes = new ArrayList<Volume>();
                }
            } else if (type == 4) {
                current_volumes = (List<Volume>) current.loadObject("m_04");
                if (current_volumes == null) {
                    current_volumes = new ArrayList<Volume>();
                }
            } else if (type == 5) {
                current_volumes = (List<Volume>) current.loadObject("m_05");
                if (current_volumes == null) {
                    current_volumes = new ArrayList<Volume>();
                }
            } else if (type == 6) {
                current_volumes = (List<Volume>) current.loadObject("m_06");
                if (current_volumes == null) {
                    current_volumes = new ArrayList<Volume>();
                }
            }
            // When the stored list is missing or empty, the merge is skipped and volumes is stored
            // as passed.
            if (current_volumes != null && !current_volumes.isEmpty()) {
                boolean hasTarget = false;
                for (int i = 0; i < current_volumes.size(); i++) {
                    // Volumes match by kind. If no section of the stored volume shares an index
                    // with the new volume's sections, the new volume's first section is inserted
                    // at the front; a shared index means the pack is already present and nothing
                    // is added. Example: stored kind 3 with sections 10 and 11 plus a new kind 3
                    // with section 12 gives 12, 10, 11.
                    if (current_volumes.get(i).kind == volumes.get(0).kind) {
                        boolean hasOldSection = false;
                        for (Section section : current_volumes.get(i).sections) {
                            for (Section newSection : volumes.get(0).sections) {
                                if (section.index == newSection.index) {
                                    hasOldSection = true;
                                }
                            }
                        }
                        if (!hasOldSection) {
                            current_volumes.get(i).sections.add(0, volumes.get(0).sections.get(0));
                        }
                        hasTarget = true;
                    }
                }
                // When no stored volume has that kind, the whole new volume is inserted at the
                // front of the list.
                if (!hasTarget) {
                    current_volumes.add(0, volumes.get(0));
                }
                volumes = current_volumes;
            }
            if (type == 1) {
                current.saveObject(volumes, "m_01");
            } else if (type == 2) {
                current.saveObject(volumes, "m_02");
            } else if (type == 3) {
                current.saveObject(volumes, "m_03");
            } else if (type == 4) {
                current.saveObject(volumes, "m_04");
            } else if (type == 5) {
                current.saveObject(volumes, "m_05");
            } else if (type == 6) {
                current.saveObject(volumes, "m_06");
            }

        }
    }


    /**
     * Sends id as content_id and passes the raw body on.
     */
    public void fetchContent(String id, final ResultCallback callback) {
        Map<String, String> params = activity.buildRequestParams();
        params.put("content_id", id);
        sendRequest(activity, ApiUrls.contentUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    /**
     * y and m are sent unchanged. onResponse is called without a null check, so callback must not
     * be null.
     */
    public void fetchMonthlyRanking(String y, String m, ResultCallback callback) {
        Map<String, String> params = activity.buildRequestParams();
        params.put("y", y);
        params.put("m", m);
        sendRequest(activity, ApiUrls.monthlyRankingUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                callback.onResponse(body);
            }
        }, callback);
    }

    /**
     * Sends novel_data plus a material_order object holding the four saved sort lists (char, bg,
     * bgm, se), read from private files with Java serialization.
     */
    public void uploadMaterialOrder(String data, final ResultCallback callback) {
        final NovelHomeActivity current = activity;
        Map<String, String> params = current.buildRequestParams();
        params.put("novel_data", data);

        JSONArray charArray = new JSONArray();
        JSONArray bgArray = new JSONArray();
        JSONArray bgmArray = new JSONArray();
        JSONArray seArray = new JSONArray();

        // A missing or unreadable file leaves that category as an empty array instead of stopping
        // the request.
        try {
            ObjectInputStream scsIn2 = new ObjectInputStream(activity.openFileInput("sort_char"));
            List kList2 = (List) scsIn2.readObject();
            charArray = new JSONArray(kList2);
        } catch (Exception e) {

        }
        try {
            ObjectInputStream scsIn2 = new ObjectInputStream(activity.openFileInput("sort_bg"));
            List kList2 = (List) scsIn2.readObject();
            bgArray = new JSONArray(kList2);
        } catch (Exception e) {

        }
        try {
            ObjectInputStream scsIn2 = new ObjectInputStream(activity.openFileInput("sort_bgm"));
            List kList2 = (List) scsIn2.readObject();
            bgmArray = new JSONArray(kList2);
        } catch (Exception e) {

        }
        try {
            ObjectInputStream scsIn2 = new ObjectInputStream(activity.openFileInput("sort_se"));
            List kList2 = (List) scsIn2.readObject();
            seArray = new JSONArray(kList2);
        } catch (Exception e) {

        }
        JSONObject materials = new JSONObject();
        try {
            materials.put("char", charArray);
            materials.put("bg", bgArray);
            materials.put("bgm", bgmArray);
            materials.put("se", seArray);
        } catch (Exception e) {

        }
        params.put("material_order", materials.toString());
        sendRequest(current, ApiUrls.materialOrderUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onComplete();
            }
        }, callback);
    }

    /**
     * Requires a WebActivity. The pack id is sent as a decimal string, and PlainCallback handles
     * the reply.
     */
    public void fetchPackInfo(int packId, final ResultCallback callback){
        final WebActivity current = (WebActivity)activity;
        Map<String, String> params = current.buildRequestParams();
        params.put("pack_id", String.valueOf(packId));
        sendRequest(current, ApiUrls.packInfoUrl ,params,new PlainCallback(this,callback), callback);
    }

    /**
     * Builds one JSON entry per stored purchase: the receipt as Base64 of its bytes in the
     * platform default charset, plus the signature, the product id and the price stripped to
     * digits. type is fixed to "1" and isRestore is passed through as restore. An empty list sends
     * "[]".
     */
    public void verifyReceipts(List<PurchaseRecord> purchaseList, String isRestore, final ResultCallback callback) {
        Map<String, String> params = null;
        JSONArray receiptData = null;
        try {
            receiptData = new JSONArray();
            for (PurchaseRecord purchase : purchaseList) {
                JSONObject object = new JSONObject();
                // Base64.DEFAULT wraps its output at 76 characters and ends it with a newline, so
                // long receipts are sent in that wrapped form.
                object.put("receipt", Base64.encodeToString(purchase.receipt.getBytes(), Base64.DEFAULT));
                object.put("signature", purchase.signature);
                object.put("product_id", purchase.product_id);
                object.put("price", purchase.price.replaceAll("[^0-9]", ""));
                receiptData.put(object);
            }
            params = activity.buildRequestParams();

            String json = receiptData.toString();
            params.put("receipt_check", json);
            params.put("type", "1");
            params.put("restore", isRestore);

            sendRequest(activity, ApiUrls.receiptCheckUrl, params, new ServerResponseHandler() {
                @Override
                public void onResponse(String body) {
                    if (callback != null) callback.onResponse(body);
                }

                // An expired session ends in onFinish instead of the handler's default behaviour,
                // leaving the next step to the caller.
                @Override
                public void onSessionExpired() {
                    if (callback != null) callback.onFinish();
                }
            }, callback);
        } catch (Exception e) {
            // Any exception while building the request, for example a null receipt or price, shows
            // an unknown-error dialog, and nothing reaches the callback.
            new ConfirmDialog(activity, "", false, activity.getString(R.string.error_unknown)).show();
        }


    }

    /**
     * Uses the same endpoint and parameters as fetchNovelComments. The staff value is saved under
     * staff_roll before onResult; if parsing fails nothing is saved, but onResult still runs.
     */
    public void fetchStaffRoll(final ResultCallback callback){
        final NovelDetailActivity d = (NovelDetailActivity)activity;
        Map<String, String> params = d.buildRequestParams();
        String novelId = ((NovelDetailActivity) activity).novelId;
        params.put("novel_id", novelId);
        sendRequest(d, ApiUrls.novelExtraInfoUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject newNovel = new JSONObject(body);
                    d.saveObject(newNovel.get("staff"),"staff_roll");

                } catch (Exception ignored) {
                }
                if (callback != null) callback.onResult(body);
            }
        }, callback);
    }

    /**
     * The id is sent as user_novel_id, and the body goes to onResponse.
     */
    public void fetchUserNovelDetail(String novelId, final ResultCallback callback){
        Map<String, String> params = activity.buildRequestParams();
        params.put("user_novel_id", novelId);
        sendRequest(activity, ApiUrls.userNovelDetailUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    /**
     * Requires a NovelDetailActivity. The screen's authorId is sent, and the raw body goes to
     * showUserProfile. There is no callback, so a billing query error is not reported.
     */
    public void fetchAuthorInfo() {
        final NovelDetailActivity d = (NovelDetailActivity)activity;
        Map<String, String> params = d.buildRequestParams();
        String authorId = ((NovelDetailActivity) activity).authorId;
        params.put("author_id", authorId);
        sendRequest(d, ApiUrls.authorInfoUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                d.showUserProfile(body);
            }
        }, null);
    }

    /**
     * type is sent as given, and the raw body goes to onResponse.
     */
    public void fetchNovelsByType(String type, final ResultCallback callback) {
        Map<String, String> params = activity.buildRequestParams();
        params.put("type", type);
        sendRequest(activity, ApiUrls.novelsByTypeUrl, params, new  ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    public void fetchRanking(final ResultCallback callback) {

        Map<String, String> params = activity.buildRequestParams();
        sendRequest(activity, ApiUrls.rankingUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    /**
     * connectType records the calling screen: 0 for the top screen, 1 for detail, -1 for any
     * other; only the top screen navigates. With init false, mismatched local records are removed
     * first and the remaining ids are sent as novel_id_list. With init true no ids are sent.
     */
    public void fetchDlNovelList(final boolean init, final ResultCallback callback) {

        final int connectType;
        if (activity.getClass() == TopActivity.class) {
            connectType = 0;
        } else if(activity.getClass() == NovelDetailActivity.class){
            connectType = 1;
        }
        else {
            connectType = -1;
        }
        final NovelHomeActivity current = activity;
        Map<String, String> params = current.buildRequestParams();
        if (!init) {
            DownloadStore dlNovelDaoV1 = new DownloadStore(activity);
            try {
                dlNovelDaoV1.removeMismatched();
            } catch (Exception ignored) {
            }
            String novelIds = dlNovelDaoV1.getNovelIdsJson();
            params.put("novel_id_list", novelIds);
        }
        sendRequest(current, ApiUrls.dlNovelListUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                JSONObject info = null;
                JSONObject dlList = null;
                AppLogger.logError("res", body);
                try {
                    JSONObject json = new JSONObject(body);
                    dlList = json.getJSONObject("novel_list");
                    info = json.getJSONObject("info");
                } catch (Exception ignored) {
                }
                // The download list opens only when both novel_list and info parsed, and the list
                // is passed through the static AppState.searchQuery instead of the intent.
                // onResponse reaches the callback whether or not parsing worked.
                if (!init && connectType == 0 && dlList != null && info != null) {
                    Intent intent = new Intent(current, DlNovelListActivity.class);
                    AppState.searchQuery = dlList.toString();
                    intent.putExtra("message", info.toString());
                    intent.putExtra("connection", 1);
                    intent.putExtra("error_code", ((TopActivity) current).errorMessage);
                    current.startActivity(intent);
                }
                if (callback != null) callback.onResponse(body);
            }

            @Override
            public void showConnectionError(Activity activity) {
                // Offline, the top screen still opens the download list with connection 0 and an
                // empty message, and the callback then gets onFailure.
                if (connectType == 0) {
                    Intent intent = new Intent(activity, DlNovelListActivity.class);
                    intent.putExtra("message", "");
                    intent.putExtra("connection", 0);
                    intent.putExtra("error_code", ((TopActivity) activity).errorMessage);
                    activity.startActivity(intent);
                }
                if (callback != null) callback.onFailure();
            }
        }, callback);
    }

    /**
     * Requires a DlNovelListActivity. The popup is built from the parsed body, which is null when
     * the body is not JSON, and the reference is not kept.
     */
    public void showMenu() {
        final DlNovelListActivity d = (DlNovelListActivity) activity;
        sendRequest(d, ApiUrls.dlNovelInfoUrl, d.buildRequestParams(), new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                JSONObject body_json = null;
                try {
                    body_json = new JSONObject(body);
                } catch (JSONException ignored) {

                }
                FavoriteUserPopup popup = new FavoriteUserPopup(d, body_json);
            }
        }, null);
    }

    //最新情報取得
    public void fetchTopNews(final ResultCallback callback) {
        // Requires a TopActivity. From sp_info it stores id, link_url and show_type on the
        // activity and puts the banner image URL built from the id into pendingMessage. The popup
        // version is saved as already read before onNewsLoaded runs.
        final TopActivity d = (TopActivity) activity;
        sendRequest(d,
                ApiUrls.topNewsUrl,
                d.buildRequestParams(),new ServerResponseHandler(){
            @Override
            public void onResponse(String body) {

                try {
                    JSONObject body_json = new JSONObject(body).getJSONObject("sp_info");
                    d.pendingUrl = body_json.getString("id");
                    d.bannerLink = body_json.getString("link_url");
                    d.pendingTitle = body_json.getString("show_type");

                    d.pendingMessage = ApiUrls.bannerImageUrl + d.pendingUrl + ".png";

                    String ver = new JSONObject(body).getJSONObject("popup_info").getString("pi_version");

                    AppLogger.logError("latestnews", String.valueOf(ver));
                    AppLogger.logError("latestnews", d.prefs.getString("already_read_news_ver", "0"));
                    d.prefs.edit().putString("already_read_news_ver",String.valueOf(ver)).commit();
                    d.onNewsLoaded();

                } catch (JSONException ignore) {

                }
                // This runs even when parsing failed, using whatever pendingTitle held before.
                // show_type "1" loads the banner image, and BannerImageCallback handles the loaded
                // bitmap.
                if(d.pendingTitle.equals("1")){
                    BitmapLoadTask task = new BitmapLoadTask(d);
                    task.setCallback(new BannerImageCallback(NovelApi.this,d));
                    task.execute(d.pendingMessage);
                }
            }

            // Connection errors are silent for this fetch.
            @Override
            public void showConnectionError(Activity activity) {
            }
        },null);
    }
    /**
     * state is handed to ModeCallback together with the callback and is not sent to the server.
     */
    public void fetchMaterialStatus(int state, final ResultCallback callback){
        final NovelHomeActivity current = activity;
        sendRequest(current, ApiUrls.materialStatusUrl, current.buildRequestParams(), new ModeCallback(this,state,callback), callback);

    }

    /**
     * Requires a NovelDetailFromWebActivity and replaces it with NovelDetailActivity. The extras
     * come from the server info, commentCount is the length of comment_list, and isUpdate is set
     * only when a stored copy has a lower ver. A JSON error still starts the detail screen with
     * the extras added so far, then finishes this one.
     */
    public void fetchNovelFromWeb(){
        final NovelDetailFromWebActivity d = ((NovelDetailFromWebActivity) activity);
        Map<String, String> params = d.buildRequestParams();
        params.put("novel_id", d.novelId);
        sendRequest(d, ApiUrls.webNovelUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                Intent intent = new Intent(d, NovelDetailActivity.class);
                try {
                    AppLogger.logError("web", "controller");
                    JSONObject newNovel = new JSONObject(body);

                    NovelDetailActivity.novelInfoJson = body;
                    intent.putExtra("novelTitle", newNovel.getString("novel_title"));
                    intent.putExtra("authorName", newNovel.getString("author_name"));
                    intent.putExtra("authorId", newNovel.getString("author_id"));
                    intent.putExtra("sceneCount", newNovel.getString("scene_count"));
                    String commentCount = String.valueOf(newNovel.getJSONArray("comment_list").length());
                    intent.putExtra("commentCount", commentCount);
                    intent.putExtra("novelId", d.novelId);
                    intent.putExtra("connection", 1);
                    DownloadStore dlNovelDaoV1 = new DownloadStore(d);
                    String information = dlNovelDaoV1.getInformation(d.novelId);
                    if (information != null) {
                        JSONObject oldNovel = new JSONObject(information);
                        if (newNovel.getInt("ver") > oldNovel.getInt("ver"))
                            intent.putExtra("isUpdate", "1");

                    }
                } catch (JSONException ignored) {

                }
                d.startActivity(intent);
                d.finish();
            }
            // handleResponse is overridden to pass 12 and the server's msg text to
            // createMessageDialog. A body without msg shows nothing.
            @Override
            public void handleResponse(NovelHomeActivity activity, String body) {
                AppDialog dialog = new AppDialog(activity);
                try {
                    AppLogger.logError("log", body);
                    JSONObject body_json = new JSONObject(body);
                    dialog.createMessageDialog(12, body_json.getString("msg"));
                } catch (JSONException ignored) {

                }
            }
        }, null);
    }

    /**
     * Requires a SceneListActivity. The tag list from searchTagsUrl goes to ScriptPublishPopup
     * with both counts, and no parameters beyond the defaults are sent.
     */
    public void fetchScenes(final int searchType,final int searchCount) {
        final SceneListActivity d = (SceneListActivity) activity;
        sendRequest(d,
                ApiUrls.searchTagsUrl,
                d.buildRequestParams(), new ServerResponseHandler() {
                    @Override
                    public void onResponse(String body) {
                ScriptPublishPopup popup = new ScriptPublishPopup(d, body, searchType,searchCount);
            }
        }, null);
    }


    /**
     * On the scene list, the tags open ScriptPublishPopup with count 0. On the novel list they
     * open TagSelectPopup in a full-screen dialog seeded with selectedTags. Other screens send
     * nothing.
     */
    public void fetchSearchTags(final int searchType, final List<Integer> selectedTags, final ResultCallback callback) {

        Map<String, String> params = activity.buildRequestParams();
        ServerResponseHandler handler = null;
        if (activity.getClass() == SceneListActivity.class) {
            handler = new ServerResponseHandler() {
                @Override
                public void onResponse(String body) {
                    ScriptPublishPopup popup = new ScriptPublishPopup(activity, body, searchType,0);
                }
            };
        } else if(activity.getClass() == NovelListActivity.class){
            handler = (new ServerResponseHandler() {
                @Override
                public void onResponse(String body) {
                    final FullScreenDialogFragment fragment = new FullScreenDialogFragment();
                    TagSelectPopup popup = new TagSelectPopup(activity, body,selectedTags ,new TagSelectPopup.TagSelectListener() {
                        @Override
                        public void onTagsSelected(List<Integer> selectedTags) {
                            // Confirming closes the dialog and passes the new selection to
                            // onSelect. Closing only dismisses, so the caller's selection stays
                            // unchanged.
                            fragment.dismiss();
                            if(callback != null) callback.onSelect(selectedTags);
                        }

                        @Override
                        public void onClose() {
                            fragment.dismiss();
                        }
                    });
                    fragment.setContentView(popup);
                    fragment.show(activity.getSupportFragmentManager(), "PageSelectSearchTag");
                }
            });
        }
        if (handler != null) sendRequest(activity,ApiUrls.searchTagsUrl,params,handler, callback);
    }
    /**
     * Takes the activity as an argument instead of using the bound one, and calls authorInfoUrl,
     * the same endpoint as fetchAuthorInfo, returning the raw body.
     */
    public void fetchAuthorNovelsById(NovelHomeActivity context, int authorId, final ResultCallback callback) {
        Map<String, String> params = context.buildRequestParams();
        params.put("author_id", String.valueOf(authorId));
        sendRequest(context, ApiUrls.authorInfoUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }
    /**
     * Requires a TopActivity. users_novel is parsed into UserNovel objects and synced to the local
     * store. UserNovelListActivity then opens with the info message and a map from novelId to
     * compositeKey that holds only works whose key is not null.
     */
    public void fetchUserNovels(final ResultCallback callback) {
        final TopActivity d = (TopActivity)activity;
        sendRequest(d, ApiUrls.userNovelsUrl, d.buildRequestParams(),new ServerResponseHandler(){

            @Override
            public void onResponse(String body) {
                try {
                    JSONArray userNovelList = new JSONObject(body).getJSONArray("users_novel");

                    JSONObject info = new JSONObject(body).getJSONObject("info");
                    ArrayList<UserNovel> novels = new ArrayList<>();
                    HashMap<Integer,String> data = new HashMap<Integer, String>();
                    for (int j = 0; j < userNovelList.length(); j++) {
                        UserNovel novel = new UserNovel(userNovelList.getJSONObject(j));
                        novels.add(novel);
                        String key = novel.compositeKey();
                        if(key != null)data.put(novel.novelId,key);
                    }
                    NovelDao dao = new NovelDao(d);
                    dao.syncNovelList(novels);
                    Intent intent = new Intent(d, UserNovelListActivity.class);
                    intent.putExtra("message", info.toString());
                    intent.putExtra("contest_award_map", data);
                    intent.putExtra("error_code", d.errorMessage);
                    d.startActivity(intent);
                    if (callback != null) callback.onResponse(body);
                }
                catch (Exception e){
                    // Any parse or sync failure reports onFailure and opens no screen.
                    if (callback != null) callback.onFailure();
                }
            }

            @Override
            public void showConnectionError(Activity b) {
                // Offline, a notice dialog is shown. The list screen opens only after it is
                // dismissed, with a fixed greeting in place of the server message.
                AlertDialog dialog = new ConfirmDialog(b,"",false, null);
                dialog.setMessage("公開ノベル情報の取得に失敗しました。");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(b, UserNovelListActivity.class);
                        intent.putExtra("message", "今日もはりきっていきましょー！");
                        intent.putExtra("error_code", d.errorMessage);
                        b.startActivity(intent);
                    }
                });
                dialog.show();
                if (callback != null) callback.onFailure();
            }
        },callback);
    }

    /**
     * Requires a TopActivity. The stored api_key is removed, the user code and password are sent,
     * and NovelRestoreCallback handles the reply. With a null callback, a billing query error is
     * not reported.
     */
    public void loginUser(String user_code,String password){
        final TopActivity topActivity = (TopActivity)activity;
        Map<String, String> params = topActivity.buildRequestParams();
        params.put("user_code", user_code);
        params.put("pass", password);
        if (params.containsKey("api_key")) {
            params.remove("api_key");
        }
        NovelRestoreCallback callback = new NovelRestoreCallback(this, topActivity);
        sendRequest(topActivity, ApiUrls.loginUrl, params, callback, null);

    }

    /**
     * materials is sent as a JSON array with one object per map, and lastPack is sent unchanged as
     * up_finish_flg.
     */
    public void uploadPack(String packId, String name, List<Map<String, String>> materials, String lastPack, final  ResultCallback callback) {
        Map<String, String> params = activity.buildRequestParams();
        params.put("pack_id", packId);
        params.put("name", name);
        params.put("materials", new JSONArray(materials).toString());
        params.put("up_finish_flg", lastPack);
        sendRequest(activity, ApiUrls.uploadPackUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }

    /**
     * The novel id and ad point are sent unchanged, and the body goes to onResponse.
     */
    public void updateAdPoint(String novelId, String adPoint, ResultCallback callback) {
        Map<String, String> params = activity.buildRequestParams();
        params.put("novel_id", novelId);
        params.put("ad_point", adPoint);
        sendRequest(activity, ApiUrls.adPointUrl, params, new ServerResponseHandler() {
            @Override
            public void onResponse(String body) {
                if (callback != null) callback.onResponse(body);
            }
        }, callback);
    }
}
