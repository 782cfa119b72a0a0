/*
 * Binds each ResponseHolder to a row showing its name and description, sized by multiplying fixed
 * base values by ResourceHolder.scaleFactor. The constructor fetches the inflater once. getView
 * reuses a recycled row when given one and otherwise inflates a new one, then resizes it and fills
 * in its text.
 */
package app.list.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.data.holder.ResponseHolder;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ScriptTypeAdapter extends ArrayAdapter<ResponseHolder> {

    private LayoutInflater inflater;

    public ScriptTypeAdapter(Context context, List<ResponseHolder> objs) {
        super(context, 0, objs);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 再利用できるViewがなければ生成
            convertView = inflater.inflate(R.layout.listview_select_script_type, null);
        }

        // 表示
        parent.getContext();
        ResponseHolder script = getItem(position);
        // A null item leaves the row as inflated or as it was last bound, with no new text or
        // sizes.
        if (script != null) {

            // 要素
            int itemAllWidth = (int)(596*ResourceHolder.scaleFactor);
            int itemHeight = (int) (100*ResourceHolder.scaleFactor);
            // FrameLayout params are used here, so this assumes list_element_ll sits directly
            // inside a FrameLayout in the row layout.
            FrameLayout.LayoutParams itemFLP = new FrameLayout.LayoutParams(itemAllWidth, itemHeight);
            LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.list_element_ll);

            ll.setLayoutParams(itemFLP);
            // 作品名
            TextView nameTv = (TextView)convertView.findViewById(R.id.name_tv);
            nameTv.setText(script.getName());
            // 説明文
            TextView explanationTv = (TextView)convertView.findViewById(R.id.explanation_tv);
            explanationTv.setText(script.getDescription());

            nameTv = (TextView)convertView.findViewById(R.id.name_tv);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (24*ResourceHolder.scaleFactor));
            explanationTv = (TextView)convertView.findViewById(R.id.explanation_tv);
            explanationTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (16*ResourceHolder.scaleFactor));

        }

        return convertView;
    }
}
