/*
 * Toggles playback for one row of the sound list, with playerHolder.mode choosing the player: mode
 * 11 plays the code as "<number>.mp3" on bgmPlayer, mode 13 plays "as_<number>.mp3" on
 * ambientPlayer, and any other mode ignores the click. Both branches use the adapter's
 * playingIndex, where 0 means nothing plays, and playingView to stop the clip already playing
 * before another starts, and both attach a completion listener that resets that state.
 */
package app.list.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import jp.co.draredex.novelchan.data.BgmItem;

class SoundClickListener implements View.OnClickListener {

    final SoundListAdapter adapter;
    final BgmItem bgmItem;
    final Bitmap playBitmap;
    final ImageView playView;
    final Bitmap stopBitmap;

    SoundClickListener(SoundListAdapter adapter, BgmItem bgmItem, Bitmap playBitmap, ImageView playView, Bitmap stopBitmap) {
        this.adapter = adapter;
        this.bgmItem = bgmItem;
        this.playBitmap = playBitmap;
        this.playView = playView;
        this.stopBitmap = stopBitmap;
    }

    @Override
    public void onClick(View v) {

        // The mode is read on each click, so it follows whatever value the popup holds at that
        // moment.
        if(adapter.playerHolder.mode == 11) {
            // code must parse as an int, else NumberFormatException. Parsing normalises it, so
            // "007" and "7" count as the same row.
            if(adapter.playingIndex != Integer.parseInt(bgmItem.code)) {
                // Zero means nothing plays, so there is no clip to release and no icon to reset.
                if(adapter.playingIndex != 0) {
                    adapter.playerHolder.bgmPlayer.release();
                    adapter.playingView.setImageBitmap(playBitmap);
                }
                adapter.playingIndex = Integer.parseInt(bgmItem.code);
                // Code "007" plays "7.mp3".
                adapter.playerHolder.bgmPlayer.playOnce(Integer.parseInt(bgmItem.code)+".mp3");
                playView.setImageBitmap(stopBitmap);
                // SoundHeroCompletionListener pairs with bgmPlayer; the mode 13 branch attaches a
                // different listener for ambientPlayer.
                adapter.playerHolder.bgmPlayer.player.setOnCompletionListener(new SoundHeroCompletionListener(this));
            }
            else {
                // Same number again: this row is playing, so the click stops it and clears the
                // index.
                adapter.playerHolder.bgmPlayer.release();
                playView.setImageBitmap(playBitmap);
                adapter.playingIndex = 0;
            }

            // Recorded on both outcomes so the next click on another row resets this icon.
            adapter.playingView = playView;
        }
        else if(adapter.playerHolder.mode == 13) {
            if(adapter.playingIndex != Integer.parseInt(bgmItem.code)) {
                if(adapter.playingIndex != 0) {
                    adapter.playerHolder.ambientPlayer.release();
                    adapter.playingView.setImageBitmap(playBitmap);
                }
                adapter.playingIndex = Integer.parseInt(bgmItem.code);
                // Mode 13 adds a prefix, so code "12" plays "as_12.mp3".
                adapter.playerHolder.ambientPlayer.playOnce("as_" + Integer.parseInt(bgmItem.code)+".mp3");
                playView.setImageBitmap(stopBitmap);
                adapter.playerHolder.ambientPlayer.player.setOnCompletionListener(new SoundSeCompletionListener(this));
            }
            else {
                adapter.playerHolder.ambientPlayer.release();
                playView.setImageBitmap(playBitmap);
                adapter.playingIndex = 0;
            }

            adapter.playingView = playView;
        }
    }
}
