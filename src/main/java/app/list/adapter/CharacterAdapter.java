/*
 * Shows BgmItem thumbnails in 600x600 base cells. Tapping an enabled cell builds an Effect of the
 * adapter's mode from the item's paths. With edit position -1 the adapter appends that Effect to
 * the scriptAdapter of the hosting ScriptListActivity; otherwise it copies the template's values
 * and the item's paths into the command at that position. Each tap also marks the activity dirty,
 * moves the chosen category to the front of activity.charList and saves that list, then closes the
 * image popups. A single clicked flag is shared by every listener of one adapter, so only the
 * first tap on any cell takes effect.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.c_2;

import java.util.ArrayList;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * キャラクタ選択画面一覧のアダプタークラス
 *
 */
public class CharacterAdapter extends ArrayAdapter<BgmItem> {
    // テーブルレイアウトXML（各行用）
    private LayoutInflater inflater;
    // スクリプト編集画面のアクティビティ
    private ScriptListActivity activity;
    private int pendingIndex;
    // スクリプトListの編集行位置（-1:追加）
    private int position;
    // コマンドタイプ
    private int mode;
    // 画像サンプル
    private Bitmap bitmap = null;
    // 雛形のコマンド
    private Effect template;
    // カテゴリリストの位置
    private int itemIndex;
    // サブインデックス
    private int subIndex;
    // ダブルクリック防御用変数
    private boolean clicked = false;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public CharacterAdapter(Context context,int position,int mode,Effect template,int itemIndex,int subIndex) {
        super(context, 0);
        // The context must be a ScriptListActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (ScriptListActivity) context;
        // テーブルレイアウトXML（各行用）
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // スクリプトList編集行位置
        this.position = position;
        // コマンドタイプ
        this.mode = mode;
        // 雛形のコマンド
        this.template = template;
        // カテゴリリストの位置
        this.itemIndex = itemIndex;
        // サブインデックス
        this.subIndex = subIndex;
        this.pendingIndex = pendingIndex;
    }

    /**
     * 要素作成
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled cell gets a new thumbnail and a new listener, or has its listener cleared, on
        // every call.
        if (convertView != null) {
            // convertViewがnull出ない場合、作成済みのビューとして扱う。
            view = (View) convertView;
        } else {
            // 各行のビュー
            view = (View) inflater.inflate(R.layout.listview_script_show_char_2, null);
        }

        // 要素をセット
        BgmItem item = this.getItem(position);
        // The bitmap field is overwritten for each row, so it only ever holds the thumbnail loaded
        // most recently.
        if (item != null) {
            //要素背景の設定
            c_2.l0(view.findViewById(R.id.char_list_fl),
                    (int)(600 * ResourceHolder.scaleFactor),
                    (int)(600 * ResourceHolder.scaleFactor));


            // The image margins are 10 base units on each side, which is 15 pixels at a
            // scaleFactor of 1.5.
            c_2.e0(view.findViewById(R.id.char1_iv),
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (10 * ResourceHolder.scaleFactor),
                    (int) (10 * ResourceHolder.scaleFactor),
                    (int) (10 * ResourceHolder.scaleFactor),
                    (int) (10 * ResourceHolder.scaleFactor));

            // キャラ thumbnail設定
            bitmap = BitmapUtils.loadBitmapDefault(item.path);
            ((ImageView) view.findViewById(R.id.char1_iv)).setImageBitmap(bitmap);

            // 無効な要素にはリスナーを付けない
            if (!item.disabled) {
                ((ImageView) view.findViewById(R.id.char1_iv)).setOnClickListener( new CharacterAdapter.CharClickListener(item));
            } else {
                ((ImageView) view.findViewById(R.id.char1_iv)).setOnClickListener(null);
            }

        }

        // Null items are returned as recycled cells whose listener has not been changed.
        return view;

    }

    /**
     * キャラリストのリスナークラス
     *
     */
    private class CharClickListener implements View.OnClickListener {
        //コマンド
        private Effect command = new Effect(mode);

        /**
         * コンストラクタ
         *
         * @param item BgmItem
         */
        public CharClickListener(BgmItem item) {
            // Each listener owns one Effect, created with the adapter's mode when the listener is
            // built. Both the background path and the image path take the item's path, and the
            // volume is zeroed.
            command.backgroundPath = item.path;
            command.imagePath = item.path;
            command.soundPath = item.soundPath;
            command.volume = 0;
        }


        /**
         * リスナークリック動作
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {
            // キャラクター画像をクリックした場合コマンドを作成し Commandリストに追加する。
            if (!clicked) { //ダブルクリック防御
                // The activity's state is marked as changed before any list edits are made.
                activity.dirty = true;
                activity.saveSortEntry(1,itemIndex, subIndex);

                // 選択したカテゴリを先頭へ移動
                Volume category = activity.charList.get(itemIndex);
                // Removing the category and inserting it at index 0 moves it to the front; for
                // example, [A,B,C] with itemIndex 2 becomes [C,A,B], and the list is then saved
                // under "m_01".
                activity.charList.remove(category);
                activity.charList.add(0, category);
                activity.saveObject(activity.charList,"m_01");

                // An edit position of -1 means the command is appended rather than replacing an
                // existing one.
                if (position == -1) {

                    if (mode == 3) {
                        // Collects the alignment values of every type 2 and type 3 command already
                        // in the script.
                        ArrayList<Integer> idList = new ArrayList<Integer>();

                        // アダプタのscriptIdを取得し、新しい未使用のscriptIDを作成
                        for (int i = 0; i < activity.scriptAdapter.getCount(); i++) {
                            if (activity.scriptAdapter.getItem(i).type == 2 ||
                                    activity.scriptAdapter.getItem(i).type == 3) {

                                idList.add(activity.scriptAdapter.getItem(i).alignment);
                            }
                        }
                        // 新たにscriptIDを発行する。
                        int newScriptId = 0;
                        // Picks the smallest positive number that is not yet used. With [1,2,4],
                        // n=3 is missing, so 3 is picked. With [1,2,3], there is no gap, so the
                        // check below gives 4. An empty list skips the loop and gives 1.
                        for (int n = 1; n <= idList.size(); n++) {
                            if (!idList.contains(n)) {
                                newScriptId = n;
                                break;
                            }
                        }
                        // If every value from 1 to size is present, the list holds exactly those
                        // values, so size+1 is free.
                        if (newScriptId == 0) {
                            newScriptId = idList.size()+1;
                        }

                        command.alignment = newScriptId;
                        command.speed = 1;

                    } else if (mode == 4) {
                        // Mode 4 copies the alignment, speed and text from the template instead of
                        // issuing a new id.
                        command.alignment = template.alignment;
                        command.speed = template.speed;

                        command.text = template.text;
                    }

                    // リストに追加
                    activity.scriptAdapter.add(command);

                } else {
                    // 修正の場合は置き換え
                    Effect old = activity.scriptAdapter.getItem(position);
                    // An edit changes the existing Effect in place, so its type and its position
                    // in the list are kept.
                    old.volume = 0;
                    // スクリプトID
                    old.alignment = template.alignment;
                    old.speed = template.speed;
                    old.text = template.text;

                    old.backgroundPath = command.backgroundPath;
                    old.imagePath = command.imagePath;
                    old.soundPath = command.soundPath;

                    // 同じスクリプトIDのタイプ20のコマンドにも画像を反映する
                    for (int d = 0; d < activity.scriptAdapter.getCount(); d++) {
                        // After the edit, old.alignment equals the template's alignment, so every
                        // type 20 command with that value receives the same paths.
                        Effect searched = activity.scriptAdapter.getItem(d);
                        if (searched.type == 20 && searched.alignment == old.alignment) {
                            searched.backgroundPath = command.backgroundPath;
                            searched.imagePath = command.imagePath;
                            searched.soundPath = command.soundPath;
                        }
                    }

                    // The edits above change objects inside the adapter without calling add or
                    // remove, so the list has to be redrawn explicitly.
                    activity.scriptAdapter.notifyDataSetChanged();
                }

                // Only mode 4 updates the linked scripts and closes the image change dialog.
                if (mode == 4) {
                    activity.updateLinkedScripts(command.type);

                    activity.imageChangeDialog.close();
                }
                // The type, category and list popups are closed in both the add path and the edit
                // path.
                activity.imageTypePopup.close();

                activity.imageCategoryPopup.close();
                activity.imageListPopup.close();

                // Nothing in this adapter sets the flag back to false, so later taps on any cell
                // do nothing.
                clicked = true;
            }

        }
    }
}
