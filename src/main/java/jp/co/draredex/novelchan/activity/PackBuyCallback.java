/*
 * Handles the server response to a confirmed pack purchase by adding the new pack as a local
 * folder. It parses the snake_case JSON, ensures the stored list m_01 has a kind-22 volume, and
 * adds a Section to that volume holding one BgmItem per purchased slot. It then saves the list,
 * refreshes the pack view and shows a completion message with the pack name taken from the
 * BuyConfirmAction.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import app.novel.api.NovelApi;
import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.data.net.BillingMaterialPackBuyResponse;

class PackBuyCallback extends NovelApi.ResultCallback {
    final BuyConfirmAction action;

    PackBuyCallback(BuyConfirmAction action) {
        this.action = action;
    }

    @Override
    public void onResponse(String response) {
        GsonBuilder builder = new GsonBuilder();
        // Maps JSON keys such as pack_id and material_code_prefix onto the camelCase fields packId
        // and materialCodePrefix.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES); //snake
        Gson gson = builder.create();
        BillingMaterialPackBuyResponse obj = gson.fromJson(response, BillingMaterialPackBuyResponse.class);

        List<Volume> vol = (List<Volume>) action.priceCallback.listener.handler.activity.loadObject("m_01");
        // A missing list starts empty, so the kind-22 volume below becomes its only entry.
        if (vol == null) vol = new ArrayList<>();
        boolean found = false;
        for (Volume v : vol) {
            if (v.kind == 22) {
                found = true;
                break;
            }
        }
        //オリジナル画像カテゴリがなければ追加する
        if (!found) {
            Volume v = new Volume();
            v.sections = new ArrayList<>();
            v.kind = 22;
            v.caption = "オリジナル画像";
            // A new volume starts with no sections and revision 1. The loop below then adds the
            // purchased pack to it.
            v.revision = 1;
            vol.add(v);
        }

        // The nickname here is the one WebActivity stores from the u_prof link, in the same
        // "userConfig" file.
        SharedPreferences prefs = action.priceCallback.listener.handler.activity.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        for (Volume i : vol) {
            // Every kind-22 volume receives a section, so normally the single one found or just
            // created does.
            if (i.kind == 22) {
                Section s = new Section();
                // packId must be numeric; parseInt throws NumberFormatException otherwise, and
                // nothing here catches it.
                s.index = Integer.parseInt(obj.packId);
                s.subtitle = "名称未設定フォルダ";
                s.level = obj.packCapacity;               // 素材数
                s.note = String.format("c_%s_1.png", obj.materialCodePrefix); // 1枚目のサムネイル
                s.title = prefs.getString("nickname", ""); // アカウントのニックネーム

                // Slots are numbered from 1 up to packCapacity. For example, prefix "ab" with
                // capacity 3 gives codes ab_1 to ab_3 and files c_ab_1.png to c_ab_3.png, and the
                // note points at the first of these.
                for (int mn = 1; mn <= obj.packCapacity; mn++) {
                    // 素材コードは接頭辞＋連番
                    BgmItem bgm = new BgmItem();
                    bgm.title = String.format("オリジナル素材%d", mn);
                    bgm.code = String.format("%s_%d", obj.materialCodePrefix, mn);
                    bgm.path = String.format("c_%s_%d.png", obj.materialCodePrefix, mn);
                    bgm.author = prefs.getString("nickname", "");

                    // Marks each slot as having its draft file. MaterialUploadListener.onFinished
                    // clears this flag for an element when the set is updated.
                    bgm.hasFile = true;

                    s.elements.add(bgm);
                }
                i.sections.add(s);
            }
        }


            // The list is saved before the pack view reloads, so loadMaterials sees the new
            // section.
            action.priceCallback.listener.handler.activity.saveObject(vol, "m_01");
            action.priceCallback.listener.packView.loadMaterials(action.priceCallback.listener.handler.activity);

        String message = String.format(action.priceCallback.listener.handler.activity.getString(R.string.page_buy_original_material_pack_done), action.name);
        new ConfirmDialog(action.priceCallback.listener.handler.activity, "", false, message).show();
    }
}
