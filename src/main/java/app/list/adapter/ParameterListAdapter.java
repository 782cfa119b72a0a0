/*
 * Lists Instruction entries as rows showing each instruction's text and a parameter key made of
 * "flag_" and its sequence number. On every bind the row width is set from
 * ResourceHolder.viewHeight and the text sizes from ResourceHolder.scaleFactor.
 */
package app.list.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ParameterListAdapter extends ArrayAdapter<Instruction> {
    /**
     * The list given to the constructor, read directly by position in getView rather than through
     * getItem.
     */
    List<Instruction> items;
    private LayoutInflater inflater;


    public ParameterListAdapter(Context context, List<Instruction> parameterList) {
        super(context, 0, parameterList);
        items = parameterList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_parameter_list,
                    null);
        }


        // Gives every row a width equal to ResourceHolder.viewHeight and a wrap-content height,
        // replacing any layout params from inflation.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ResourceHolder.viewHeight, AbsListView.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(params);

        ((TextView) convertView.findViewById(R.id.parameter_name))
                .setText(items.get(position).text);

        c_2.h0((TextView) convertView.findViewById(R.id.parameter_name), 0, (int) (30 * ResourceHolder.scaleFactor));

        // The name text is 24 px and the key text 18 px, times scaleFactor, e.g. 36 px and 27 px
        // when scaleFactor is 1.5; a sequence of 5 shows the key as "パラメータkey：flag_5".
        TextView tv = (TextView)convertView.findViewById(R.id.parameter_name);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * ResourceHolder.scaleFactor);
        ((TextView) convertView.findViewById(R.id.parameter_key))
                .setText("パラメータkey：" + "flag_" + items.get(position).sequence);



        c_2.j0((TextView) convertView.findViewById(R.id.parameter_key), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, (int) (10 * ResourceHolder.scaleFactor), 0, (int) (30 * ResourceHolder.scaleFactor));

        ((TextView) convertView.findViewById(R.id.parameter_key)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * ResourceHolder.scaleFactor);
        return convertView;
    }
}
