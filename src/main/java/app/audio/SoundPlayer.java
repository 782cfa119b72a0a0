/*
 * Base for the app's sound players, holding one MediaPlayer, its volume and a fade-out handler
 * that subclasses share. Subclasses create and prepare the player; this class offers pause, resume
 * and release that do nothing when there is no player, and a fade that lowers the volume until it
 * frees the player. state is 1 while a fade runs and 0 once it has ended or a subclass has taken
 * over playback.
 */
package app.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class SoundPlayer {

    public MediaPlayer player;
    public float volume = 1.0f;
    public Handler handler = null;
    public int state = 1;

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    public void pause() {

        if (player == null) {
            return;
        }
        if (player.isPlaying() == false) {
            return;
        }
        player.pause();
    }

    public void resume() {

        if (player == null) {
            return;
        }
        player.start();
    }

    public void setSource(String path) {

        FileInputStream fis;
        try {
            fis = new FileInputStream(path);
            FileDescriptor fd = fis.getFD();
            player.setDataSource(fd);
        } catch (IOException e) {
        }
    }

    public void release() {

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Each step lowers the volume by 0.01 and reschedules itself 50 ms later, so from 1.0 the fade
     * takes about 100 steps, roughly five seconds. At zero it frees the player and restores the
     * volume to 1 for the next track.
     */
    public void startFadeOut() {

        state = 1;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {

                    if (player == null) {
                        return;
                    }
                    if (state == 0) {
                        return;
                    }
                    if (player.isPlaying() == false) {
                        return;
                    }

                    volume -= 0.01f;
                    if (volume <= 0) {
                        release();
                        state = 0;
                        volume = 1;
                        return;
                    }

                    player.setVolume(volume, volume);
                    handler.sendEmptyMessageDelayed(1, 50);
                }
            }
        };

        handler.sendEmptyMessage(1);
    }
}
