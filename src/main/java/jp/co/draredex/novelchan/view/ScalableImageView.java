/*
 * Draws one bitmap through a fixed matrix built in the constructor from a "zz"-separated string of
 * rotation, scale, offsetX and offsetY. The bitmap is mirrored at load time when mirror is 1 and
 * pre-scaled by ResourceHolder.scaleFactor / 3.2. The draw matrix then scales the bitmap about its
 * centre, rotates it, and places that centre at half its size plus a scaled offset.
 */
package jp.co.draredex.novelchan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.ScaleGestureDetector;
import android.view.View;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class ScalableImageView extends View {

    private Bitmap bitmap;
    private Matrix matrix;
    private int mirror;

    public float scale;
    public float rotation;
    public float translateX;
    public float translateY;

    public float offsetX;
    public float offsetY;

    public ScalableImageView(Context context, String imagePath, String params, int mirror) {
        super(context);
        this.mirror = mirror;

        // Expects at least four numeric fields, such as "90zz1.5zz10zz-20". Fewer fields throw
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        String[] paramArr = params.split("zz");
        Float r_rotation = Float.parseFloat(paramArr[0]);
        Float r_scale = Float.parseFloat(paramArr[1]);
        Float r_offsetX = Float.parseFloat(paramArr[2]);
        Float r_offsetY = Float.parseFloat(paramArr[3]);

        Matrix trans = new Matrix();

        // 左右反転
        if (this.mirror == 1) {
            trans.setScale(-1, 1);
        }

        float scL = (ResourceHolder.scaleFactor) * (float) (1.0f / 3.2f);
        trans.postScale(scL, scL);

        this.bitmap = BitmapUtils.loadBitmapWithMatrix(imagePath, trans);

        if (this.bitmap != null) {
            this.matrix = new Matrix();
            this.scale = r_scale;
            this.rotation = r_rotation;
            // The offset factor is 2 × 5/16 = 0.625 times scaleFactor. With scaleFactor 2 and
            // offsetX 10, this adds 12.5 to half the width, and the halving is integer division.
            this.translateX = ((bitmap.getWidth() / 2) + (r_offsetX * 2 * (5.0f / 16.0f) * ResourceHolder.scaleFactor));
            this.translateY = ((bitmap.getHeight() / 2) + (r_offsetY * 2 * (5.0f / 16.0f) * ResourceHolder.scaleFactor));
            this.offsetX = r_offsetX;
            this.offsetY = r_offsetY;
            // The steps run in order: scale, move the scaled centre to the origin, rotate, then
            // translate. So the rotation turns about the bitmap centre.
            matrix.reset();
            matrix.postScale(this.scale, this.scale);
            matrix.postTranslate(
                    (-bitmap.getWidth() / 2) * this.scale,
                    (-bitmap.getHeight() / 2) * this.scale);
            matrix.postRotate(this.rotation);
            matrix.postTranslate(this.translateX, this.translateY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bitmap is null when loading returned null, and then nothing is drawn.
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, this.matrix, null);
        }
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Factors multiply, so 1.2 followed by 0.5 leaves 0.6 of the starting scale.
                    scale = scale * detector.getScaleFactor();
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
}
