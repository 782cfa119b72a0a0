/*
 * Shows a list of strings as single text rows in their own row layout, each row showing the item
 * at its position. The adapter starts with no items.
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
import jp.co.draredex.novelchan.util.ResourceHolder;

public class VolumeAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public VolumeAdapter(Context context) {
        super(context, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused; its text is set again on every bind, so old text does not
        // remain.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_script_play_bgm_volume, null);
        }

        ((TextView)convertView.findViewById(R.id.volume_tv)).setText(getItem(position));

        View tv = convertView.findViewById(R.id.volume_tv);
        float scale = ResourceHolder.scaleFactor;
        // Passes ResourceHolder.viewHeight where the other adapters pass a MATCH_PARENT or
        // WRAP_CONTENT constant; the last four values are scaled design pixels, so 20 becomes 30
        // at scale 1.5.
        c_2.e0(tv, ResourceHolder.viewHeight, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (0 * scale), (int) (20 * scale), (int) (0 * scale), (int) (20 * scale));

        return convertView;

    }

}
