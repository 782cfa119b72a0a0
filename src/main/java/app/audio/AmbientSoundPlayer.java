/*
 * Plays one looping ambient track from the app's bundled assets, using the player, volume and fade
 * state inherited from SoundPlayer.
 */
package app.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class AmbientSoundPlayer extends SoundPlayer {

    public AmbientSoundPlayer(Activity activity) {
        super();
        this.activity = activity;
    }

    private Activity activity;

    public void playAmbient(String ambientFile) {

        // Every call builds a fresh MediaPlayer, so a track already playing is stopped and freed
        // first.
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

            // The asset is opened with its start offset and declared length, so it plays straight
            // from the packaged assets; the descriptor is closed once the source is set.
            AssetFileDescriptor afd2 = this.activity.getApplicationContext().getAssets().openFd("Preset/AmbientSound/" + ambientFile);
            player.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getDeclaredLength());
            afd2.close();
            player.prepare();
            player.setLooping(true);
            player.start();

        } catch (Exception e) {
        }
    }
}
