/*
 * Plays background music files from disk through the shared SoundPlayer player, either looping or
 * once. Both paths replace any current track with a fresh MediaPlayer at the current volume.
 */
package app.audio;

import android.media.MediaPlayer;

import java.io.File;

import app.AppState;

public class BgmPlayer extends SoundPlayer {

    /**
     * Creates the player lazily, so callers always get a non-null instance, even before any track
     * has played.
     */
    public MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    /**
     * BGMを繰り返し再生する
     */
    public void playLoop(String bgmFile) {

        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.stop();
            player.release();
            player = new MediaPlayer();
        }
        player.setVolume(volume, volume);
        try {
            state = 0;

            if (handler != null) {
                // state が 0 なのでフェードアウト中のハンドラはここで止まる
                handler.sendEmptyMessage(1);
            }

            // If the file is missing under AppState.title, that global prefix is rewritten to a
            // fixed app files directory. The new prefix then holds for every later lookup by all
            // players.
            if(new File(AppState.title + bgmFile).exists() == false) {
                AppState.title = "/data/data/jp.co.draredex.novelchan/files/";
            }
            setSource(AppState.title + bgmFile);
            player.prepare();
            player.setLooping(true);
            player.start();

        } catch (Exception e) {
        }
    }

    /**
     * BGMを1回再生する
     */
    public void playOnce(String bgmFile) {

        // Unlike playLoop, this leaves state and any fade handler untouched.
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.stop();
            player.release();
            player = new MediaPlayer();
        }
        player.setVolume(volume, volume);

        try {
            if(new File(AppState.title + bgmFile).exists() == false) {
                AppState.title = "/data/data/jp.co.draredex.novelchan/files/";
            }
            setSource(AppState.title + bgmFile);
            player.prepare();
            player.setLooping(false);
            player.start();

        } catch (Exception e) {
        }
    }
}
