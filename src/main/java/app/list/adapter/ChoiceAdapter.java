/*
 * Lists ScriptIdName entries by name in the platform's single-line layout. The entry whose id
 * equals selected gets a star prefix. setEnabled turns selection on or off for every row at once
 * through isEnabled.
 */
package app.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import app.scriptlist.model.ScriptIdName;
import jp.co.draredex.novelchan.R;

/**
 * 選択リストのアダプタークラス
 *
 */
public class ChoiceAdapter extends BaseAdapter {
    // 表示する要素のリスト
    private List<ScriptIdName> items;
    // 選択アクティブ
    private boolean enabled = true;
    // 選択中の要素ID
    private int selected = 8;

    /**
     * コンストラクタ
     *
     */
    public ChoiceAdapter(List<ScriptIdName> items) {
        this.items = items;
    }

    /**
     * 指定位置の要素取得
     *
     * @param position int
     * @return ScriptIdName 指定位置の要素
     */
    public ScriptIdName getChoice(int position) {
        // Indexes straight into the list without a range check.
        return items.get(position);
    }
    /**
     * IDから要素を取得
     *
     * @param id int
     * @return 該当する要素、無ければnull
     */
    public ScriptIdName findById(int id) {
        // Scans in list order and returns the first entry whose id matches, or null when no entry
        // matches.
        ScriptIdName res = null;
        for (ScriptIdName chec: items) {
            if (chec.id == id) {
                res = chec;
                break;
            }
        }
        return res;
    }

    /**
     * 選択中の要素ID設定
     *
     */
    public void setSelected(int position) {
        // The value is compared with item.id in getView, not with a list index.
        this.selected = position;
    }

    /**
     * 選択アクティブ状態
     *
     * @param enabled boolean
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    /**
     * リスト数取得
     *
     * @return int リスト数
     */
    public int getCount() {
        return items.size();
    }

    /**
     * 指定位置の要素取得
     *
     * @param position int
     * @return Object 指定位置の要素
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * IDは常に0
     *
     * @param position int
     * @return id
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 選択可能かどうか制御
     *
     */
    public boolean isEnabled(int position) {
        // The same flag applies to every position.
        return enabled;
    }

    /**
     * 要素作成
     */
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The text color is applied only when a row is first inflated; recycled rows keep it.
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(parent.getContext(),R.color.default_text));
        }

        ScriptIdName item = items.get(position);
        // A null entry leaves whatever text the recycled row already showed.
        if (item != null) {
            // 該当の要素を見つける
            TextView tv =  (TextView) view.findViewById(android.R.id.text1);
            // 選択中のIDと一致すれば★を付ける
            if (selected == item.id) {
                // For example, with selected set to 3, the entry with id 3 and name "Ending" is
                // shown as "★ Ending".
                tv.setText("★ "+ item.name);
            } else {
                tv.setText(items.get(position).name);

            }
        }

        // Rows whose id does not match get the name without a prefix, which also removes a star
        // left by a recycled view.
        return view;
    }

}
