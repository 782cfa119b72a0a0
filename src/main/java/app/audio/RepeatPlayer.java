/*
 * Plays sound effects from disk either once or repeatedly with a gap between plays, driven by
 * MediaPlayer completion callbacks. The player is reset and reused between calls. Callbacks
 * release it and set it to null when playback ends, so the next call builds a new one. The paused
 * flag, set from outside through setPaused, decides in endless mode whether each repeat starts or
 * pauses.
 */
package app.audio;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;

import app.AppState;

public class RepeatPlayer extends SoundPlayer {

    /**
     * Counts completions for the current playWithRepeat call and is reset to zero when it starts.
     */
    int repeatCount = 0;
    boolean paused = false;

    /**
     * 音声を繰り返し再生する
     */
    public void playWithRepeat(String seFile, final int repeat, final float interval, final int repeatTimes) {
        repeatCount = 0;

        if(player == null) {
            player = new MediaPlayer();
            player.setVolume(volume, volume);
        } else {
            player.reset();
        }
        player.setVolume(volume, volume);

        try {
            if(new File(AppState.title + seFile).exists() == false) {
                AppState.title = "/data/data/jp.co.draredex.novelchan/files/";
            }
            setSource(AppState.title + seFile);
            // Only a repeat value of 1 enables repeating; any other value plays the file once and
            // frees the player when it ends.
            if(repeat == 1) {
                player.prepare();
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Handler handler = new Handler();
                        // The next play waits interval seconds, converted to milliseconds; an
                        // interval of 1.5 gives a 1500 ms gap.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 無限ループ
                                    if (repeatTimes == -1) {
                                        if (paused) {
                                            player.pause();
                                        } else {
                                            player.start();
                                        }
                                    } else {
                                        // 回数指定あり
                                        repeatCount++;
                                        // repeatTimes is the total number of plays. With 3, the
                                        // first two completions raise the count to 1 and 2 and
                                        // restart playback, and the third completion reaches 3 and
                                        // frees the player. Values of 1 or less give a single
                                        // play.
                                        if (repeatCount < repeatTimes) {
                                            player.start();
                                        } else {
                                            player.release();
                                            player = null;
                                        }
                                    }
                                } catch (Exception e) {
                                }

                            }
                        }, (long) (interval * 1000));
                    }
                });
            } else {
                player.prepare();
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        player.release();
                        player = null;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 1回再生する
     */
    public void playSingle(String bgmFile) {

        if (player == null) {
            player = new MediaPlayer();
        } else {
            // reset returns the existing player to its idle state, so setSource can be called on
            // it again.
            player.reset();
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
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    player.release();
                    player = null;
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * The endless repeat loop reads this only at the moment each delayed restart runs.
     */
    public void setPaused(boolean disabled) {
        this.paused = disabled;
    }
}
