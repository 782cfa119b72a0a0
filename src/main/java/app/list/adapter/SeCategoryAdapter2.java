/*
 * Shows sound-effect categories as one-line rows reading the section's subtitle followed by its
 * level in parentheses. For example, subtitle "Doors" with level 5 reads "Doors (5)". Rows are 596
 * by 120 design units scaled by ResourceHolder.scaleFactor, and a recycled view is reused when one
 * is passed in.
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
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SeCategoryAdapter2 extends ArrayAdapter<Section> {
    private ScriptListActivity activity;
    private LayoutInflater inflater;

    public SeCategoryAdapter2(ScriptListActivity activity) {
        super(activity, 0);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view starts as the recycled one and is replaced only when none was passed in.
        View view = convertView;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.listview_script_play_se_1, null);
        }
        Context context = parent.getContext();
        Section bind = getItem(position);
        float g = ResourceHolder.scaleFactor;
        if (bind != null) {
            // The row height is 120 design units, shorter than the 200 used by the image lists,
            // since this row holds only text.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (596.0f * g), (int) (120.0f * g));
            ((FrameLayout) view.findViewById(R.id.se_list_fl)).setLayoutParams(p);

            c_2.e0(view.findViewById(R.id.se_category_tv), -2, -2, (int) (20.0f * g),(int)(20.0f * g), (int)(20.0f * g), (int)(20.0f * g));
            ((TextView) view.findViewById(R.id.se_category_tv)).setText(bind.subtitle + " (" + bind.level + ")");
        }
        return view;
    }
}
