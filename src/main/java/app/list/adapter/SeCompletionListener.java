/*
 * Runs when a sound-effect clip ends: releases the adapter's player, sets the row's icon back to
 * play and sets playingIndex to 0, meaning nothing plays.
 */
package app.list.adapter;

import android.media.MediaPlayer;

class SeCompletionListener implements MediaPlayer.OnCompletionListener {

    final SeClickListener clickListener;

    SeCompletionListener(SeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clickListener.adapter.player.release();
        clickListener.playView.setImageBitmap( clickListener.playBitmap );
        clickListener.adapter.playingIndex = 0;
    }
}
