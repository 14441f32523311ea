package com.zalrotro.korea.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one ranking text file from the game's ranking server: execute(url) GETs url on a worker
 * thread and hands the whole text (UTF-8) to the callback on the main thread, or null when the
 * request fails. It runs in AsyncTask's queue, after the requests started before it.
 */
public class FileRankTask extends AsyncTask<String, Void, String> {

    public interface FileCallback {
        void onResponse(String text);
    }

    private final FileCallback callback;

    public FileRankTask(FileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(args[0]).openConnection();
            // Each timeout is 5 seconds, so a dead server yields null after about 5 to 10 seconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any answer but 200 is reported as null, the same as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                // Stops at -1, the end of the body.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded only once it is complete, so a multi-byte character split across
            // two reads stays whole.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null callback is allowed; the text is then dropped.
        if (callback != null) {
            callback.onResponse(result);
        }
    }
}
