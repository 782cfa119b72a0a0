/*
 * No-op base for drag callbacks; subclasses override only the events they need.
 */
package jp.co.draredex.novelchan.view;

public class DragGestureListener {
	
	public void onDrag(DragGestureDetector detector){
		
	}
	
	public void onDragStart(DragGestureDetector detector){
		
	}

	public void onDragEnd(DragGestureDetector detector){
		
	}
}
