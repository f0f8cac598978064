/*
 * Intercepts network calls made by the "com.naver" package (connectivity queries, URLConnection
 * streams and responses, WebView loads, Apache HttpClient execution and Volley queueing) and gates
 * each on NetworkBridge.isNetworkEnabled. A blocked call either throws IOException, returns null
 * or the unqueued request, or simply does nothing. The stream, response and HttpClient calls take
 * a start time before the real call and pass it with the URL to NetworkBridge.monitorRequest
 * afterwards. A call that throws is therefore never reported. Streams are passed through
 * CreativeInfoManager.a, and the caller gets back the stream that call returns.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * SafeDK Network partial for: com.naver
 *
 */
public class NaverNetworkBridge {

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        if(NetworkBridge.isNetworkEnabled("com.naver")) {
            return targetInstance.getActiveNetworkInfo();
        }
        // Null is also what callers get when no network is active, so a blocked package sees
        // itself as offline.
        return null;
    }

    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
        if (!NetworkBridge.isNetworkEnabled("com.naver")) {
            throw new IOException("Network access denied.");
        }
        return targetInstance.openConnection();
    }

    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        if (!NetworkBridge.isNetworkEnabled("com.naver")) {
            throw new IOException("Network access denied.");
        }
        long startTime = System.currentTimeMillis();
        String url = targetInstance.getURL().toString();
        // Reading the header fields makes the connection before getInputStream, so the time since
        // startTime covers connecting and receiving headers as well as opening the stream.
        Map<String, List<String>> headerFields = targetInstance.getHeaderFields();
        InputStream inputStream = CreativeInfoManager.a("com.naver", url, targetInstance.getInputStream(), headerFields);

        NetworkBridge.monitorRequest("com.naver", startTime, url);
        if (targetInstance instanceof HttpURLConnection &&
                inputStream instanceof f) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + targetInstance  +" and stream: " + inputStream);
            f safeDKInputStream = (f) inputStream;
            // Only an HttpURLConnection whose returned stream is an f is stored in
            // NetworkBridge.b, keyed by the connection, and then passed to that stream's a method.
            // Any other connection or stream skips this step.
            NetworkBridge.b.put((HttpURLConnection) targetInstance, safeDKInputStream);
            safeDKInputStream.a((HttpURLConnection) targetInstance);
        }
        return inputStream;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        if (!NetworkBridge.isNetworkEnabled("com.naver")) {
            throw new IOException("Network access denied.");
        }
        long startTime = System.currentTimeMillis();
        ((Boolean) g.a(targetInstance, "connected")).booleanValue();
        OutputStream outputStream = targetInstance.getOutputStream();

        String url = targetInstance.getURL().toString();
        // The URL is read after the output stream is opened. The stream returned here replaces the
        // original and is the one the caller writes to.
        outputStream = CreativeInfoManager.a("com.naver", url, outputStream);

        NetworkBridge.monitorRequest("com.naver", startTime, url);
        return outputStream;
    }

    public static int httpUrlConnectionGetResponseCode(final HttpURLConnection targetInstance) throws IOException{
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        if (!NetworkBridge.isNetworkEnabled("com.naver")) {
            throw new IOException("Network access denied.");
        }
        long startTime = System.currentTimeMillis();
        int response = targetInstance.getResponseCode();
        String url = targetInstance.getURL().toString();
        NetworkBridge.monitorRequest("com.naver", startTime, url);
        // After the timing is reported, CreativeInfoManager.a receives only the URL, and the
        // response code is returned unchanged.
        CreativeInfoManager.a("com.naver", url);
        return response;
    }

    public static String httpUrlConnectionGetResponseMessage(final HttpURLConnection targetInstance) throws IOException {
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->httpUrlConnectionGetResponseMessage(Ljava/net/HttpURLConnection;)Ljava/lang/String;");
        if (!NetworkBridge.isNetworkEnabled("com.naver")) {
            throw new IOException("Network access denied.");
        }
        long startTime = System.currentTimeMillis();
        // The flag is read before getResponseMessage runs, so it reflects the connection's state
        // before this call; monitorRequest runs only when it was false.
        boolean isAlreadyConnected = (Boolean) g.a(targetInstance, "connected");
        String response = targetInstance.getResponseMessage();
        if(!isAlreadyConnected) {
            NetworkBridge.monitorRequest("com.naver", startTime, targetInstance.getURL().toString());
        }
        return response;
    }

    public static void webviewLoadUrl(final WebView targetInstance, final String url) {
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        if (NetworkBridge.isNetworkEnabled("com.naver")) {
            Logger.d("SafeDKNetwork","webviewLoadUrl. url: " + url);
            // The load is logged against the WebView before it starts. When network access is off,
            // nothing is logged or loaded and no error reaches the caller.
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url);
        }
    }

    public static void webviewLoadUrl(final WebView targetInstance, final String url, Map<String, String> additionalHttpHeaders){
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");
        if (NetworkBridge.isNetworkEnabled("com.naver")) {
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            // Unlike the one-argument overload, this one writes no extra debug line with the URL;
            // the headers go to loadUrl unchanged.
            targetInstance.loadUrl(url, additionalHttpHeaders);
        }
    }

    public static void webViewOnPageFinished(WebView webview, String url) {
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // No network check applies, so every page-finished call is passed on to
        // logWebviewPageFinished.
        NetworkBridge.logWebviewPageFinished(webview, url, "com.naver");
    }

    public static HttpResponse httpClientExecute(HttpClient targetInstance, HttpUriRequest request) throws IOException {
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->httpClientExecute(Lorg/apache/http/client/HttpClient;Lorg/apache/http/client/methods/HttpUriRequest;)Lorg/apache/http/HttpResponse;");
        if (!NetworkBridge.isNetworkEnabled("com.naver")) {
            throw new IOException("Network access denied");
        }
        // The URL is taken from the request first, and startTime is set immediately before
        // execute, so the reported time covers only the request itself.
        String url = request.getURI().toString();
        long startTime = System.currentTimeMillis();
        HttpResponse response = targetInstance.execute(request);
        NetworkBridge.monitorRequest("com.naver", startTime, url);
        return response;
    }

    public static <T> Request<T> volleyRequestQueueAdd(RequestQueue targetInstance, Request<T> request){
        Logger.d("NaverNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/NaverNetworkBridge;->volleyRequestQueueAdd(Lcom/android/volley/RequestQueue;Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        if (NetworkBridge.isNetworkEnabled("com.naver")) {
            if (!NetworkBridge.a.containsKey(request.getUrl())) {
                // Each new URL gets one entry of (0L, "com.naver") in NetworkBridge.a. A URL
                // already present keeps its existing entry, so a duplicate never overwrites it.
                NetworkBridge.a.put(request.getUrl(), new Pair<Long, String>(0L, "com.naver"));
            }
            return targetInstance.add(request);
        }
        // When network access is off, the request is returned as if it had been queued, but it is
        // never added, so the queue will never deliver its response or error.
        return request;
    }

}
