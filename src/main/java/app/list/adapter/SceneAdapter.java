/*
 * Renders NovelScene rows of a fixed 596x80 base size. Scene id 0 is a placeholder whose label
 * depends on the mode given to the constructor; every other scene shows "シーン名：" followed by its
 * title.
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
import jp.co.draredex.novelchan.data.NovelScene;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * シーン選択リストのアダプタークラス
 *
 */
public class SceneAdapter extends ArrayAdapter<NovelScene> {
    // テーブルレイアウトXML（各行用）
    private LayoutInflater inflater;
    // リスト等のモード
    private int mode;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public SceneAdapter(Context context, List<NovelScene> list, int mode) {
        // The mode is only read to choose the label of the scene 0 row.
        super(context, 0 ,list);
        // 画面モード
        this.mode = mode;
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
            view = (View) inflater.inflate(R.layout.listview_script_trans_scene, null);
        }

        // 要素をセット
        Context context = parent.getContext();
        // Entries come from the list passed to the constructor, in order.
        NovelScene item = this.getItem(position);
        if (item != null) {
            //要素背景の設定
            FrameLayout.LayoutParams fr = new FrameLayout.LayoutParams((int)(596 * ResourceHolder.scaleFactor), (int)(80 * ResourceHolder.scaleFactor));
            // FrameLayout の LayoutParams を設定
            ((FrameLayout) view.findViewById(R.id.list_element_ll)).setLayoutParams(fr);

            // 0 の場合「指定なし」か「先のスクリプトを実行する」を表示する
            if (item.sceneId == 0) {
                // Mode 6 shows "指定なし"; every other mode shows "先のスクリプトを実行する". Both labels use text
                // size 28, while named scenes use 24.
                if (mode == 6)
                    ((TextView) view.findViewById(R.id.name_tv)).setText("指定なし");
                else
                    ((TextView) view.findViewById(R.id.name_tv)).setText("先のスクリプトを実行する");
                ((TextView) view.findViewById(R.id.name_tv)).setTextSize(0, 28 * ResourceHolder.scaleFactor);
            } else {
                ((TextView) view.findViewById(R.id.name_tv)).setText("シーン名：" + item.title);
                ((TextView) view.findViewById(R.id.name_tv)).setTextSize(0, 24 * ResourceHolder.scaleFactor);
            }
        }


        // Null items are returned as the recycled row, unchanged.
        return view;

    }
}
