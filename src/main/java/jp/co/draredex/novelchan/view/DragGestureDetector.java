/*
 * Turns raw MotionEvents into single-finger drag callbacks. onTouchEvent follows the first finger
 * down and keeps its last position. On each move it stores the change since the previous move in
 * deltaX and deltaY, then notifies the listener, which reads them through the getters, so each
 * value is one step and not a total since the drag began. A second finger holds back onDrag until
 * it lifts, and lifting the tracked finger ends the drag for the rest of the gesture.
 */
package jp.co.draredex.novelchan.view;

import android.view.MotionEvent;

public class DragGestureDetector {
	
	private int pointerId;
	private int secondPointerId;
	private float deltaX;
	private float deltaY;
	private float lastX;
	private float lastY;
	private DragGestureListener listener;

	public DragGestureDetector(DragGestureListener listener) {
		this.listener = listener;
	}

	public float getDeltaX(){
		return deltaX;
	}

	public float getDeltaY(){
		return deltaY;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int index = event.getActionIndex();
		final int pointerId = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.pointerId = pointerId;
			secondPointerId = MotionEvent.INVALID_POINTER_ID;
			lastX = x;
			lastY = y;
			listener.onDragStart(this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Skipped when the tracked finger already lifted under ACTION_POINTER_UP, so onDragEnd
			// is not reported twice for one gesture.
			if (this.pointerId != MotionEvent.INVALID_POINTER_ID){
				lastX = x;
				lastY = y;
				listener.onDragEnd(this);
			}
			this.pointerId = MotionEvent.INVALID_POINTER_ID;
			secondPointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_MOVE:
		    // Deltas stay current even while a second finger holds back dragging, so the first
		    // onDrag after it lifts carries only the latest step, not a jump; for example lastX
		    // 100 and curX 112 give deltaX 12.
		    if (this.pointerId >= 0)
		    {
		        final int index2 = event.findPointerIndex(this.pointerId);
		        final float curX = event.getX(index2);
		        final float curY = event.getY(index2);
		        deltaX = (curX - lastX);
		        deltaY = (curY - lastY);
		        lastX = curX;
		        lastY = curY;
		    }
			if (this.pointerId >= 0 && (this.secondPointerId == MotionEvent.INVALID_POINTER_ID))
		        listener.onDrag(this);

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (secondPointerId == MotionEvent.INVALID_POINTER_ID) {
				//2本目の指がある間はドラッグしない
				secondPointerId = pointerId;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Only the first extra finger is tracked; once the drag finger lifts, later moves are
			// ignored until a new ACTION_DOWN, even if other fingers stay down.
			if (this.pointerId == pointerId) {
				this.pointerId = MotionEvent.INVALID_POINTER_ID;
				lastX = x;
				lastY = y;
				listener.onDragEnd(this);
			} else if (secondPointerId == pointerId) {
				secondPointerId = MotionEvent.INVALID_POINTER_ID;
			}
			break;
		}

		return true;
	}

}
