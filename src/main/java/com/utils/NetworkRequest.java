package com.utils;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to the server off the main thread: a POST of the JSON body when one is given, else a
 * GET. The reply body reaches resultObserver on the main thread; when the call fails it gets an
 * empty string, never null, so the callers' JSONException paths run.
 */
public abstract class NetworkRequest extends AsyncTask<Void, Void, String> {

    private final JSONObject body;
    private final String url;

    public NetworkRequest(Context context, JSONObject body, String url) {
        this.body = body;
        this.url = url;
    }

    public abstract String resultObserver(String result);

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeout raises SocketTimeoutException, an IOException, so the caller gets the
            // empty string.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Without a body the connection keeps its default method, GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is encoded as UTF-8, the same charset the reply is decoded with.
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // getInputStream throws for an HTTP error status, so an error reply's body is never
            // read and the caller gets an empty string.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                return reply.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string rather than null, so new JSONObject(result) throws JSONException,
            // which the callers catch, not NullPointerException.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; the value resultObserver returns is discarded.
        resultObserver(result);
    }
}
