/*
 * Draws one bitmap through a matrix built from scale, rotation and translation, and optionally
 * lets the user change them by touch. The constructor reads an Effect, loads its image, may mirror
 * it, and sets the starting transform from a "zz"-separated string. When touch is enabled, onTouch
 * feeds each event to the rotate, drag and scale detectors, whose listeners update the public
 * fields. updateMatrix then rebuilds the matrix for the queued redraw. offsetX and offsetY keep
 * the drag in a form from which the constructor can rebuild translateX and translateY.
 */
package jp.co.draredex.novelchan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

@SuppressLint("WrongCall")
public class TransformableImageView extends View implements View.OnTouchListener{
	
    public Bitmap bitmap;
    public float rotation;
    public float scale;
    public float translateX;
    public float translateY;
    public float offsetX;
    public float offsetY;
    private boolean touchEnabled = false;
    private ScaleGestureDetector scaleDetector;
    private DragGestureDetector dragDetector;
    private RotateGestureDetector rotateDetector;
    private Matrix matrix;
    private Effect imageInfo;
    OnDrawnListener onDrawListener = null;

	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Shrinking is allowed while scale is above 0.1 and growing while it is below 4.0, so
			// a pinch can always move back toward the range; one step can overshoot, e.g. 3.9
			// times 1.1 gives 4.29.
			if((scale>0.1f && detector.getScaleFactor()<1.0f) || (scale < 4.0f && detector.getScaleFactor() >1.0f))
				scale *= detector.getScaleFactor();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
		}
	};

	private DragGestureListener dragListener = new DragGestureListener() {
		@Override
		public void onDrag(DragGestureDetector detector) {
			String log = offsetX+"";
			log = offsetY+"";
			// translateX grows by the delta times ResourceHolder.scaleFactor while offsetX grows
			// by half the delta, keeping translateX at width/2 plus 2*offsetX*scaleFactor as the
			// constructor sets it: a 10 px drag with scaleFactor 1.5 adds 15 and 5, and 2*5*1.5 is
			// 15.
			translateX += detector.getDeltaX()*ResourceHolder.scaleFactor;
			translateY += detector.getDeltaY()*ResourceHolder.scaleFactor;
			offsetX += detector.getDeltaX()/2.0f;
			offsetY += detector.getDeltaY()/2.0f;

		}

		@Override
		public void onDragStart(DragGestureDetector detector) {
		}

		@Override
		public void onDragEnd(DragGestureDetector detector) {
		}
	};

	private RotateGestureListener rotateListener = new RotateGestureListener() {
		@Override
		public void onRotate(RotateGestureDetector detector) {
			rotation += detector.getRotationDelta();
		}

		@Override
		public void onRotateStart(RotateGestureDetector detector) {

		}

		@Override
		public void onRotateEnd(RotateGestureDetector detector) {

		}
	};

	public TransformableImageView(Context context, Effect entity, boolean touchable) {
		super(context);
		imageInfo = entity;
		touchEnabled = touchable;
		if(imageInfo.text!=null && !imageInfo.text.equals("")){
			// The text holds rotation, scale, offsetX and offsetY in that order, separated by
			// "zz".
			String[] params = imageInfo.text.split("zz");
			Float rotation = Float.parseFloat(params[0]);
			Float scale = Float.parseFloat(params[1]);
			Float offsetX = Float.parseFloat(params[2]);
			Float offsetY = Float.parseFloat(params[3]);

			bitmap = BitmapUtils.loadBitmap(context, imageInfo.backgroundPath);
			// Returning here leaves matrix and the detectors null; onDraw then draws nothing
			// because bitmap is null, and no touch listener is attached.
			if(bitmap == null)
				return;

			// loopCount 1 replaces the bitmap with a horizontally mirrored copy; this local matrix
			// shadows the field.
			if(imageInfo.loopCount == 1){
				 Matrix matrix = new Matrix();
			        matrix.setScale(-1, 1);
			        bitmap = Bitmap.createBitmap(
			                bitmap,
			                0, // Source X position
			                0, // Source Y position
			                bitmap.getWidth(), // Source width
			                bitmap.getHeight(), // Source height
			                matrix,
			                true // Transform the image qualitatively
			        );
			}
			
			matrix = new Matrix();

			this.scale = scale;
			this.rotation = rotation;
			// The integer half-size plus the saved offset gives the point where the bitmap's
			// centre is placed.
			this.translateX = (bitmap.getWidth()/2)+2*offsetX*ResourceHolder.scaleFactor;
			this.translateY = (bitmap.getHeight()/2)+2*offsetY*ResourceHolder.scaleFactor;
			this.offsetX = offsetX;
			this.offsetY = offsetY;

			scaleDetector = new ScaleGestureDetector(context, scaleListener);
			dragDetector = new DragGestureDetector(dragListener);
			rotateDetector = new RotateGestureDetector(rotateListener);

			if(touchEnabled)
				this.setOnTouchListener(this);
			updateMatrix();
			
		}else {
			bitmap = BitmapUtils.loadBitmap(context, imageInfo.backgroundPath);
			if(bitmap != null){
				if(imageInfo.loopCount == 1){
					 Matrix matrix = new Matrix();
				        matrix.setScale(-1, 1);
				        bitmap = Bitmap.createBitmap(
				                bitmap,
				                0, // Source X position
				                0, // Source Y position
				                bitmap.getWidth(), // Source width
				                bitmap.getHeight(), // Source height
				                matrix,
				                true // Transform the image qualitatively
				        );
				}

				matrix = new Matrix();
				// Rotation keeps its default of 0 on this path.
				this.scale = 1.0f;
				this.translateX = bitmap.getWidth()/2;
				this.translateY = bitmap.getHeight()/2;
				this.offsetX = 0.0f;
				this.offsetY = 0.0f;
				scaleDetector = new ScaleGestureDetector(context, scaleListener);
				dragDetector = new DragGestureDetector(dragListener);
				rotateDetector = new RotateGestureDetector(rotateListener);
				if(touchEnabled)
					this.setOnTouchListener(this);
					// Runs whether or not touch is enabled; the if controls only the listener
					// line.
					updateMatrix();
			}
		}
	}

	public void updateMatrix(){
		// Scaling first, then shifting the scaled centre to the origin, lets the rotation turn
		// about the centre before the last translate puts the centre at translateX, translateY;
		// with scale 1, rotation 0 and the default half-size translate, the bitmap stays at 0,0.
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(-bitmap.getWidth()/2*scale,-bitmap.getHeight()/2*scale);
		matrix.postRotate(rotation);
		matrix.postTranslate(translateX, translateY);
	}

	public void setOnDrawListener(OnDrawnListener listener){
		this.onDrawListener = listener;
	}

	public static interface OnDrawnListener{
		void onDrawn(TransformableImageView imageView);
	}

	  @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        if (bitmap != null) {
        	// A non-touchable view is drawn darker: the LightingColorFilter multiplies each colour
        	// channel by the filter's component and adds nothing.
        	if(!touchEnabled) {
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                int filter = 0xFF888888;
                paint.setColorFilter(new LightingColorFilter(filter, 0));

                canvas.drawBitmap(bitmap, matrix, paint);
        	}else{
                canvas.drawBitmap(bitmap, matrix, null);
        	}
			if(onDrawListener!=null)
				onDrawListener.onDrawn(this);
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event reaches all three detectors, so rotating, dragging and pinching can all
		// change the transform within one gesture.
		rotateDetector.onTouchEvent(event);
		dragDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		// invalidate only queues a redraw, so the matrix rebuilt on the next line is ready when
		// onDraw runs.
		this.invalidate();
		updateMatrix();
		return true;
	}

}
