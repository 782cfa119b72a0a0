/*
 * Renders string values as rows with a unit chosen from settingKey. "-1" is shown as "無限". Other
 * values get "秒" when the key contains "PageSeLoopInterval" and "回" otherwise.
 */
package app.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * セットパラメーターのアダプタークラス
 *
 */
public class ValueAdapter extends ArrayAdapter<String> {
    //リストのキー
    private String settingKey;
    // テーブルレイアウトXML（各行用）
    private LayoutInflater inflater;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public ValueAdapter(Context context, List<String> levels, String settingKey) {

        // The settingKey is only checked for the "PageSeLoopInterval" substring when a row is
        // rendered.
        super(context, 0 , levels);
        // セッティングのキー
        this.settingKey = settingKey;
        // テーブルレイアウトXML（各行用）
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 要素作成
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null) {
            // convertViewがnull出ない場合、作成済みのビューとして扱う。
            view = (View) convertView;
        } else {
            // 各行のビュー
            view = (View) inflater.inflate(R.layout.listview_simple, null);
        }

        // 要素をセット

        String item = this.getItem(position);
        // Each value string is shown as it is, with a unit added.
        if (item != null) {
            //要素背景の設定
            FrameLayout.LayoutParams fr = new FrameLayout.LayoutParams((int) (596 * ResourceHolder.scaleFactor), (int) (80 * ResourceHolder.scaleFactor));
            // FrameLayout の LayoutParams を設定
            ((FrameLayout) view.findViewById(R.id.list_fl)).setLayoutParams(fr);
            // The check is an exact string comparison, so " -1" or "-1.0" would be shown with a
            // unit instead.
            if (item.equals("-1")) {
                // -1 は無限として表示する
                ((TextView) view.findViewById(R.id.tv)).setText("無限");
            } else {
                // For example, "5" is shown as "5秒" when the key contains "PageSeLoopInterval",
                // and as "5回" otherwise.
                if (settingKey.contains("PageSeLoopInterval")) {
                    ((TextView) view.findViewById(R.id.tv)).setText(item + "秒");
                } else {
                    ((TextView) view.findViewById(R.id.tv)).setText(item + "回");
                }
            }
            ((TextView) view.findViewById(R.id.tv)).setTextSize(0, 28 * ResourceHolder.scaleFactor);
        }
        // Null values leave the recycled row unchanged.
        return view;
    }
}
