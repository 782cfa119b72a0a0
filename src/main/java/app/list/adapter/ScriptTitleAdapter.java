/*
 * Binds Section rows into the same row layout the BGM list uses, but fills in only the title text
 * and binds no play button. Which Section field is shown depends on playerHolder.mode, read at
 * bind time, so after the mode changes the text follows only once rows are bound again.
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

import androidx.core.app.c_2;
import app.popup.BgmPlayPopup;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ScriptTitleAdapter extends ArrayAdapter<Section> {

    private ScriptListActivity activity;
    private LayoutInflater inflater;

    public BgmPlayPopup playerHolder;

    /**
     * The context must be a ScriptListActivity, or the cast throws ClassCastException.
     */
    public ScriptTitleAdapter(Context context, List<Section> entries, BgmPlayPopup player) {
        super(context, 0, entries);
        activity = (ScriptListActivity)context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        playerHolder = player;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; the title text and its size are set again on each bind.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_script_play_bgm, null);
        }

        final Context context = parent.getContext();

        final Section entry = getItem(position);

        if( entry != null ) {

            float scale = ResourceHolder.scaleFactor;

            // The row is 596 by 150 design pixels times scaleFactor; with scale 2 that is 1192 by
            // 300.
            FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams((int) (596 * scale), (int) (150 * scale));
            FrameLayout mainFv = convertView.findViewById(R.id.bgm_list_fl);
            mainFv.setLayoutParams(mainLp);

            View left = convertView.findViewById(R.id.left_fl);
            c_2.e0(left, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (20 * scale), (int) (15 * scale), (int) (212 * scale), (int) (15 * scale));

            View right = convertView.findViewById(R.id.right_fl);
            c_2.e0(right, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (404 * scale), (int) (15 * scale), (int) (15 * scale), (int) (15 * scale));

            View tv_author = convertView.findViewById(R.id.author_tv);
            // Same call shape as in the BGM list, but author_tv gets 75 scaled where
            // BgmPlayAdapter passes 60.
            c_2.e0(tv_author, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (0 * scale), (int) (75 * scale), (int) (0 * scale), (int) (0 * scale));

            // Mode 11 shows the Section's title; every other mode shows its subtitle.
            if(playerHolder.mode == 11) {
                ((TextView)convertView.findViewById(R.id.title_tv)).setText(entry.title);
            }
            else {
                ((TextView)convertView.findViewById(R.id.title_tv)).setText(entry.subtitle);
            }
            ((TextView)convertView.findViewById(R.id.title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
        }

        return convertView;

    }
}
