/*
 * Timer task that toggles the next-page indicator each time it fires. The toggle is posted through
 * a Handler created along with the task, so the view change runs on the thread that built the task
 * rather than on the timer's own thread.
 */
package jp.co.draredex.novelchan.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.TimerTask;

import jp.co.draredex.novelchan.R;

	class BlinkTask extends TimerTask {
		final PlayAndengineActivity activity;
			Handler handler = new Handler();

			BlinkTask(PlayAndengineActivity activity) {
			this.activity = activity;
		}
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Any state other than INVISIBLE, including GONE, is switched to INVISIBLE.
					if(((ImageView)activity.findViewById(R.id.icon_next_iv)).getVisibility() == View.INVISIBLE) {
						((ImageView)activity.findViewById(R.id.icon_next_iv)).setVisibility(View.VISIBLE);
					} else {
						((ImageView)activity.findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
