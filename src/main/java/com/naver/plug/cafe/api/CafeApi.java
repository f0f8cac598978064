/*
 * Sends every community server request through one path. Each public method builds a path under
 * the configured server address and hands it, with an optional body, to request(). request()
 * captures the context, listener and access token on the calling thread and runs the HTTP exchange
 * on one worker thread. The answer text is parsed by Gson into the method's response type, or kept
 * as text for String. The callback, or the listener's onError, is then posted to the main thread.
 */
package com.naver.plug.cafe.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The community server's client: asks on a worker thread and answers on the main thread. The
 * server's address is the manifest meta-data {@value #SERVER_URL_KEY}. The signed-in member's access
 * token goes along. A failure goes to the SDK's caller (GlinkSdk.Listener.onError) and the callback
 * is not called.
 */
public class CafeApi {

    public static final String SERVER_URL_KEY = "com.naver.glink.cafe_server_url";

    /**
     * One worker thread, so requests never overlap and finish in the order they were made; a slow
     * request delays every one queued behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Used both to serialize request bodies and to parse answers, so the model classes' field
     * names must match the server's JSON keys.
     */
    private static final Gson GSON = new Gson();

    public interface Callback<T> {
        void onResponse(T response);
    }

    public static void getBanners(Callback<Responses.BannersResponse> callback) {
        get("/cafe/banners", Responses.BannersResponse.class, callback);
    }

    public static void getCafeInfo(Callback<Responses.CafeInfoResponse> callback) {
        get("/cafe/info", Responses.CafeInfoResponse.class, callback);
    }

    public static void getMenus(Callback<Responses.MenusResponse> callback) {
        get("/cafe/menus", Responses.MenusResponse.class, callback);
    }

    /**
     * A board's articles, newest first, a page (from 1) at a time.
     */
    public static void getArticles(int menuId, int page, Callback<Responses.ArticlesResponse> callback) {
        get("/cafe/menus/" + menuId + "/articles?page=" + page, Responses.ArticlesResponse.class, callback);
    }

    public static void getPopularArticles(Callback<Responses.ArticlesResponse> callback) {
        get("/cafe/articles/popular", Responses.ArticlesResponse.class, callback);
    }

    /**
     * The articles of the menu (Menu.ALL_ARTICLES for all) whose subject or text holds the query.
     */
    public static void searchArticles(int menuId, String query, Callback<Responses.ArticlesResponse> callback) {
        // The query is URL-encoded as UTF-8 so spaces and symbols arrive as one parameter. Every
        // Java platform supports UTF-8, so the checked exception is wrapped rather than declared.
        try {
            get("/cafe/search?menuId=" + menuId + "&query=" + URLEncoder.encode(query, "UTF-8"),
                    Responses.ArticlesResponse.class, callback);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void getHomeFeed(Callback<Responses.ArticlesResponse> callback) {
        get("/cafe/home", Responses.ArticlesResponse.class, callback);
    }

    public static void getArticle(int articleId, Callback<Responses.ArticleResponse> callback) {
        get("/cafe/articles/" + articleId, Responses.ArticleResponse.class, callback);
    }

    /**
     * The article's page, as HTML.
     */
    public static void getArticlePage(int articleId, Callback<String> callback) {
        get("/cafe/articles/" + articleId + "/page", String.class, callback);
    }

    public static void postComment(int articleId, String content, Callback<Responses.Result> callback) {
        // The comment goes as a JSON object with a single "content" field. The body is serialized
        // on the worker thread when request runs it.
        request("/cafe/articles/" + articleId + "/comments",
                () -> GSON.toJson(Collections.singletonMap("content", content)).getBytes(StandardCharsets.UTF_8),
                Responses.Result.class, callback);
    }

    public static void like(int articleId, Callback<Responses.Result> callback) {
        // An empty body still makes this a POST, because request sends a GET only when the body is
        // null.
        request("/cafe/articles/" + articleId + "/likes", () -> new byte[0], Responses.Result.class, callback);
    }

    /**
     * The menus the member may post to.
     */
    public static void getWritableMenus(Callback<Responses.MenusResponse> callback) {
        get("/cafe/menus/writable", Responses.MenusResponse.class, callback);
    }

    /**
     * Posts the article, or with an articleId, edits it.
     */
    public static void saveArticle(WritingArticle article, Callback<Responses.Result> callback) {
        // An articleId of 0 posts to the article collection and makes a new article; any other id
        // posts to that article's own path. Either way the whole article goes as JSON.
        request("/cafe/articles" + (article.articleId == 0 ? "" : "/" + article.articleId),
                () -> GSON.toJson(article).getBytes(StandardCharsets.UTF_8), Responses.Result.class, callback);
    }

    /**
     * Uploads the file as an attachment of the type ("image" or "video").
     */
    public static void uploadAttachment(Uri file, String type, Callback<WritingArticle.Attachment> callback) {
        // Read on the calling thread; the file itself is opened and read on the worker thread when
        // the body is built.
        Context context = GlinkSdk.getApplicationContext();
        try {
            // Only the last path segment is sent as the name, URL-encoded, while the type goes as
            // given. The whole file is read into memory before sending.
            request("/cafe/attachments?name=" + URLEncoder.encode(file.getLastPathSegment(), "UTF-8") + "&type=" + type,
                    () -> readAll(context.getContentResolver().openInputStream(file)), WritingArticle.Attachment.class, callback);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A member's profile; the user id "-1" is the signed-in member.
     */
    public static void getProfile(String userId, Callback<Responses.Profile> callback) {
        get("/cafe/members/" + userId, Responses.Profile.class, callback);
    }

    /**
     * A member's articles of the profile tab's type ("written" or "commented"), newest first.
     */
    public static void getMemberArticles(String userId, String type, Callback<Responses.ArticlesResponse> callback) {
        get("/cafe/members/" + userId + "/articles?type=" + type, Responses.ArticlesResponse.class, callback);
    }

    /**
     * Makes the signed-in member one of the cafe's members.
     */
    public static void joinCafe(Callback<Responses.Result> callback) {
        // A POST with an empty body, the same way like() does it.
        request("/cafe/members", () -> new byte[0], Responses.Result.class, callback);
    }

    /**
     * The images and videos of the menu's articles (Menu.ALL_ARTICLES for all), newest first.
     */
    public static void getMenuMedia(int menuId, Callback<Responses.MediaResponse> callback) {
        get("/cafe/menus/" + menuId + "/media", Responses.MediaResponse.class, callback);
    }

    /**
     * The cafe's media of the type ("image" or "video"), which only its members see.
     */
    public static void getMedia(String type, Callback<Responses.MediaResponse> callback) {
        get("/cafe/media/" + type, Responses.MediaResponse.class, callback);
    }

    /**
     * Builds the request body when the worker runs it, which keeps file reading and serializing
     * off the calling thread. An IOException thrown here reaches the listener like any other
     * failure.
     */
    private interface Body {
        byte[] read() throws IOException;
    }

    /**
     * A GET is a request without a body.
     */
    private static <T> void get(final String path, final Class<T> type, final Callback<T> callback) {
        request(path, null, type, callback);
    }

    /**
     * A POST of the body, or with none, a GET. A String answer is the text as it came.
     */
    private static <T> void request(final String path, final Body body, final Class<T> type, final Callback<T> callback) {
        // These are read on the calling thread when the call is made, so a later sign-in or
        // start() does not change a request already queued.
        final Context context = GlinkSdk.getApplicationContext();
        final GlinkSdk.Listener listener = GlinkSdk.getListener();
        final String accessToken = LoginHelper.getAccessToken();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                String text = read(getServerUrl(context) + path, body == null ? null : body.read(), accessToken);
                // A String type keeps the text unchanged, which is how getArticlePage gets HTML.
                // Any other type is parsed as JSON, and a parse error also goes to onError.
                final T response = type == String.class ? type.cast(text) : GSON.fromJson(text, type);
                // Posted to the main looper so callbacks may touch views. The callback runs
                // whenever the answer arrives, whatever state the asking screen is in then.
                main.post(() -> callback.onResponse(response));
            } catch (Exception e) {
                // The error text is the path followed by the exception, e.g. "/cafe/info:
                // java.io.IOException: HTTP 500"; the callback is not called.
                main.post(() -> listener.onError(path + ": " + e));
            }
        });
    }

    private static String getServerUrl(Context context) throws PackageManager.NameNotFoundException {
        String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_KEY);
        // One trailing slash is dropped because every path starts with one: "srv/" and "srv" both
        // give "srv/cafe/info".
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * Sends a GET, or a POST when a body is given (setting doOutput switches HttpURLConnection to
     * POST). The token goes as a bearer Authorization header only while someone is signed in.
     */
    private static String read(String url, byte[] body, String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Only 200 counts as success. Any other code, including other 2xx codes, becomes an
            // IOException that carries the code, which request reports to the listener.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The answer is decoded as UTF-8 whatever charset the response declares.
            return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            // Disconnecting in finally releases the connection on both the success path and the
            // failure path.
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it, also on failure; the caller hands
     * over ownership of the stream.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
