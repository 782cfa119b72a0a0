/*
 * Timer task that toggles the next icon's visibility on each run, so the icon blinks at the
 * timer's period.
 */
package jp.co.draredex.novelchan.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.TimerTask;

import jp.co.draredex.novelchan.R;

class NextIconBlinkTask extends TimerTask {
    final PlayActivity activity;
    /**
     * The Handler is bound to the thread that constructs the task, so the toggle runs there and
     * not on the timer thread. That thread needs a Looper.
     */
    Handler handler = new Handler();

    NextIconBlinkTask(PlayActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (((ImageView) activity.findViewById(R.id.icon_next_iv)).getVisibility() == View.INVISIBLE) {
                    ((ImageView) activity.findViewById(R.id.icon_next_iv)).setVisibility(View.VISIBLE);
                } else {
                    ((ImageView) activity.findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
