/*
 * Sends a gzip-compressed, form-encoded POST built from the parameter map to the URL given as the
 * first execute argument, and routes the reply to a ServerResponseHandler. doInBackground writes
 * the body and reads the response, gunzipping it when the server says so. It returns the response
 * as a string, or an empty string on any exception. onPostExecute reports empty replies as
 * connection errors and unparseable JSON as server errors. Replies whose result field is not
 * "true" go to handleResponse; the rest go to applyUserInfo. A progress dialog is posted in
 * onPreExecute and dismissed at the end. setHandler must be called before execution, because the
 * handler is used without a null check and cleared afterwards.
 */
package app.task;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.net.ApiUrls;
import app.dialog.CustomProgressDialog;
import util.log.AppLogger;
import app.net.response.ServerResponseHandler;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestTask extends AsyncTask {
    NovelHomeActivity activity;

    ServerResponseHandler handler;
    CustomProgressDialog progressDialog;
    Map<String, String> params;

    /**
     * Set to 1 by the constructor; onPreExecute shows the progress dialog only when it equals 1.
     */
    int showProgress;

    public PostRequestTask(NovelHomeActivity activity, Map<String, String> paramsMap) {
        String apiUrl = ApiUrls.baseUrl;
        this.activity = activity;
        showProgress = 1;
        params = paramsMap;
    }

    /**
     * Collects the stream in reads of up to 1024 bytes until read returns -1, then closes it and
     * decodes the bytes with the platform default charset; e.g. 2500 bytes may arrive as 1024,
     * 1024 and 452.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                break;
            }
        }
       inputStream.close();

        return new String(outputStream.toByteArray());
    }

    public void setHandler(ServerResponseHandler handler) {
        this.handler = handler;
    }

    public Object doInBackground(Object... objArr) {

        String urlString = (String) objArr[0];
        HttpURLConnection connection = null;
        String result = "";
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
            connection.setRequestProperty("Accept-Charset", "UTF-8,q=0.5");
            connection.setRequestProperty("Accept-Language", "ja;q=0.8");
            connection.setRequestProperty("User-Agent", "novel/3.1.4.0/android" + Build.VERSION.RELEASE + "/" + Build.MODEL);
            // Declares the gzip-compressed body that is written below.
            connection.setRequestProperty("Content-Encoding", "gzip");

            AppLogger.logError("url", urlString);
            String params = "";
            // Builds key=value pairs joined by "&" in the map's iteration order, each UTF-8
            // URL-encoded, so {"a":"x y"} becomes "a=x+y". A null value makes encode throw, which
            // ends in an empty result.
            for (String key : this.params.keySet()) {
                if (!params.isEmpty()) {
                    params += "&";
                }
                params += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(this.params.get(key), "UTF-8");
                AppLogger.logError(key, this.params.get(key));
            }
            PrintStream output = new PrintStream(new GZIPOutputStream(connection.getOutputStream()));
            output.print(params);
            // Closing writes the gzip trailer and sends the body, which has to happen before the
            // response is read.
            output.close();

            InputStream input;
            String encoding = connection.getHeaderField("Content-Encoding");
            // The response is decompressed only when its Content-Encoding header mentions gzip.
            if (encoding != null && encoding.contains("gzip")) {
                input = new GZIPInputStream(connection.getInputStream());
            } else {
                input = connection.getInputStream();
            }
            String response = readStream(input);
            input.close();
            result = response;
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    public void onPostExecute(Object obj) {
        String result = (String) obj;
        if (result == null) {
            handler.showConnectionError(activity);
        } else if (result.equals("")) {
            AppLogger.logError(">>>", result);
            handler.showConnectionError(activity);
        } else {
            JSONObject json;
            boolean success;
            try {
                json = new JSONObject(result);
                AppLogger.logError(">>>", json.toString(4));
                // A missing result field throws JSONException and is handled as a server error.
                success = json.getString("result").equals("true");
                if (!success) {
                    AppLogger.logError("CallBackServerDeny", result);
                }
            } catch (JSONException e) {
                AppLogger.logError("CallBackServerDeny", result);
                handler.showServerError(activity);
                json = null;
                success = false;
            }
            // json is null only after a parse failure, whose error has already been shown.
            if (json != null) {
                try {
                    if (!success) {
                        handler.handleResponse(activity, result);
                    } else if (json.has("resources")) {
                        // Replies that carry a resources field also get a window flag added before
                        // applyUserInfo.
                        activity.getWindow().addFlags(128);
                        handler.applyUserInfo(result);
                    } else {
                        handler.applyUserInfo(result);
                    }
                } catch (Exception e2) {
                }
            }
        }
        handler = null;
        // The dialog is created by a posted runnable, so it can still be null here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onPreExecute() {
        if (showProgress == 1) {
            // The post defers dialog creation to a later main-thread message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    progressDialog = new CustomProgressDialog(activity);
                    progressDialog.show();
                }
            });
        }
    }

}
