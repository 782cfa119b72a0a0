/*
 * Binds sound-effect BgmItem rows, each with a title and a play button whose SeClickListener
 * shares this adapter's player, playingIndex and playingView. Those fields hold one playback state
 * for the list: clicking a different row stops the current clip first, and SeCompletionListener
 * resets the state when a clip ends. Unlike the BGM list, playback goes through a RepeatPlayer
 * passed in rather than a popup.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import androidx.core.app.c_2;
import app.audio.RepeatPlayer;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SeListAdapter extends ArrayAdapter<BgmItem> {

    private LayoutInflater inflater;
    /**
     * RepeatPlayer shared by all rows; the click and completion listeners release and restart it.
     */
    RepeatPlayer player = null;
    /**
     * Number parsed from the playing item's code; 0 means nothing is playing.
     */
    int playingIndex = 0;
    /**
     * Icon of the row last clicked, set back to play when another row starts.
     */
    ImageView playingView = null;
    /**
     * Number parsed from the code of the row bound most recently; overwritten on every bind.
     */
    int itemIndex;

    public SeListAdapter(Context context, List<BgmItem> entries, RepeatPlayer player) {
        super(context, 0, entries);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.player = player;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused; its title, icon and listener are set again on every bind.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_script_play_se_2, null);
        }

        final Context context = parent.getContext();

        final BgmItem entry = getItem(position);

        if( entry != null ) {

            // code needs "_" followed by an int: "a_7" and "a_7_2" both give 7. No underscore
            // throws ArrayIndexOutOfBoundsException; a non-numeric part throws
            // NumberFormatException.
            itemIndex = Integer.parseInt(entry.code.split("_")[1]);

            float scale = ResourceHolder.scaleFactor;

            // 596 by 150 design pixels times scaleFactor, truncated: scale 1.25 gives 745 by 187.
            FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams((int) (596 * scale), (int) (150 * scale));
            FrameLayout mainFv = convertView.findViewById(R.id.se_list_fl);
            mainFv.setLayoutParams(mainLp);

            View left = convertView.findViewById(R.id.left_fl);
            c_2.e0(left, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (20 * scale), (int) (15 * scale), (int) (212 * scale), (int) (15 * scale));

            View right = convertView.findViewById(R.id.right_fl);
            c_2.e0(right, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (404 * scale), (int) (15 * scale), (int) (15 * scale), (int) (15 * scale));

            ((TextView)convertView.findViewById(R.id.title_tv)).setText(entry.title);

            // Icons are loaded on each bind and given to the listener, which swaps them as
            // playback starts and stops.
            Bitmap play = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_play.png");
            Bitmap stop = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_stop.png");

            ((ImageView)(convertView.findViewById(R.id.play_iv))).setImageBitmap( play );
            ((ImageView)(convertView.findViewById(R.id.play_iv))).setTag( new Integer(position) );
            ImageView playView = (ImageView)(convertView.findViewById(R.id.play_iv));

            // The listener gets the item itself, so it does not depend on the position tag.
            playView.setOnClickListener(new SeClickListener(this, play, entry, playView, stop));

        }
        return convertView;
    }

}
