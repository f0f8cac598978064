package cafeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the community (cafe) server the community screens talk to (it can't be had): keeps
 * one cafe in memory, loaded from a JSON file at its start (a sample ships beside it, cafe.json),
 * and serves it on 127.0.0.1. Answers are computed from the cafe it holds; the images are the
 * files named in it, in the JSON file's folder.
 *
 * <pre>
 * GET /cafe/banners        {"banners": [{kind, imageUrl, movie, meta}]}, the images on this server
 * GET /cafe/info           {name, description, memberCount}, memberCount counted from the members
 * GET /cafe/images/{file}
 * GET /cafe/menus          {"menus": [{menuId, name}]}
 * GET /cafe/menus/{id}/articles?page=N   a board's articles, newest first, PAGE_SIZE a page:
 *                          {"articles": [{articleId, menuId, menuName, subject, writer, commentCount}], hasNext}
 * GET /cafe/articles/popular   the most read articles, PAGE_SIZE of them
 * GET /cafe/search?menuId=M&query=Q   newest first, the articles whose subject or text holds Q
 *                          (any case), of menu M or, with M 0, of all
 * GET /cafe/home           the home feed: the cafe's newest articles, PAGE_SIZE of them
 * </pre>
 *
 * Run: java -cp target/classes:GSON_JAR cafeserver.CafeServer [CAFE_JSON [PORT]] (defaults
 * stubs/cafeserver/cafe.json and 8718)
 */
public class CafeServer {

    static final int PAGE_SIZE = 5;

    private final File folder;
    private final JsonObject cafe;
    private HttpServer server;

    public CafeServer(File cafeJson) throws IOException {
        folder = cafeJson.getAbsoluteFile().getParentFile();
        cafe = JsonParser.parseString(new String(Files.readAllBytes(cafeJson.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Binds 127.0.0.1 on the port (0 for any free one) and starts serving.
     */
    public CafeServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cafe/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/cafe/";
        synchronized (cafe) {
            JsonObject data = answer(path, exchange.getRequestURI().getRawQuery());
            if (data != null) {
                send(exchange, 200, "application/json", data.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/cafe/banners")) {
                JsonArray banners = new JsonArray();
                for (JsonElement element : cafe.getAsJsonArray("banners")) {
                    JsonObject banner = element.getAsJsonObject().deepCopy();
                    banner.addProperty("imageUrl", base + "images/" + banner.remove("image").getAsString());
                    banners.add(banner);
                }
                JsonObject answer = new JsonObject();
                answer.add("banners", banners);
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/cafe/info")) {
                JsonObject answer = new JsonObject();
                answer.add("name", cafe.get("name"));
                answer.add("description", cafe.get("description"));
                answer.addProperty("memberCount", cafe.getAsJsonArray("members").size());
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        File image = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/cafe/images/") && image.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The JSON answer to a data path, or null when the path names none.
     */
    private JsonObject answer(String path, String query) throws UnsupportedEncodingException {
        JsonObject answer = new JsonObject();
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement element : cafe.getAsJsonArray("articles")) {
            articles.add(0, element.getAsJsonObject());
        }
        Matcher board = Pattern.compile("/cafe/menus/(\\d+)/articles").matcher(path);
        if (path.equals("/cafe/menus")) {
            answer.add("menus", cafe.get("menus"));
            return answer;
        } else if (board.matches() && menuName(Integer.parseInt(board.group(1))) != null) {
            int menuId = Integer.parseInt(board.group(1));
            articles.removeIf(article -> article.get("menuId").getAsInt() != menuId);
            int from = (Integer.parseInt(parameter(query, "page")) - 1) * PAGE_SIZE;
            answer.addProperty("hasNext", from + PAGE_SIZE < articles.size());
            articles = articles.subList(Math.min(from, articles.size()), Math.min(from + PAGE_SIZE, articles.size()));
        } else if (path.equals("/cafe/articles/popular")) {
            articles.sort((a, b) -> b.get("readCount").getAsInt() - a.get("readCount").getAsInt());
            articles = articles.subList(0, Math.min(PAGE_SIZE, articles.size()));
        } else if (path.equals("/cafe/search")) {
            int menuId = Integer.parseInt(parameter(query, "menuId"));
            String keyword = parameter(query, "query").toLowerCase(Locale.ROOT);
            articles.removeIf(article -> menuId != 0 && article.get("menuId").getAsInt() != menuId
                    || !(article.get("subject").getAsString() + "\n" + article.get("content").getAsString())
                    .toLowerCase(Locale.ROOT).contains(keyword));
        } else if (path.equals("/cafe/home")) {
            articles = articles.subList(0, Math.min(PAGE_SIZE, articles.size()));
        } else {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonObject article : articles) {
            JsonObject item = new JsonObject();
            item.add("articleId", article.get("articleId"));
            item.add("menuId", article.get("menuId"));
            item.addProperty("menuName", menuName(article.get("menuId").getAsInt()));
            item.add("subject", article.get("subject"));
            item.add("writer", article.get("writer"));
            item.addProperty("commentCount", article.getAsJsonArray("comments").size());
            list.add(item);
        }
        answer.add("articles", list);
        return answer;
    }

    private String menuName(int menuId) {
        for (JsonElement menu : cafe.getAsJsonArray("menus")) {
            if (menu.getAsJsonObject().get("menuId").getAsInt() == menuId) {
                return menu.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /**
     * A query parameter's decoded value, "" when it is missing.
     */
    private static String parameter(String query, String name) throws UnsupportedEncodingException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File cafeJson = new File(args.length > 0 ? args[0] : "stubs/cafeserver/cafe.json");
        CafeServer server = new CafeServer(cafeJson).start(args.length > 1 ? Integer.parseInt(args[1]) : 8718);
        System.out.println("CafeServer: " + cafeJson + " on http://127.0.0.1:" + server.getPort() + "/cafe/");
    }
}
