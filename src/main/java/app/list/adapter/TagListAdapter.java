/*
 * Shows Option entries as tag rows the user can toggle, keeping the chosen codes in the public
 * selectedIds list. Each click adds or removes the row's code and calls notifyDataSetChanged,
 * which makes the list call getView again so every row repaints its colours from selectedIds.
 * Sizes come from ResourceHolder.scaleFactor. The constructor casts the context to Activity, so it
 * must be given an Activity.
 */
package app.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Option;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class TagListAdapter extends ArrayAdapter<Option> {

    /**
     * Holds the codes of the selected options in the order they were picked; the contains check on
     * click keeps each code in the list at most once.
     */
    public List<Integer> selectedIds = new ArrayList<>();

    private LayoutInflater inflater;
    private Activity activity;

    public TagListAdapter(Context context, List<Option> objs ) {
        super(context, 0, objs);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = (Activity)context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 再利用できるViewがなければ生成
            convertView = inflater.inflate(R.layout.listview_tag_list, null);
        }

        // 表示
        Option option = getItem(position);
        if (option != null) {
            // タグ文字列
            int itemAllWidth = (int)(596*ResourceHolder.scaleFactor);
            int itemHeight = (int) (75*ResourceHolder.scaleFactor);
            FrameLayout.LayoutParams itemFLP = new FrameLayout.LayoutParams(itemAllWidth, itemHeight);
            FrameLayout fl = (FrameLayout)convertView.findViewById(R.id.list_element_fl);
            fl.setLayoutParams(itemFLP);
            TextView tv = (TextView)convertView.findViewById(R.id.tag_tv);
            tv.setText(String.valueOf(option.text));
            tv = (TextView)convertView.findViewById(R.id.tag_tv);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (26*ResourceHolder.scaleFactor));
            tv.setPadding((int) (20*ResourceHolder.scaleFactor), (int) (0*ResourceHolder.scaleFactor), (int) (20*ResourceHolder.scaleFactor), (int) (0*ResourceHolder.scaleFactor));
            
            // タグ選択した時の処理
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedIds.contains(option.code)){
                        // Boxing to Integer makes remove match by value; a plain int argument
                        // would be taken as an index.
                        selectedIds.remove(Integer.valueOf(option.code));
                    }else {
                        selectedIds.add(option.code);
                    }
                    notifyDataSetChanged();
                }
            });

            // キーの値を見て選択済みかどうかわかりやすく表示
            if(selectedIds.contains(option.code)){
                convertView.setBackgroundColor(Color.parseColor("#8B4513"));
                TextView listViewTextView = (TextView)convertView.findViewById(R.id.tag_tv);
                listViewTextView.setTextColor(Color.parseColor("#FFFFFF"));;
            }else {
                convertView.setBackgroundColor(Color.parseColor("#00000000"));
                TextView listViewTextView = (TextView)convertView.findViewById(R.id.tag_tv);
                listViewTextView.setTextColor(Color.parseColor("#8B4513"));
            }
        }

        return convertView;
    }

}
