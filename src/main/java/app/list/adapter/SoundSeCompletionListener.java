/*
 * Runs when a clip started from the sound list's mode 13 branch ends: releases ambientPlayer, sets
 * that row's icon back to play and clears playingIndex to 0.
 */
package app.list.adapter;

import android.media.MediaPlayer;

class SoundSeCompletionListener implements MediaPlayer.OnCompletionListener {

    final SoundClickListener clickListener;

    SoundSeCompletionListener(SoundClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clickListener.adapter.playerHolder.ambientPlayer.release();
        clickListener.playView.setImageBitmap( clickListener.playBitmap );
        clickListener.adapter.playingIndex = 0;
    }
}
