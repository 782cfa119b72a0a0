/*
 * Base activity for the game screens. It supplies the rendering layout, the surface view and the
 * current scene to its superclass, and computes screen-scaled metrics into ResourceHolder. It also
 * pauses and resumes the BGM player, which every subclass shares through the static sessionHolder.
 */
package jp.co.draredex.novelchan.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.AppState;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.ResourceHolder;
import jp.co.draredex.novelchan.view.ImageController;

public class GameActivity extends h.a.e.d.e_2
{
    public String filesDirPath;
    public Bitmap backgroundBitmap = null;
    public ImageController scene = null;
    /**
     * A single static instance, so every game activity controls the same BgmPlayer.
     */
    protected static SessionHolder sessionHolder = new SessionHolder();

    @Override
    protected h.a.b.g.c_2 H() {
        return this.scene;
    }

    @Override
    protected int D() {
        return R.layout.activity_andengine;
    }

    @Override
    protected int E() {
        return R.id.renderSurfaceView;
    }

    @Override
    protected void F() {

    }

    public void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ResourceHolder.viewWidth = dm.heightPixels;
        ResourceHolder.viewHeight = dm.widthPixels;
        // The scale maps a 640-unit width onto viewWidth, so 1280 pixels gives 2.0. viewWidth
        // comes from heightPixels and viewHeight from widthPixels.
        ResourceHolder.scaleFactor = ((float) ResourceHolder.viewWidth) / 640f;
        ResourceHolder.defaultMatrix = new Matrix();
        ResourceHolder.defaultMatrix.postScale(ResourceHolder.scaleFactor, ResourceHolder.scaleFactor);
        ResourceHolder.assetManager = this.getAssets();

        // Half of the space left after a 960-unit height is scaled, clamped at 0. For example,
        // viewHeight 2100 at scale 2.0 gives (2100 - 1920) / 2 = 90.
        ResourceHolder.quality = (int) (((float) ResourceHolder.viewHeight - (ResourceHolder.scaleFactor * 960)) / 2);
        if (ResourceHolder.quality < 0) {
            ResourceHolder.quality = 0;
        }
        this.filesDirPath = this.getFilesDir().getPath();
        AppState.title = this.filesDirPath + "/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(3);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from the player is ignored, so the lifecycle call still completes.
            sessionHolder.mediaController.pause();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            sessionHolder.mediaController.resume();
        } catch (Exception e) {
        }
    }
}
