/*
 * Turns a map of flag values into "description : value" text rows, sorted by flag number, for a
 * read-only list. The caller supplies the backing list and a text size in pixels. updateFlags
 * rebuilds that list in place and notifies the view, and getView styles each recycled row from the
 * constructor's fields. No row is ever enabled, so rows cannot be selected or clicked.
 */
package app.list.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlagListAdapter extends BaseAdapter {

    private float textSize;

    private int textColor;

    /**
     * Held by reference, not copied, so updateFlags clears and refills the same list the caller
     * passed in.
     */
    private List<String> items ;

    //コンストラクタ
    public FlagListAdapter(List<String> items, float textSize){

        this.items = items;
        this.textSize = textSize;
        // Opaque white: every channel, alpha included, is 0xff.
        textColor = Color.argb(0xff, 0xff, 0xff, 0xff);
    }

    public void updateFlags(Map<String, Integer> flags, Map<String, String> flagDiscription){
        items.clear();
        ArrayList<Integer> flagKeyList = new ArrayList<Integer>();
        // Keys must be "flag_" followed by an integer; any other remainder makes Integer.valueOf
        // throw after items has already been cleared.
        for(String flagKey : flags.keySet()){
            flagKeyList.add(Integer.valueOf(flagKey.replace("flag_", "")));
        }
        // Sorting as integers puts flag_2 before flag_10, which a string sort would not. For
        // example, flags {flag_10=1, flag_2=0} with descriptions {flag_2=A, flag_10=B} give the
        // rows "A : 0" then "B : 1"; a missing description prints as "null".
        Collections.sort(flagKeyList);
        for(Integer key: flagKeyList){
            items.add(flagDiscription.get("flag_" + String.valueOf(key)) + " : " + flags.get("flag_" + key));
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return items.size();
    }

    //getItemはnullを返す
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Viewなければ生成
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        //一つのリストの最小の高さを設定
        convertView.setMinimumHeight(0);

        //id:text1のTextViewのインスタンス
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);

        //TextView設定-文字列
        textView.setText(items.get(position));

        //TextView設定-文字色
        textView.setTextColor(textColor);

        //TextView設定-行高さ
        textView.setMinHeight(0);
        //TextView設定-文字サイズ
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        //TextView設定-フォント
        textView.setTypeface(Typeface.SANS_SERIF);
        return convertView;
    }

    //全ての項目が有効かどうかの定義
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    //各項目が有効かどうかの定義
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
