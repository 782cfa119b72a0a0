/*
 * Main touch handler for the engine-based play screen. A press records where it started, and a
 * second pointer marks a two-finger tap. On release, it either runs edit handling, runs the
 * two-finger-tap handler, does nothing during fast-forward, asks to skip after a long leftward
 * swipe, or otherwise finishes typing the current page or moves on to the next page or command.
 */
package jp.co.draredex.novelchan.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.dialog.ConfirmDialog;
import jp.co.draredex.novelchan.R;

	class PlayAndengineTouchListener implements View.OnTouchListener {
		final PlayAndengineActivity activity;
		PlayAndengineTouchListener(PlayAndengineActivity activity) {
			this.activity = activity;
		}


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Masking separates the action code from the pointer-index bits, so
			// ACTION_POINTER_DOWN matches whichever pointer went down.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				activity.swipeStartX = event.getX();
				activity.swipeStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Edit handling does not end the chain. The empty edit-mode branch below then
				// keeps the normal tap path from also running.
				if (activity.editMode) {
					activity.handleEditTouch();
				}
				if (activity.twoFingerTap) {
					activity.handleTwoFingerTap();
				} else if (activity.editMode) {
				} else if (activity.fastForward == 1) {
				} else {
					activity.swipeEndX = event.getX();
					activity.swipeEndY = event.getY();
					float diffX = activity.swipeStartX - activity.swipeEndX;
					float diffY = activity.swipeStartY - activity.swipeEndY;
					// Horizontal travel over 100 pixels counts as a swipe. For example, a start of
					// 400 and an end of 250 give diffX 150, a leftward swipe that asks to skip.
					if(Math.abs(diffX) > 100) {
						// Swipes are ignored while a choice is on screen.
						if (activity.commandType.equals("select") || activity.commandType.equals("select_w_pc")) {
						} else if (diffX > 0 ) {
							ConfirmDialog dialog = new ConfirmDialog(activity, "テキストをスキップしますか？", true, null);
							dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
								
								@Override
								public void onConfirm() {
									if (activity.textTimer != null) {
										activity.textTimer.cancel();
									}
									((ImageView)activity.findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
									// Fast-forward is set before resuming. With no pages left the
									// next command runs; otherwise message 1 is removed and sent
									// again, so exactly one typing message is queued.
									activity.fastForward = 1;

									if (activity.textPages.size() == 0) {
										activity.runNextCommand();
									} else {
										activity.typingHandler.removeMessages(1);
										activity.typingHandler.sendEmptyMessage(1);
									}
								}
								
								@Override
								public void onCancel() {
								}
							});
							dialog.show();
				   			Math.abs(diffX);
						}
					} else {
						// Taps do nothing while a choice or the backlog window is showing.
						if (activity.commandType.equals("select") || activity.commandType.equals("select_w_pc")) { 
						} else if(((FrameLayout)activity.findViewById(R.id.back_log_window_fl)).getVisibility() == View.VISIBLE) {
						} else {
							if (activity.textTimer != null) {
								activity.textTimer.cancel();
							}
							((ImageView)activity.findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
							// charIndex 0 is treated as the current page having finished typing.
							// The tap then shows the next page if any remain, or else runs the
							// next command.
							if (activity.charIndex == 0) {
								if (activity.typingHandler.hasMessages(1)) {
									activity.typingHandler.removeMessages(1);
								}
								if (activity.textPages.size() == 0) {
									activity.runNextCommand();
								} else {
									activity.showNextPage(false);
								}
							} else {
								// Mid-typing, the tap shows the whole current page at once, stops
								// the typing messages, resets the typing state, removes that page
								// from the queue and restarts the blink.
								try {
									activity.textView.setText((CharSequence) activity.textPages.get(0));
									if (activity.typingHandler.hasMessages(1)) {
										activity.typingHandler.removeMessages(1);
									}
								} catch (Exception e) {
								}
								activity.charIndex = 0;
								activity.typedText = "";
								if (activity.textPages.size() > 0) {
									activity.textPages.remove(0);
								}
								PlayAndengineActivity.startTextBlink(activity);
							}
						}

					}
					// Returning here skips the reset below. So twoFingerTap and fastForward are
					// cleared only on the tap, edit and fast-forward paths, and a tap during
					// fast-forward turns fast-forward off.
					return true;
				}
				activity.twoFingerTap = false;
				activity.fastForward = 0;
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Gets the index of the pointer that went down. Index 1 is the second finger.
				int pointerIndex = (event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				String.valueOf(pointerIndex);
				if (pointerIndex == 1) {
					activity.twoFingerTap = true;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				break;
			}
			return true;
		}
	}
