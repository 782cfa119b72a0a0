/*
 * Saves a downloaded banner bitmap as a PNG in the app's private files and shows it in the top
 * screen's banner view, but only when the activity's pendingMessage names a .png path.
 */
package app.novel.api;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import app.task.BitmapLoadTask;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;

class BannerImageCallback extends BitmapLoadTask.BitmapCallback {
    final TopActivity activity;

    BannerImageCallback(NovelApi novelApi, TopActivity topActivity) {
        this.activity = topActivity;
    }

    @Override // app.task.BitmapLoadTask.BitmapCallback
    public void onBitmapLoaded(Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            // Only a pendingMessage ending in ".png" is handled; any other value leaves the banner
            // and the files untouched.
            if (Pattern.compile("\\.png$").matcher(this.activity.pendingMessage).find()) {
                // Slashes become "__" so the path fits one private file name, e.g. "a/b.png" is
                // stored as "a__b.png"; mode 0 is MODE_PRIVATE, which overwrites.
                fileOutputStream = this.activity.openFileOutput(this.activity.pendingMessage.replace("/", "__"), 0);
                // PNG is lossless, so compress ignores the quality of 40.
                bitmap.compress(Bitmap.CompressFormat.PNG, 40, fileOutputStream);
                ((ImageView) this.activity.findViewById(R.id.banner_iv)).setImageBitmap(BitmapUtils.loadBitmap(this.activity, this.activity.pendingMessage.replace("/", "__")));
            }
        } catch (Exception e) {
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
