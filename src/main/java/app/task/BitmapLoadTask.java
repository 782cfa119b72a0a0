/*
 * Fetches one image over HTTP on a background thread and hands the decoded Bitmap to a callback on
 * the UI thread. The first execute argument is the URL, and an IOException yields null. After the
 * callback returns, the bitmap is recycled and the callback dropped, so the callback must finish
 * with the pixels, or copy them, before returning. The default onBitmapLoaded throws a
 * NullPointerException, so callers supply a subclass.
 */
package app.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoadTask extends AsyncTask {
    private Activity activity;

    private BitmapLoadTask.BitmapCallback callback;

    public BitmapLoadTask(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(BitmapLoadTask.BitmapCallback callback) {
        this.callback = callback;
    }

    protected Object doInBackground(Object... params) {
        Bitmap result = null;
        try {
            // Every argument must be a String for this copy, though only the first is used.
            String[] urls = java.util.Arrays.copyOf(params, params.length, String[].class);
            Bitmap bitmap;
            String url = urls[0];

            HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            return result;
        }
    }

    protected void onPostExecute(Object o) {
        Bitmap bitmap = (Bitmap)o;
        this.callback.onBitmapLoaded(bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }

        this.callback = null;
    }

    protected void onPreExecute() {
    }

    public static class BitmapCallback {
        public BitmapCallback() {
        }

        public void onBitmapLoaded(Bitmap bitmap) {
            throw null;
        }
    }
}
