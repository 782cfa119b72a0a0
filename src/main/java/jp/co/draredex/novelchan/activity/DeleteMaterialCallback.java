/*
 * Runs after pack files are deleted. It checks whether the deleted category id still appears in
 * the locally stored volume list for that type, steps the WebView history back by one or two pages
 * to match, and then shows a completion dialog. The activity, type and category id come from the
 * DeleteConfirmListener that created it, and the lists come from the activity's loadObject store
 * under the keys m_01 to m_06.
 */
package jp.co.draredex.novelchan.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.novel.api.NovelApi;
import app.dialog.ConfirmDialog;
import app.net.ApiUrls;
import jp.co.draredex.novelchan.data.Volume;

class DeleteMaterialCallback extends NovelApi.ResultCallback {
    final DeleteConfirmListener listener;

    DeleteMaterialCallback(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        //削除したカテゴリが素材リストに残っているか確認する

        WebActivity activity = listener.activity;
        // Type 1 to 6 selects the stored list m_01 to m_06; any other value, such as the -1
        // WebActivity uses when the link has no type, skips every branch.
        int category = listener.type;
        int category_id = listener.cId;

        //戻るページ数を決める
        int p = 2;
        boolean exit = true;
        if (category == 1) {
            List<Volume> vs = (List<Volume>) activity.loadObject("m_01");
            // A list that was never saved is treated as empty, so the loop finds nothing and p
            // stays 2.
            if(vs == null) {
                vs = new ArrayList<>();
            }
            for (Volume v : vs) {
                // The first volume whose kind equals the category id is enough, so the loop stops
                // there.
                if (v.kind == category_id) {
                    p = 1;
                    exit = false;
                    break;
                }
            }
        } else if (category == 2) {
            List<Volume> vs = (List<Volume>) activity.loadObject("m_02");
            if(vs == null) {
                vs = new ArrayList<>();
            }
            for (Volume v : vs) {
                if (v.kind == category_id) {
                    exit = false;
                    p = 1;
                    break;
                }
            }
        } else if (category == 3) {
            List<Volume> vs = (List<Volume>) activity.loadObject("m_03");
            if(vs == null) {
                vs = new ArrayList<>();
            }
            for (Volume v : vs) {
                if (v.kind == category_id) {
                    p = 1;
                    exit = false;
                    break;
                }
            }
        } else if (category == 4) {
            List<Volume> vs = (List<Volume>) activity.loadObject("m_04");
            if(vs == null) {
                vs = new ArrayList<>();
            }
            for (Volume v : vs) {
                if (v.kind == category_id) {
                    exit = false;
                    p = 1;
                    break;
                }
            }
        } else if (category == 5) {
            List<Volume> vs = (List<Volume>) activity.loadObject("m_05");
            if(vs == null) {
                vs = new ArrayList<>();
            }
            for (Volume v : vs) {
                if (v.kind == category_id) {
                    p = 1;
                    exit = false;
                    break;
                }
            }
        } else if (category == 6) {
            List<Volume> vs = (List<Volume>) activity.loadObject("m_06");
            if(vs == null) {
                vs = new ArrayList<>();
            }
            for (Volume v : vs) {
                if (v.kind == category_id) {
                    p = 1;
                    exit = false;
                    break;
                }
            }
        }

        Map<String, String> m = new HashMap<>();
        String url2;
        if (exit) {
            url2 = ApiUrls.packDeleteUrl;
        } else {
            url2 = ApiUrls.categoryDeleteUrl;
            m.put("category_id", String.valueOf(category_id));
        }

        //履歴に戻る
        for (int i = 0; i < p; i++) {
            activity.webView.goBack();
        }

        //削除完了メッセージ
        new ConfirmDialog(activity, "素材削除処理が完了しました。", false, null).show();
    }
}
