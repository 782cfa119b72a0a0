/*
 * Turns two-finger movement into rotation steps. onTouchEvent assigns up to two pointers to slots
 * 1 and 2. While both slots are filled, each move measures the angle of the line from pointer 1 to
 * pointer 2 and stores the change since the last move in rotationDelta. The listener is told when
 * a pair forms, on each step, and when either slot empties, and it reads the step through
 * getRotationDelta.
 */
package jp.co.draredex.novelchan.view;

import android.view.MotionEvent;

public class RotateGestureDetector {
	
	private float rotationDelta;
	private int pointer1Id;
	private int pointer2Id;
	private float pointer1X;
	private float pointer1Y;
	private float pointer2X;
	private float pointer2Y;
	private RotateGestureListener listener;

	public RotateGestureDetector(RotateGestureListener listener){
		this.listener = listener;
	}

	/**
	 * 差分を取得する
	 */
	public float getRotationDelta(){
		return rotationDelta;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int index = event.getActionIndex();
		final int pointerId = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			pointer1Id = pointerId;
			pointer2Id = MotionEvent.INVALID_POINTER_ID;
			pointer1X = x;
			pointer1Y = y;
			break;
		case MotionEvent.ACTION_UP:
			// No onRotateEnd here; with two tracked fingers, the first to lift already ended the
			// rotation under ACTION_POINTER_UP.
			pointer1Id = MotionEvent.INVALID_POINTER_ID;
			pointer2Id = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// An emptied slot 1 is refilled first, and a third finger is ignored while both slots
			// are taken. The other finger's position is read again because moves record positions
			// only while both slots are filled, so its stored value may be stale.
			if (pointer1Id == MotionEvent.INVALID_POINTER_ID) {
				pointer1Id = pointerId;
				pointer1X = x;
				pointer1Y = y;
				if (pointer2Id != MotionEvent.INVALID_POINTER_ID) {
					final int index2 = event.findPointerIndex(pointer2Id);
					pointer2X = event.getX(index2);
					pointer2Y = event.getY(index2);
					//回転開始
					listener.onRotateStart(this);
				}

			} else if (pointer2Id == MotionEvent.INVALID_POINTER_ID) {
				pointer2Id = pointerId;
				pointer2X = x;
				pointer2Y = y;
				if (pointer1Id != MotionEvent.INVALID_POINTER_ID) {
					final int index2 = event.findPointerIndex(pointer1Id);
					pointer1X = event.getX(index2);
					pointer1Y = event.getY(index2);
					//回転開始
					listener.onRotateStart(this);
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (pointer1Id == pointerId) {
				pointer1Id = MotionEvent.INVALID_POINTER_ID;
				if(pointer2Id != MotionEvent.INVALID_POINTER_ID)
					//回転終了
					listener.onRotateEnd(this);
			} else if (pointer2Id == pointerId) {
				pointer2Id = MotionEvent.INVALID_POINTER_ID;
				if(pointer1Id != MotionEvent.INVALID_POINTER_ID)
					//回転終了
					listener.onRotateEnd(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointer1Id != MotionEvent.INVALID_POINTER_ID
					&& pointer2Id != MotionEvent.INVALID_POINTER_ID) {
				final int pointerIndex2 = event.findPointerIndex(pointer1Id);
				final float x2 = event.getX(pointerIndex2);
				final float y2 = event.getY(pointerIndex2);
				final int pointerIndex3 = event.findPointerIndex(pointer2Id);
				final float x3 = event.getX(pointerIndex3);
				final float y3 = event.getY(pointerIndex3);

				// atan2 gives angles in -180..180, so the raw difference is wrapped: a previous
				// 170 and a current -170 give -340, corrected to +20.
				final float preDegree = (float) Math
						.toDegrees(Math.atan2(pointer2Y - pointer1Y,
								pointer2X - pointer1X));
				final float curDegree = (float) Math.toDegrees(Math.atan2(y3
						- y2, x3 - x2));
				float delta = curDegree - preDegree;
				if (delta < -180) {
					delta += 360;
				} else if (delta > 180) {
					delta -= 360;
				}
				rotationDelta = delta;
				// Saving the current positions makes the next delta relative to this move rather
				// than to the start of the rotation.
				pointer1X = x2;
				pointer1Y = y2;
				pointer2X = x3;
				pointer2Y = y3;
				//回転
				listener.onRotate(this);
			}
			break;
		}

		return true;
	}


}
