package com.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Stand-in for Volley's request base class (served by no registry under this obfuscated name):
 * one HTTP exchange over HttpURLConnection, retried on timeouts as its retry policy says.
 */
public abstract class m<T> {
    private final int method;
    private final String url;
    private final p.a errorListener;
    private e retryPolicy = new e(2500, 1, 1f);

    protected m(int method, String url, p.a errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** Sets the retry policy. */
    public m<?> a(e policy) {
        retryPolicy = policy;
        return this;
    }

    protected abstract byte[] getBody();

    protected abstract String getBodyContentType();

    protected abstract T parseResponse(k response) throws u;

    protected abstract void deliverResponse(T response);

    /** Runs the exchange and hands the result or the error to the listeners. */
    void perform() {
        try {
            deliverResponse(parseResponse(execute()));
        } catch (u error) {
            if (errorListener != null)
                errorListener.a(error);
        }
    }

    private k execute() throws u {
        int timeout = retryPolicy.timeoutMs;
        int attempt = 0;
        while (true) {
            try {
                return exchange(timeout);
            } catch (SocketTimeoutException e) {
                if (attempt++ >= retryPolicy.maxRetries)
                    throw new u(null, e);
                timeout += (int) (timeout * retryPolicy.backoffMultiplier);
            } catch (ConnectException | UnknownHostException e) {
                throw new l(e);
            } catch (IOException e) {
                throw new u(null, e);
            }
        }
    }

    private k exchange(int timeout) throws IOException, u {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(new String[]{"GET", "POST", "PUT", "DELETE"}[method]);
            byte[] body = getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = stream.read(buffer)) > -1)
                        data.write(buffer, 0, read);
                }
            }
            k response = new k(status, data.toByteArray());
            if (status < 200 || status > 299)
                throw new u(response, null);
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
