/*
 * Shows each string of the list as a seconds choice by appending "秒", so "5" appears as "5秒".
 * Every row with a non-null item gets a frame of 596 by 80 times scaleFactor and a 28 px text size
 * times scaleFactor.
 */
package app.list.adapter;

import android.content.Context;
import android.util.TypedValue;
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
 * 秒数設定のアダプタ
 */

// アダプターのクラス
public class SecondsAdapter2 extends ArrayAdapter<String> {
    private String label;
    private LayoutInflater inflater;

    // ListViewに表示される項目
    public SecondsAdapter2(Context context, List<String> objects) {
        super(context, 0, objects);
        label = label;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated without a parent; its size is set below on each bind.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listview_simple, null);
        }

        String item = getItem(position);
        // A null item leaves a recycled row unchanged, with the frame size and text it had before.
        if (null != item) {

            //FrameLayoutの縦横を設定
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (596 * ResourceHolder.scaleFactor), (int) (80 * ResourceHolder.scaleFactor));
            //リストのFrameLayoutにレイアウトを設定
            ((FrameLayout) convertView.findViewById(R.id.list_fl)).setLayoutParams(layoutParams);
            ((TextView) convertView.findViewById(R.id.tv)).setText(item + "秒");
            ((TextView) convertView.findViewById(R.id.tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * ResourceHolder.scaleFactor);
        }
        return convertView;
    }
}
