/*
 * Binds BgmItem rows to a list view: each row gets scaled layout, a title, an author line and a
 * play button whose BgmPlayClickListener shares this adapter's playingPath and playingView with
 * every other row. Those two fields, with the ambient player held by playerHolder, form a single
 * playback state for the whole list, so starting one row stops the clip that was playing before
 * it. BgmCompletionListener resets the same state when a clip ends on its own.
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

import java.util.List;

import androidx.core.app.c_2;
import app.popup.BgmPlayPopup;
import common.util.StringUtils;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.BgmItem;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class BgmPlayAdapter extends ArrayAdapter<BgmItem> {

    /**
     * Popup whose ambientPlayer all rows of this list share for playback.
     */
    public BgmPlayPopup playerHolder;
    private LayoutInflater inflater;

    /**
     * Path of the clip now playing; the empty string means nothing is playing, which the click
     * listener checks before releasing the player.
     */
    String playingPath = "";
    /**
     * Play icon of the row last clicked, so a click on another row can set it back to the play
     * bitmap.
     */
    ImageView playingView = null;

    public BgmPlayAdapter(Context context, List<BgmItem> entries, BgmPlayPopup player) {
        super(context, 0, entries);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        playerHolder = player;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; every field below, the click listener included, is
        // set again on each bind, so nothing from the previous item carries over.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_script_play_bgm, null);
        }

        final Context context = parent.getContext();

        final BgmItem entry = getItem(position);

        if( entry != null ) {

            float scale = ResourceHolder.scaleFactor;

            // Sizes are design pixels times ResourceHolder.scaleFactor, truncated by the int cast:
            // with scale 1.5 the row is 894 by 225.
            FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams((int) (596 * scale), (int) (150 * scale));
            FrameLayout mainFv = convertView.findViewById(R.id.bgm_list_fl);
            mainFv.setLayoutParams(mainLp);

            View left = convertView.findViewById(R.id.left_fl);
            c_2.e0(left, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (20 * scale), (int) (15 * scale), (int) (212 * scale), (int) (15 * scale));

            View right = convertView.findViewById(R.id.right_fl);
            c_2.e0(right, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (404 * scale), (int) (15 * scale), (int) (15 * scale), (int) (15 * scale));

            View tv_author = convertView.findViewById(R.id.author_tv);
            c_2.e0(tv_author, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, (int) (0 * scale), (int) (60 * scale), (int) (0 * scale), (int) (0 * scale));

            ((TextView)convertView.findViewById(R.id.title_tv)).setText(entry.title);
            float textSize = 25;
            TextView tmpView = (TextView)convertView.findViewById(R.id.title_tv);
            ((TextView)StringUtils.findScaledTextView(scale, textSize, tmpView, 0, convertView, R.id.author_tv)).setText(StringUtils.newBuilder("作者：").append(entry.author).toString());
            ((TextView)convertView.findViewById(R.id.author_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);

            // Both icons are loaded on each bind and handed to the listener, which swaps them when
            // playback starts or stops.
            Bitmap play = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_play.png");
            Bitmap stop = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/btn_sc_stop.png");

            ((ImageView)(convertView.findViewById(R.id.play_iv))).setImageBitmap( play );
            ((ImageView)(convertView.findViewById(R.id.play_iv))).setTag( new Integer(position) );
            ImageView playView = (ImageView)(convertView.findViewById(R.id.play_iv)) ;

            // The listener looks up its item by this tag, so the tag must hold the row's current
            // position.
            playView.setTag(position);
            playView.setOnClickListener(new BgmPlayClickListener(this, play, playView, stop));

        }

        return convertView;

    }

}
