/*
 * Renders SearchCondition save entries, putting the id in the title field and the name in the date
 * field, with a delete icon on each row. Tapping the icon opens a ConfirmDialog. Confirming calls
 * listener.delete with the row's position and then notifyDataSetChanged. The adapter never removes
 * anything from its list itself; the refresh relies on the listener having changed the list passed
 * to the constructor.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.SearchCondition;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * セーブデータ一覧のアダプタークラス
 *
 */
public class SaveListAdapter extends ArrayAdapter<SearchCondition> {
    // テーブルレイアウトXML（各行用）
    private LayoutInflater inflater;
    // 要素削除リスナーの変数
    private OnDeleteListener listener;


    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public SaveListAdapter(Context context, List<SearchCondition> list, OnDeleteListener listener) {
        // ArrayAdapter works directly on the given list, so removals made by the listener show up
        // after notifyDataSetChanged.
        super(context, 0, list);
        // テーブルレイアウトXML（各行用）
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /**
     * 要素作成
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null) {
            // convertViewがnull出ない場合、作成済みのビューとして扱う。
            view = (View) convertView;
        } else {
            // 各行のビュー
            view = (View) inflater.inflate(R.layout.listview_select_save_list, null);
        }

        // 要素をセット
        SearchCondition item = this.getItem(position);
            // タイトルをセット
            ((TextView) view.findViewById(R.id.title_tv)).setText(item.id);
            ((TextView) view.findViewById(R.id.title_tv)).setTextSize(0, 20 * ResourceHolder.scaleFactor);

            // 作成日をセット
            ((TextView) view.findViewById(R.id.create_date_tv)).setText(item.name);

        // The delete icon is loaded again on every getView call.
        final Bitmap deleteBitmap =  BitmapUtils.loadBitmap(getContext(), "ScriptCreate/btn_delete_s.png");

        ImageView deleteIv = (ImageView) view.findViewById(R.id.delete_iv);
        deleteIv.setImageBitmap(deleteBitmap);
        // A new click listener replaces the old one on each bind, so a recycled row always refers
        // to its current position.
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows a fixed prompt asking whether to delete the save data.
                ConfirmDialog dialog = new ConfirmDialog(getContext(),"",true,"セーブデータを削除しますか？");
                dialog.setCallback(
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // The position is the one captured when the row was bound, so it
                                // is the row's index when the dialog opened.
                                listener.delete(position);
                                // Redraws the list after the listener has run.
                                notifyDataSetChanged();
                            }
                        });
                dialog.show();
            }
        });


        // Unlike the other adapters, the item is used here without a null check.
        return view;
        }

    /**
     * 要素削除のリスナー
     *
     */
    public interface OnDeleteListener {
        // 要素の削除リスナー
        public void delete(int position);
    }
}
