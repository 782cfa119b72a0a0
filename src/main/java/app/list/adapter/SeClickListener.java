/*
 * Toggles playback for one sound-effect row, keyed by the number after the first underscore in the
 * item code rather than by path. The adapter's playingIndex of 0 means nothing is playing, so a
 * click on a new row releases the old clip and resets its icon only when that index is non-zero.
 */
package app.list.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import jp.co.draredex.novelchan.data.BgmItem;

class SeClickListener implements View.OnClickListener {

    final SeListAdapter adapter;
    final Bitmap playBitmap;
    final BgmItem bgmItem;
    final ImageView playView;
    final Bitmap stopBitmap;

    SeClickListener(SeListAdapter adapter, Bitmap playBitmap, BgmItem bgmItem, ImageView playView, Bitmap stopBitmap) {
        this.adapter = adapter;
        this.playBitmap = playBitmap;
        this.bgmItem = bgmItem;
        this.playView = playView;
        this.stopBitmap = stopBitmap;
    }

    @Override
    public void onClick(View v) {

        // index of this row's item
        int index = Integer.parseInt(bgmItem.code.split("_")[1]);

        // With code "se_12" the index is 12; if it equals playingIndex this row is playing, and
        // the else branch stops it.
        if(adapter.playingIndex != index) {
            if(adapter.playingIndex != 0) {
                adapter.player.release();
                adapter.playingView.setImageBitmap(playBitmap);
            }
            adapter.playingIndex = index;
            adapter.player.playSingle(bgmItem.path);
            playView.setImageBitmap(stopBitmap);
            // SeCompletionListener resets the icon and index when the clip ends without another
            // click.
            adapter.player.player.setOnCompletionListener(new SeCompletionListener(this));
        }
        else {
            adapter.player.release();
            playView.setImageBitmap(playBitmap);
            adapter.playingIndex = 0;
        }

        adapter.playingView = playView;
    }
}
