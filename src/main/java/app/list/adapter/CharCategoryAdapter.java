/*
 * Renders Volume categories as rows with a base size of 596x90 that show each category's caption,
 * scaled by ResourceHolder.scaleFactor.
 */
package app.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Volume;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * キャラクタカテゴリ一覧のアダプタークラス
 *
 */
public class CharCategoryAdapter extends ArrayAdapter<Volume> {
    // テーブルレイアウトXML（各行用）
    private LayoutInflater inflater;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public CharCategoryAdapter(Context context) {
        // No list is passed to the constructor, so the adapter starts empty and is filled later
        // through ArrayAdapter's add methods.
        super(context, 0);
        // テーブルレイアウトXML（各行用）
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 要素作成
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row is reused as it is; only its size, the insets applied below and the
        // caption text are set again.
        if (convertView != null) {
            // convertViewがnull出ない場合、作成済みのビューとして扱う。
            view = (View) convertView;
        } else {
            // 各行のビュー
            view = (View) inflater.inflate(R.layout.listview_script_show_char_category, null);
        }

        // 要素をセット
        Context context = parent.getContext();
        // The items are the Volume objects added to this adapter, shown in the order they were
        // added.
        Volume item = this.getItem(position);
        // The 596 by 90 base size becomes 1192 by 180 pixels at a scaleFactor of 2.
        if (item != null) {
            //要素背景の設定
            FrameLayout.LayoutParams fr = new FrameLayout.LayoutParams((int)(596 * ResourceHolder.scaleFactor), (int)(90 * ResourceHolder.scaleFactor));
            // FrameLayout の LayoutParams を設定
            ((FrameLayout) view.findViewById(R.id.list_element_ll)).setLayoutParams(fr);

            // 中身の設定
            c_2.e0(view.findViewById(R.id.char_right_ll),
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    (int) (20 * ResourceHolder.scaleFactor),
                    (int) (25 * ResourceHolder.scaleFactor),
                    (int) (25 * ResourceHolder.scaleFactor),
                    (int) (20 * ResourceHolder.scaleFactor));

            // キャラクタ名をセット
            ((TextView) view.findViewById(R.id.char_tv)).setText(item.caption);

        }


        // When an item is null, the row is returned without its caption being updated.
        return view;
    }
}
