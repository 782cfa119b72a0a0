/*
 * Runnable that runs the activity's next script command, unless the activity is already exiting.
 */
package jp.co.draredex.novelchan.activity;

	class AutoAdvanceTask implements Runnable {
		final PlayAndengineActivity activity;
		AutoAdvanceTask(PlayAndengineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (!activity.exiting) {
				activity.runNextCommand();
			}
		}

	}
