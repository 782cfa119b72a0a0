/*
 * Completes a novel publish or update after the server replies. It stores the assigned novel id
 * and version through NovelDao, then drives a chain of dialogs on the scene list screen. When the
 * editing novel's publishStatus is 0, the user is offered a share of the publication, then told
 * that publishing finished, and the screen closes. Otherwise a single update-complete dialog is
 * shown and the screen stays open. Any parse or save failure ends the handler without a dialog.
 */
package app.novel.api;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.dialog.ConfirmDialog;
import app.net.response.ServerResponseHandler;
import app.novel.db.NovelDao;
import common.util.StringUtils;
import jp.co.draredex.novelchan.activity.SceneListActivity;

import org.json.JSONObject;

class NovelPublishCallback extends ServerResponseHandler {
    final String dataKey;
    final String dataValue;
    final String dataExtra;
    final SceneListActivity sceneActivity;
    final String novelTitle;

    NovelPublishCallback(NovelApi novelApi, SceneListActivity sceneListActivity, String dataKey, String dataValue, String dataExtra, String novelTitle) {
        this.sceneActivity = sceneListActivity;
        this.dataKey = dataKey;
        this.dataValue = dataValue;
        this.dataExtra = dataExtra;
        this.novelTitle = novelTitle;
    }

    @Override
    public void onResponse(String response) {
        try {
            int novelId;
            final int novelIdRef;
            NovelDao novelDao = new NovelDao(this.sceneActivity);
            JSONObject responseJson = new JSONObject(response);
            // The response must carry integer novel_id and ver fields; a missing key throws and
            // skips every dialog.
            novelIdRef = novelId = responseJson.getInt("novel_id");
            int version = responseJson.getInt("ver");
            novelDao.publishNovel(this.sceneActivity.editingNovel.userNovelId, novelId, version, this.dataKey, this.dataValue, this.dataExtra);
            if (this.sceneActivity.editingNovel.publishStatus == 0) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this.sceneActivity, "", true, null);
                confirmDialog.setTitle("ノベルの公開をツイートしますか？");
                confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Builds the reader link from the server novel id. The share text is the
                        // title, an encoded hashtag (%23 is '#'), the link and a trailing encoded
                        // space, opened as a VIEW intent.
                        String url = StringUtils.newBuilder("https://reader.example/").append(novelIdRef).toString();
                        String tweetUrl = StringUtils.concat("http://twitter.com/share?text=", NovelPublishCallback.this.novelTitle + " %23Script少女のべるちゃん " + url + "%20");
                        NovelPublishCallback.this.sceneActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(tweetUrl)));
                    }
                });
                // This runs whether or not sharing was chosen, so the completion dialog always
                // follows the share prompt.
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ConfirmDialog dialog2 = new ConfirmDialog(NovelPublishCallback.this.sceneActivity, "ノベル公開処理が完了しました。");
                        dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the completion dialog finishes the scene list screen.
                                NovelPublishCallback.this.sceneActivity.finish();
                            }
                        });
                        dialog2.show();
                    }
                });
                confirmDialog.show();
                return;
            }
            new ConfirmDialog(this.sceneActivity, "ノベル更新処理が完了しました。").show();
        } catch (Exception ignore) {
        }
    }
}
