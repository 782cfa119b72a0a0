/*
 * Runs when a clip started from the sound list's mode 11 branch ends: releases bgmPlayer, sets
 * that row's icon back to play and clears playingIndex to 0.
 */
package app.list.adapter;

import android.media.MediaPlayer;

class SoundHeroCompletionListener implements MediaPlayer.OnCompletionListener {

    final SoundClickListener clickListener;

    SoundHeroCompletionListener(SoundClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clickListener.adapter.playerHolder.bgmPlayer.release();
        clickListener.playView.setImageBitmap( clickListener.playBitmap );
        clickListener.adapter.playingIndex = 0;
    }
}
