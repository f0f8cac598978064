package com.naver.plug.cafe.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.naver.glink.android.sdk.GlinkSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The community server's client: asks on a worker thread and answers on the main thread. The
 * server's address is the manifest meta-data {@value #SERVER_URL_KEY}. A failure goes to the SDK's
 * caller (GlinkSdk.Listener.onError) and the callback is not called.
 */
public class CafeApi {

    public static final String SERVER_URL_KEY = "com.naver.glink.cafe_server_url";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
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

    private static <T> void get(final String path, final Class<T> type, final Callback<T> callback) {
        final Context context = GlinkSdk.getApplicationContext();
        final GlinkSdk.Listener listener = GlinkSdk.getListener();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final T response = GSON.fromJson(read(getServerUrl(context) + path), type);
                main.post(() -> callback.onResponse(response));
            } catch (Exception e) {
                main.post(() -> listener.onError(path + ": " + e));
            }
        });
    }

    private static String getServerUrl(Context context) throws PackageManager.NameNotFoundException {
        String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_KEY);
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
