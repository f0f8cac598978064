package net.openid.appauth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Part of the AppAuth stand-in (not the library's API): its HTTP requests, run off the main thread
 * with the answer handed back on the main thread.
 */
final class Http {

    interface Call {
        void run() throws AuthorizationException;

        void fail(AuthorizationException e);
    }

    static void inBackground(final Call call) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (final AuthorizationException e) {
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            call.fail(e);
                        }
                    });
                }
            }
        }, "appauth-http").start();
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A GET, or a form POST when formBody is set; the JSON answer. An error answer's OAuth error
     * (error, error_description) or the HTTP status becomes an AuthorizationException.
     */
    static JSONObject request(Uri uri, Map<String, String> headers, String formBody) throws AuthorizationException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (formBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                throw new AuthorizationException(status < 400 ? "invalid_json" : "http_" + status, body);
            }
            if (status >= 400) {
                throw new AuthorizationException(json.optString("error", "http_" + status), json.optString("error_description", null));
            }
            return json;
        } catch (IOException e) {
            throw new AuthorizationException("network_error", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
