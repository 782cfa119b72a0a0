/*
 * Binds Section rows into the BGM row layout, showing each Section through the first BgmItem in
 * its elements. Every row's SoundClickListener shares this adapter's playingIndex and playingView
 * plus the players held by playerHolder, so starting one row stops the clip that was playing.
 * playerHolder.mode decides at bind time whether the author line is filled, and at click time
 * which player is used.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.c_2;
import app.popup.BgmPlayPopup;
import common.util.StringUtils;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.ScriptListActivity;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.data.Section;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SoundListAdapter extends ArrayAdapter<Section> {

    public BgmPlayPopup playerHolder;
    private ScriptListActivity activity;
    private LayoutInflater inflater;

    /**
     * Number from the playing item's code; 0 means nothing is playing.
     */
    int playingIndex = 0;
    /**
     * Icon of the row last clicked, set back to play by the next click on another row.
     */
    ImageView playingView = null;

    /**
     * Starts with no items; the context must be a ScriptListActivity, or the cast throws
     * ClassCastException.
     */
    public SoundListAdapter(Context context, BgmPlayPopup player) {
        super(context, 0);
        activity = (ScriptListActivity)context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        playerHolder = player;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_script_play_bgm, null);
        }

        final Context context = parent.getContext();

        final Section sed = getItem(position);
        // Only the first element is shown; an empty elements list makes get(0) throw
        // IndexOutOfBoundsException.
        final BgmItem entry = sed.elements.get(0);

        if( entry != null ) {
            float scale = ResourceHolder.scaleFactor;

            // With scale 1.5 the row is 894 by 225 pixels; the int cast truncates any fraction.
            FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams((int) (596 * scale), (int) (150 * scale));
            FrameLayout mainFv = convertView.findViewById(R.id.bgm_list_fl);
            mainFv.setLayoutParams(mainLp);

            View left = convertView.findViewById(R.id.left_fl);
            c_2.e0(left, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (20 * scale), (int) (15 * scale), (int) (212 * scale), (int) (15 * scale));

            View right = convertView.findViewById(R.id.right_fl);
            c_2.e0(right, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (404 * scale), (int) (15 * scale), (int) (15 * scale), (int) (15 * scale));

            View tv_author = convertView.findViewById(R.id.author_tv);
            c_2.e0(tv_author, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (0 * scale), (int) (75 * scale), (int) (0 * scale), (int) (0 * scale));

            ((TextView)convertView.findViewById(R.id.title_tv)).setText(entry.title);
            ((TextView)convertView.findViewById(R.id.title_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);

            // Only mode 11 writes the author line, as a fixed label followed by entry.author.
            if(playerHolder.mode == 11) {
                ((TextView) convertView.findViewById(R.id.author_tv)).setText(StringUtils.newBuilder("作者：").append(entry.author).toString());
                ((TextView) convertView.findViewById(R.id.author_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
            }

            // Icons are loaded on each bind and swapped by the listener as playback starts and
            // stops.
            Bitmap play = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_play.png");
            Bitmap stop = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_stop.png");

            ((ImageView)(convertView.findViewById(R.id.play_iv))).setImageBitmap( play );
            ((ImageView)(convertView.findViewById(R.id.play_iv))).setTag( new Integer(position) );
            ImageView playView = (ImageView)(convertView.findViewById(R.id.play_iv)) ;

            // The listener gets the item directly and parses its code on each click.
            playView.setOnClickListener(new SoundClickListener(this, entry, play, playView, stop));

        }

        return convertView;

    }

}
