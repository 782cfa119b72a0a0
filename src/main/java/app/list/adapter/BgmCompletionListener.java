/*
 * When a clip started from a BGM row finishes, releases the shared ambient player, sets that row's
 * icon back to play and clears the adapter's playingPath, so the next click starts playback
 * instead of stopping it.
 */
package app.list.adapter;

import android.media.MediaPlayer;

class BgmCompletionListener implements MediaPlayer.OnCompletionListener {

    final BgmPlayClickListener clickListener;

    BgmCompletionListener(BgmPlayClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clickListener.adapter.playerHolder.ambientPlayer.release();
        clickListener.playView.setImageBitmap( clickListener.playBitmap );
        clickListener.adapter.playingPath = "";
    }
}
