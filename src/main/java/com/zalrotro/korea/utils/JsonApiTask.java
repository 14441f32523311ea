package com.zalrotro.korea.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request to the game's ranking server: execute(url, params) POSTs the form-encoded params to
 * url on a worker thread and hands the response body to the callback on the main thread, or null
 * when the request fails. AsyncTask runs its tasks one after another, so a score upload
 * (RankingRecord) started before a ranking request reaches the server first.
 */
public class JsonApiTask extends AsyncTask<String, Void, String> {

    public interface ApiCallback {
        void onResponse(String strJson);
    }

    private final ApiCallback callback;

    public JsonApiTask(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... args) {
        // Without a second argument an empty body is posted.
        return post(args[0], args.length > 1 ? args[1] : "");
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    /** POSTs params to url and returns the body of a 200 answer, or null. */
    static String post(String url, String params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            // Needed before getOutputStream, or the request cannot carry a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written before getResponseCode, which is the call that waits for the
            // answer.
            try (OutputStream out = connection.getOutputStream()) {
                // params must already be form-encoded; here they are only turned into UTF-8 bytes.
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded once complete, so multi-byte characters split across reads stay
            // whole.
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
}
