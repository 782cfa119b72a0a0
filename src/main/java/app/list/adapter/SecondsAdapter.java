/*
 * Renders Effect rows that show each item's startAlpha followed by "秒", in fixed 596x80 base-size
 * rows scaled by ResourceHolder.scaleFactor.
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
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * 秒数選択リストのアダプタークラス
 *
 */
public class SecondsAdapter extends ArrayAdapter<Effect> {
    // テーブルレイアウトXML（各行用）
    private LayoutInflater inflater;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public SecondsAdapter(Context context, List<Effect> list) {
        // The given list is the adapter's data, so edits to it appear after the next refresh.
        super(context, 0, list);
        // テーブルレイアウトXML（各行用）
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 要素作成
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row is reused; its size, text and text size are all set again below.
        if (convertView != null) {
            // convertViewがnull出ない場合、作成済みのビューとして扱う。
            view = (View) convertView;
        } else {
            // 各行のビュー
            view = (View) inflater.inflate(R.layout.listview_simple, null);
        }

        // 要素をセット
        Context context = parent.getContext();
        // Only startAlpha is read from each Effect.
        Effect item = this.getItem(position);
        // For example, an item whose startAlpha is 3 is shown as "3秒", written by String.valueOf.
        if (item != null) {
            //要素背景の設定
            FrameLayout.LayoutParams fr = new FrameLayout.LayoutParams((int) (596 * ResourceHolder.scaleFactor), (int) (80 * ResourceHolder.scaleFactor));
            // FrameLayout の LayoutParams を設定
            ((FrameLayout) view.findViewById(R.id.list_fl)).setLayoutParams(fr);

            // 秒数をセット
            ((TextView) view.findViewById(R.id.tv)).setText(String.valueOf(item.startAlpha)+ "秒");
            ((TextView) view.findViewById(R.id.tv)).setTextSize(0, 28 * ResourceHolder.scaleFactor);

        }

        // Rows whose item is null are returned without new text.
        return view;
    }
}
