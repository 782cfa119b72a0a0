/*
 * Touch handler for PlayActivity's play screen. A second finger arms a pending skip and a third
 * finger arms a pending auto; lifting a pointer while skip is armed opens a menu to quit, save and
 * quit, or save. On the final release, an armed skip is only cleared, an armed auto toggles the
 * parameter window for play types 1 and 2, and an active auto mode is only stopped. Otherwise,
 * swipes and taps drive the skip prompt, the backlog window and text paging.
 */
package jp.co.draredex.novelchan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import app.novel.db.DownloadStore;
import app.dialog.AppDialog;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.ResourceHolder;

import org.json.JSONObject;

	class PlayTouchListener implements View.OnTouchListener {
		final PlayActivity activity;
		PlayTouchListener(PlayActivity activity) {
			this.activity = activity;
		}


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
					activity.swipeStartX = event.getX();
					activity.swipeStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				
				// The menu already opened on ACTION_POINTER_UP, so the final release only clears
				// the skip flag.
				if (activity.hasPendingSkip) {
					activity.hasPendingSkip = false;
					
				} else if (activity.hasPendingAuto) {
					activity.hasPendingAuto = false;

					if (activity.currentCmd.equals("select") || activity.currentCmd.equals("select_w_pc")) {
					} else {
						// Pins the parameter window to the top right, scaled from a 370 by 430
						// base with 10 of margin. For example, at scaleFactor 1.5 it is 555 by 645
						// with 15 of margin.
						if (activity.playType == 1 || activity.playType == 2) {

							int left_m = (int)(370.0f * ResourceHolder.scaleFactor);
							int top_m = (int)(430.0f * ResourceHolder.scaleFactor);
							FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(left_m, top_m, Gravity.RIGHT);
							int padding_top = (int)(10.0f *ResourceHolder.scaleFactor);
							int padding_right = (int)(10.0f * ResourceHolder.scaleFactor);
							flp.setMargins(0, padding_top, padding_right, 0);
							((FrameLayout) activity.findViewById(R.id.parameter_window_fl)).setLayoutParams(flp);
							
							
							// Each armed-auto release flips the window between shown and hidden.
							if (((FrameLayout)activity.findViewById(R.id.parameter_window_fl)).getVisibility() == View.INVISIBLE) {
								((FrameLayout)activity.findViewById(R.id.parameter_window_fl)).setVisibility(View.VISIBLE);
							} else {
								((FrameLayout)activity.findViewById(R.id.parameter_window_fl)).setVisibility(View.INVISIBLE);
							}
						}
						System.out.println("done");
					}
				} else if (activity.autoMode == 1) {
					activity.autoMode = 0;
				} else if (activity.currentCmd.equals("select") || activity.currentCmd.equals("select_w_pc")) {
			    } else {
					activity.swipeEndX = event.getX();
					activity.swipeEndY = event.getY();
					float diffX = activity.swipeStartX - activity.swipeEndX;
					float diffY = activity.swipeStartY - activity.swipeEndY;
					// Horizontal travel beyond 100 pixels is checked before vertical travel. A
					// leftward swipe, where start minus end is positive, brings up the skip prompt
					// through AppDialog.
					if(Math.abs(diffX) > 100) {
				   		if (diffX > 0 ) {
				   			AppDialog dialog = new AppDialog(activity);
				   			dialog.createMessageDialog(16, "テキストをスキップしますか？");
				   			Math.abs(diffX);
				   		}
					} else if(Math.abs(diffY) > 100) {
			   			// A downward swipe (diffY negative, e.g. start 100 and end 300) opens the
			   			// backlog, but only if it is hidden. The backlog is built from the current
			   			// backLog list with text size 24 times the scale factor.
			   			if (diffY < 0){
			   				if(((FrameLayout)activity.findViewById(R.id.back_log_window_fl)).getVisibility() == View.INVISIBLE) {
			   					PlayActivity.BackLogAdapter adapter = activity.new BackLogAdapter(activity.backLog, 24.0f * ResourceHolder.scaleFactor);
			   					((ListView)activity.findViewById(R.id.back_log_lv)).setAdapter(adapter);
			   					Animation a = AnimationUtils.loadAnimation(activity, R.anim.chara_fadein);
			   			    	a.setDuration(500);
			   			    	a.setInterpolator(new LinearInterpolator());
			   					// The window is set to VISIBLE only once the fade-in ends, so the
			   					// visibility check above still reads INVISIBLE during the
			   					// animation.
			   					a.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										((FrameLayout)activity.findViewById(R.id.back_log_window_fl)).setVisibility(View.VISIBLE);
									}
								});
			   					((FrameLayout)activity.findViewById(R.id.back_log_window_fl)).startAnimation(a);
								
								
			   				}
			   			}
					} else {
						// Taps are ignored while the backlog is open.
						if (((FrameLayout)activity.findViewById(R.id.back_log_window_fl)).getVisibility() != View.VISIBLE) {
							// The timer is cancelled and cleared before the page changes, so the
							// null check stays valid for later taps.
							if (activity.timer != null) {
								activity.timer.cancel();
								activity.timer = null;
							}
							((ImageView)activity.findViewById(R.id.icon_next_iv)).setVisibility(View.INVISIBLE);
							// charIndex 0 is treated as typing having finished. For "m" commands
							// the shown text is first added to the backlog, then play moves to the
							// next command or waits on the next page.
							if (activity.charIndex == 0) {
								if (activity.typingHandler.hasMessages(1)) {
									activity.typingHandler.removeMessages(1);
								}
								if (activity.pages.size() == 0) {
									if (activity.currentCmd.equals("m")) {
										activity.backLog.add(activity.textView.getText().toString());
									}
									activity.runNextCommand();
								} else {
									if (activity.currentCmd.equals("m")) {
										activity.backLog.add(activity.textView.getText().toString());
									}
									activity.waitForInput(false);
								}
							} else {
								// Mid-typing, the full page is shown at once, typing messages
								// stop, the typing state resets, the page is dequeued and the
								// timer restarts.
								activity.textView.setText((CharSequence) activity.pages.get(0));
								if (activity.typingHandler.hasMessages(1)) {
									activity.typingHandler.removeMessages(1);
								}
								activity.charIndex = 0;
								activity.typedText = "";
								activity.pages.remove(0);
								activity.startTimer();
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Pointer index 1 (second finger) arms skip and index 2 (third finger) arms auto.
				// Each one clears the other flag, so at most one is armed.
				int pointerIndex = (event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				String.valueOf(pointerIndex);
				if (pointerIndex == 1) {
					activity.hasPendingSkip = true;
					activity.hasPendingAuto = false;
				} else if (pointerIndex == 2) {
					activity.hasPendingSkip = false;
					activity.hasPendingAuto = true;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Auto mode is switched off before the menu opens.
				if (activity.hasPendingSkip) {
					if (activity.autoMode == 1) {
						activity.autoMode = 0;
					}
					
					String[] selectStrings;
					// playType 0 offers the save entries. Other play types list only quit, so
					// which can only be 0.
					if (activity.playType == 0) {
						selectStrings = new String[] {
								"終了", "保存して終了", "保存"
							};
					} else {
						selectStrings = new String[] {
								"終了"
							};
					}
					AlertDialog dialog = new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("メニュー")
						.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setItems(selectStrings, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// Index 0 is quit in both lists, so this branch serves every
									// play type.
									activity.finishScene(true);
								} else if (which == 1) {
										
									// Saves scriptIndex minus 1, the parameters as JSON and the
									// playing BGM under the novel and scene ids. For example,
									// scriptIndex 10 is stored as "9".
									new DownloadStore(activity).updateSaveData(
											activity.novelId, activity.sceneId, String.valueOf(activity.scriptIndex - 1), 
											new JSONObject(activity.parameters).toString(), activity.playingBgm 
										);
									
									activity.finishScene(true);
										
								} else if (which == 2) {
	
									// Saves the same way as above, but keeps playing and only
									// shows a confirmation.
									new DownloadStore(activity).updateSaveData(
											activity.novelId, activity.sceneId, String.valueOf(activity.scriptIndex - 1), 
											new JSONObject(activity.parameters).toString(), activity.playingBgm 
										);
									
									new AlertDialog.Builder(activity)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle("保存しました。")
									.setPositiveButton("OK", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which) {
	
										}
									})
									.show();
								}
							}
						})
						.create();
					dialog.show();
				} else if (activity.hasPendingAuto) {
					
					if (activity.currentCmd.equals("select") || activity.currentCmd.equals("select_w_pc")) {
					}
				}
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				break;
			}
			return true;
		}
	}
