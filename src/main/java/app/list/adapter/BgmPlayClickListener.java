/*
 * Toggles playback for one BGM row, using the adapter's playingPath to tell whether this row's
 * clip is the one playing. A click on a new path releases any earlier clip, resets the earlier
 * row's icon, plays this clip once and attaches a BgmCompletionListener; a click on the playing
 * path stops it.
 */
package app.list.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import jp.co.draredex.novelchan.data.BgmItem;

class BgmPlayClickListener implements View.OnClickListener {

    final BgmPlayAdapter adapter;
    final Bitmap playBitmap;
    final ImageView playView;
    final Bitmap stopBitmap;

    BgmPlayClickListener(BgmPlayAdapter adapter, Bitmap playBitmap, ImageView playView, Bitmap stopBitmap) {
        this.adapter = adapter;
        this.playBitmap = playBitmap;
        this.playView = playView;
        this.stopBitmap = stopBitmap;
    }

    @Override
    public void onClick(View v) {

        BgmItem entry = adapter.getItem((Integer) v.getTag());

        // A different path starts this clip; an equal path means this row is playing, so the else
        // branch stops it.
        if(!adapter.playingPath.equals(entry.path)) {
            if(!adapter.playingPath.isEmpty()) {
                adapter.playerHolder.ambientPlayer.release();
                adapter.playingView.setImageBitmap(playBitmap);
            }
            adapter.playingPath = entry.path;
            adapter.playerHolder.ambientPlayer.playOnce(entry.path);
            playView.setImageBitmap(stopBitmap);
            // Attached after playOnce, so it lands on whatever player that call leaves in the
            // player field.
            adapter.playerHolder.ambientPlayer.player.setOnCompletionListener(new BgmCompletionListener(this));
        }
        else {
            adapter.playerHolder.ambientPlayer.release();
            playView.setImageBitmap(playBitmap);
            adapter.playingPath = "";
        }

        // Recorded on both branches so the next click on another row knows which icon to reset.
        adapter.playingView = playView;
    }
}
