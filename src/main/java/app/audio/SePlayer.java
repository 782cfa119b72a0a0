/*
 * Plays a sound effect file once from disk. Each call stops and frees the previous player, so a
 * new effect cuts off one still sounding. A missing file falls back by rewriting AppState.title,
 * as in the other players.
 */
package app.audio;

import android.media.MediaPlayer;

import java.io.File;

import app.AppState;

public class SePlayer extends SoundPlayer {

    /**
     * SEを再生する
     */
    public void playSe(String seFile) {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.stop();
            player.release();
            player = new MediaPlayer();
        }
        player.setVolume(volume, volume);
        try {

            if(new File(AppState.title + seFile).exists() == false) {
                AppState.title = "/data/data/jp.co.draredex.novelchan/files/";
            }
            setSource(AppState.title + seFile);
            player.prepare();
            player.setLooping(false);
            player.start();

        } catch (Exception e) {
        }
    }
}
