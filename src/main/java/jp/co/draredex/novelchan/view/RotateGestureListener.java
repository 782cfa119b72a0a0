/*
 * No-op base for rotation callbacks; subclasses override only what they need.
 */
package jp.co.draredex.novelchan.view;

public class RotateGestureListener {
	public void onRotate(RotateGestureDetector detector) {

	}

	public void onRotateStart(RotateGestureDetector detector){}

	public void onRotateEnd(RotateGestureDetector detector){}
}
