/*
 * Shows sound-effect categories as single text rows, each a Section's subtitle followed by its
 * level in parentheses. The adapter starts with no items, so rows appear only once items are added
 * to it.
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

public class SeCategoryAdapter extends ArrayAdapter<Section> {

    private ScriptListActivity activity;
    private LayoutInflater inflater;

    /**
     * Takes the activity itself, which serves both as the adapter's context and as the source of
     * the inflater.
     */
    public SeCategoryAdapter(ScriptListActivity activity) {
        super(activity, 0);
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_script_play_se_1, null);
        }

        final Context context = parent.getContext();

        final Section entry = getItem(position);

        // A null item leaves a recycled row as it was. As an example, subtitle "Rain" with level 2
        // shows "Rain (2)".
        if( entry != null ) {

            float scale = ResourceHolder.scaleFactor;

            // Rows here are 120 design pixels high rather than 150; with scale 1.5 that is 894 by
            // 180.
            FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams((int) (596 * scale), (int) (120 * scale));
            FrameLayout mainFv = convertView.findViewById(R.id.se_list_fl);
            mainFv.setLayoutParams(mainLp);

            View tv = convertView.findViewById(R.id.se_category_tv);
            c_2.e0(tv, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));

            ((TextView)convertView.findViewById(R.id.se_category_tv)).setText(entry.subtitle + " (" + entry.level + ")");

        }

        return convertView;

    }

}
