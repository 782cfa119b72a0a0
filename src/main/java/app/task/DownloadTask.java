/*
 * Downloads a URL to a file in the app's files directory on a background thread and reports the
 * outcome to a listener through a status string. doInBackground runs three stages: connecting and
 * building the path, copying the stream, then closing it. Each failure returns early with its own
 * code. onPostExecute maps success, capacity_luck, connection_timeout and disconnect to the
 * matching listener method, and anything else to onFailure. The listener must be set before
 * execution and is cleared afterwards. Its default onSuccess, onCapacityLimit and onFailure throw,
 * while onDisconnect and onConnectionTimeout do nothing.
 */
package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import jp.co.draredex.novelchan.util.BitmapUtils;

public class DownloadTask extends AsyncTask {
    private Activity activity;
    private DownloadTask.DownloadListener listener;

    public DownloadTask(Activity activity) {
        this.activity = activity;
    }

    public void setListener(DownloadTask.DownloadListener listener) {
        this.listener = listener;
    }

    protected Object doInBackground(Object... params) {
        // params[0] is the source URL, and params[1] is a bare file name appended to the files
        // directory.
        String url = (String) params[0];
        String fileName = (String) params[1];
        BufferedInputStream input;
        String path;

        try {
            HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setDoInput(true);
            // Both limits are 30000 ms, that is 30 seconds.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.connect();
            input = new BufferedInputStream(connection.getInputStream());
            String filesDir = this.activity.getFilesDir().getPath();
            StringBuilder builder = new StringBuilder();
            builder.append(filesDir);
            builder.append("/");
            builder.append(fileName);
            // With fileName "a.png", the path is the files directory followed by "/a.png".
            path = builder.toString();
        } catch (SocketTimeoutException e) {
            return "connection_timeout";
        } catch (UnknownHostException e) {
            return "disconnect";
        } catch (Exception e) {
            return "failure";
        }

        // Any failure while saving the file is reported as "capacity_luck"
        try {
            BitmapUtils.copyStreamToPath(input, path);
        } catch (Exception e) {
            return "capacity_luck";
        }

        try {
            // Close failures are classified the same way as connection failures.
            input.close();
            return "success";
        } catch (SocketTimeoutException e) {
            return "connection_timeout";
        } catch (UnknownHostException e) {
            return "disconnect";
        } catch (Exception e) {
            return "failure";
        }
    }

    protected void onPostExecute(Object o) {
        String result = (String)o;
        if (result.equals("success")) {
            this.listener.onSuccess();
        } else if (result.equals("capacity_luck")) {
            this.listener.onCapacityLimit();
        } else if (result.equals("connection_timeout")) {
            this.listener.onConnectionTimeout();
        } else if (result.equals("disconnect")) {
            this.listener.onDisconnect();
        } else {
            this.listener.onFailure();
        }

        this.listener = null;
    }

    protected void onPreExecute() {
    }

    public static class DownloadListener {
        public DownloadListener() {
        }

        public void onSuccess() {
            throw null;
        }

        public void onCapacityLimit() {
            throw null;
        }

        public void onDisconnect() {
        }

        public void onFailure() {
            throw null;
        }

        public void onConnectionTimeout() {
        }
    }
}
