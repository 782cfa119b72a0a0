/*
 * Handles the events from the original-material editor dialog. onItemSelected starts an image
 * picker whose result WebActivity forwards back to the editor. onAddRequested converts picked
 * images to Base64 PNG, stages each one in the activity prefs under its material code and uploads
 * them in batches of up to 10. onFinished then writes the staged images to local files, updates
 * the matching section of the kind-22 volume in the stored list m_01, saves that list and
 * refreshes the pack view. The activity is reached through the PackListListener that created this
 * listener.
 */
package jp.co.draredex.novelchan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.novel.api.NovelApi;
import app.dialog.ConfirmDialog;
import app.dialog.FullScreenDialogFragment;
import app.popup.OriginalMaterialView;
import app.AppState;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.ImageContent;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapUtils;

class MaterialUploadListener implements OriginalMaterialView.MaterialEventListener {
    final PackListListener listener;

    MaterialUploadListener(PackListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClose() {
        // Uses the same tag PackListListener.onItemSelected shows the editor under; null means the
        // editor is not showing.
        FullScreenDialogFragment frag = (FullScreenDialogFragment) listener.handler.activity.getSupportFragmentManager().findFragmentByTag("page_original_material_list");
        if (frag != null) {
            frag.dismiss();
        }
    }

    @Override
    public void onFinished(int materialSet, String subtitle, OriginalMaterialView.MaterialAdapter adapter) {
        // The subtitle is set on the section whose index equals materialSet inside any kind-22
        // volume. Only the inner loop breaks, so a match in a later kind-22 volume replaces
        // target.
        List<Volume> volumes = (List<Volume>) listener.handler.activity.loadObject("m_01");
        Section target = null;
        if (volumes != null) {
            for (Volume vol : volumes) {
                if (vol.kind == 22) {
                    for (Section sec : vol.sections) {
                        if (sec.index == materialSet) {
                            sec.subtitle = subtitle;
                            target = sec;
                            break;
                        }
                    }
                }
            }
        }
        // The loop index k is both the adapter position and the index into target.elements, so
        // element k is assumed to belong to adapter item k.
        for (int k = 0; k < adapter.getCount(); k++) {
            ImageContent content = adapter.getItem(k);
            if (!content.usesThumbnail) {
                continue;
            }

            try {
                // An item with no image has its local file named AppState.title + "c_" + code +
                // ".png" deleted instead of written.
                if (content.isImageMissing()) {
                    String filePath = String.format("%sc_%s.png", AppState.title, content.code);
                    new File(filePath).delete();
                    continue;
                }

                // 一時保存していた画像をファイルに書き出す
                String b64 = listener.handler.activity.prefs.getString(content.code, "");
                listener.handler.activity.prefs.edit().remove(content.code).apply();
                byte[] decodedBase64 = Base64.decode(b64, Base64.NO_WRAP);
                InputStream input = new ByteArrayInputStream(decodedBase64, 0, decodedBase64.length);

                if (target != null) {
                    BgmItem putted = null;

                    try {
                        // A position past the end of elements throws, which is caught here and
                        // leaves putted null.
                        putted = target.elements.get(k);
                        //範囲外なら対象なし
                    } catch (Exception e) {
                    }

                    if (putted != null) {
                        putted.hasFile = false; //セット更新時にドラフトファイル存在フラグを解除
                    }
                }

                // The file name pattern c_<code>.png matches the paths PackBuyCallback gives each
                // BgmItem. An exception anywhere in this try skips only this item.
                BitmapUtils.copyStreamToPath(input, String.format("%sc_%s.png", AppState.title, content.code));
                input.close();
            } catch (Exception e) {
            }
        }
        // The list is saved only if it was loaded, because the subtitle and hasFile changes live
        // in those loaded objects.
        if (volumes != null) {
            listener.handler.activity.saveObject(volumes, "m_01");
        }
        listener.packView.loadMaterials(listener.handler.activity);
        new ConfirmDialog(listener.handler.activity, "", false, listener.handler.activity.getString(R.string.page_original_material_done)).show();
    }

    @Override
    public void onItemSelected(int position) {
        // Request code is position + 0x44C. For example, position 3 gives 0x44F, and
        // WebActivity.onActivityResult subtracts 0x44C back, accepting positions 0 to 49 only.
        // Before KitKat the generic GET_CONTENT picker is used; from KitKat on, OPEN_DOCUMENT with
        // the openable category is used.
        Intent t;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            t = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            t = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            t.addCategory(Intent.CATEGORY_OPENABLE);
        }

        t.setType("image/*");
        listener.handler.activity.startActivityForResult(t, position + 0x44C);
    }

    @Override
    public void onAddRequested(final OriginalMaterialView materialView, final String packId, final String packName, OriginalMaterialView.MaterialAdapter adapter, int lastNumber) {
        // 最後の素材まで進んだ、または10件溜まったタイミングでリクエスト
        ArrayList<Map<String, String>> addList = new ArrayList<>();
        // Starts at lastNumber. Items without a thumbnail are skipped and do not count toward the
        // batch of 10.
        for (int k = lastNumber; k < adapter.getCount(); k++) {
            ImageContent content = adapter.getItem(k);
            if (content != null && content.usesThumbnail) {
                Map<String, String> parameters = new HashMap<>();
                String fileNameW = null;

                // The second number of the material code becomes the uploaded code. For example,
                // "12_3" sends "3"; a code with no match sends null.
                Pattern pa = Pattern.compile("(\\d+)_(\\d+)");
                Matcher m = pa.matcher(content.code);
                if (m.find()) {
                    fileNameW = m.group(2);
                }

                parameters.put("code", fileNameW);
                // An item with no image is still sent, with empty data and mime type.
                if (content.isImageMissing()) {
                    parameters.put("data", "");
                    parameters.put("mime_type", "");
                } else {
                    // 選択画像をPNGのBase64にして送信し、端末にも一時保存する
                    try {
                        String mimeType = listener.handler.activity.getContentResolver().getType(content.uri);
                        // The scaled image is re-encoded as PNG, so the upload is PNG bytes
                        // whatever the picked format. The quality value 100 has no effect for
                        // lossless PNG. If this block throws, the map is still added with only the
                        // code.
                        Bitmap bitmap = BitmapUtils.decodeScaledStream(listener.handler.activity.getContentResolver().openInputStream(content.uri));
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        String encoded = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                        // Staged here so onFinished can write the same bytes to a local file
                        // without reading the picker URI again.
                        listener.handler.activity.prefs.edit().putString(content.code, encoded).apply();
                        parameters.put("data", encoded);
                        parameters.put("mime_type", mimeType);
                    } catch (Exception e) {
                    }
                }
                addList.add(parameters);
            }
            // When the final adapter item is reached, the batch is sent with flag "1" and the loop
            // ends naturally. A batch reaching 10 earlier is sent with "0" and the loop stops. For
            // example, with 25 thumbnails from lastNumber 0, the first call sends items 0 to 9 and
            // calls loadNext(9). If the 10th item is also the last one, the "1" branch wins.
            int cur = k + 1;
            if (cur == adapter.getCount()) {
                final int last = k;
                listener.handler.activity.presenter.uploadPack(packId, packName, addList, "1", new NovelApi.ResultCallback() {
                    @Override
                    public void onResponse(String response) {
                        materialView.loadNext(last);
                    }
                });
            } else if (addList.size() == 10) {
                //送信上限に至ったら、10枚ごとに送信
                final int last = k;
                listener.handler.activity.presenter.uploadPack(packId, packName, addList, "0", new NovelApi.ResultCallback() {
                    @Override
                    public void onResponse(String response) {
                        materialView.loadNext(last);
                    }
                });
                break;
            }
        }
    }
}
