package cafeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
 * GET /cafe/articles/{id}  {articleId, menuId, menuName, subject, writer, commentCount, content,
 *                          attachments: [{name, type}], editable (the caller wrote it)}
 * GET /cafe/articles/{id}/page   the article's page, HTML: subject, board and writer, text,
 *                          attachments (image or video), likes, comments
 * GET /cafe/menus/writable the menus one may post to (those not marked "writable": false)
 * GET /cafe/attachments/{name}   an uploaded file, or one beside the JSON file
 * GET /cafe/members/{id}   {userId, joined (one of the members), articleCount, commentCount}; the
 *                          id -1 is the caller
 * GET /cafe/members/{id}/articles?type=written|commented   the member's articles, or those the
 *                          member commented on, newest first
 * GET /cafe/menus/{id}/media   {"media": [{articleId, subject, name, type}]}, the attachments of the
 *                          menu's articles (of all with id 0), newest first
 * GET /cafe/media/{type}   {joined, media}: the attachments of the type, for the members alone
 * POST /cafe/articles/{id}/comments  {content}: the caller's comment; {success}, false when blank
 * POST /cafe/articles/{id}/likes     the caller's like, counted once a member; {success}
 * POST /cafe/articles      {menuId, subject, content, attachments}: a new article of the caller
 *                          in a menu one may post to; {success, articleId}
 * POST /cafe/articles/{id} {subject, content, attachments}: edits the caller's own article
 * POST /cafe/members       makes the caller one of the members; {success}
 * POST /cafe/attachments?name=N&type=T   the body is the file, kept in memory; {name, type}, the
 *                          name it is kept under
 * </pre>
 *
 * The caller is the member of the header "Authorization: Bearer {id}", the access token of the
 * sign-in stand-in (stubs/cafesignin). A POST without one is answered 401, one that the cafe
 * refuses (another's article, a menu one may not post to, an unknown path) 403.
 *
 * Run: java -cp target/classes:GSON_JAR cafeserver.CafeServer [CAFE_JSON [PORT]] (defaults
 * stubs/cafeserver/cafe.json and 8718)
 */
public class CafeServer {

    static final int PAGE_SIZE = 5;

    private final File folder;
    private final JsonObject cafe;
    private final Map<String, byte[]> attachments = new HashMap<>();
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
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String member = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        synchronized (cafe) {
            if (exchange.getRequestMethod().equals("POST")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JsonObject result = member.isEmpty() ? null : post(path, exchange.getRequestURI().getRawQuery(), body, member);
                if (result == null) {
                    send(exchange, member.isEmpty() ? 401 : 403, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Matcher page = Pattern.compile("/cafe/articles/(\\d+)/page").matcher(path);
            if (page.matches() && article(Integer.parseInt(page.group(1))) != null) {
                send(exchange, 200, "text/html; charset=utf-8",
                        page(article(Integer.parseInt(page.group(1))), base).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] attachment = attachments.get(path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/cafe/attachments/") && attachment != null) {
                send(exchange, 200, "application/octet-stream", attachment);
                return;
            }
            JsonObject data = answer(path, exchange.getRequestURI().getRawQuery(), member);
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
        if ((path.startsWith("/cafe/images/") || path.startsWith("/cafe/attachments/")) && image.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The JSON answer to a data path, or null when the path names none.
     */
    private JsonObject answer(String path, String query, String member) throws UnsupportedEncodingException {
        JsonObject answer = new JsonObject();
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement element : cafe.getAsJsonArray("articles")) {
            articles.add(0, element.getAsJsonObject());
        }
        Matcher board = Pattern.compile("/cafe/menus/(\\d+)/articles").matcher(path);
        Matcher one = Pattern.compile("/cafe/articles/(\\d+)").matcher(path);
        Matcher profile = Pattern.compile("/cafe/members/([^/]+)(/articles)?").matcher(path);
        Matcher menuMedia = Pattern.compile("/cafe/menus/(\\d+)/media").matcher(path);
        Matcher typeMedia = Pattern.compile("/cafe/media/(\\w+)").matcher(path);
        boolean joined = cafe.getAsJsonArray("members").contains(new JsonPrimitive(member));
        if (path.equals("/cafe/menus")) {
            answer.add("menus", cafe.get("menus"));
            return answer;
        } else if (path.equals("/cafe/menus/writable")) {
            JsonArray menus = new JsonArray();
            for (JsonElement menu : cafe.getAsJsonArray("menus")) {
                if (writable(menu.getAsJsonObject().get("menuId").getAsInt())) {
                    menus.add(menu);
                }
            }
            answer.add("menus", menus);
            return answer;
        } else if (one.matches() && article(Integer.parseInt(one.group(1))) != null) {
            JsonObject article = article(Integer.parseInt(one.group(1)));
            answer = item(article);
            answer.add("content", article.get("content"));
            answer.add("attachments", list(article, "attachments"));
            answer.addProperty("editable", article.get("writer").getAsString().equals(member));
            return answer;
        } else if (board.matches() && menuName(Integer.parseInt(board.group(1))) != null) {
            int menuId = Integer.parseInt(board.group(1));
            articles.removeIf(article -> article.get("menuId").getAsInt() != menuId);
            int from = (Integer.parseInt(parameter(query, "page")) - 1) * PAGE_SIZE;
            answer.addProperty("hasNext", from + PAGE_SIZE < articles.size());
            articles = articles.subList(Math.min(from, articles.size()), Math.min(from + PAGE_SIZE, articles.size()));
        } else if (profile.matches() && profile.group(2) == null) {
            String userId = profile.group(1).equals("-1") ? member : profile.group(1);
            int comments = 0;
            for (JsonObject article : articles) {
                comments += commentsBy(article, userId);
            }
            articles.removeIf(article -> !article.get("writer").getAsString().equals(userId));
            answer.addProperty("userId", userId);
            answer.addProperty("joined", cafe.getAsJsonArray("members").contains(new JsonPrimitive(userId)));
            answer.addProperty("articleCount", articles.size());
            answer.addProperty("commentCount", comments);
            return answer;
        } else if (profile.matches()) {
            String userId = profile.group(1).equals("-1") ? member : profile.group(1);
            boolean commented = parameter(query, "type").equals("commented");
            articles.removeIf(article -> commented ? commentsBy(article, userId) == 0
                    : !article.get("writer").getAsString().equals(userId));
        } else if (menuMedia.matches() || typeMedia.matches()) {
            JsonArray media = new JsonArray();
            for (JsonObject article : articles) {
                for (JsonElement element : list(article, "attachments")) {
                    JsonObject item = element.getAsJsonObject().deepCopy();
                    if (menuMedia.matches() ? menuMedia.group(1).equals("0") || article.get("menuId").getAsString().equals(menuMedia.group(1))
                            : joined && item.get("type").getAsString().equals(typeMedia.group(1))) {
                        item.add("articleId", article.get("articleId"));
                        item.add("subject", article.get("subject"));
                        media.add(item);
                    }
                }
            }
            answer.addProperty("joined", joined);
            answer.add("media", media);
            return answer;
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
            list.add(item(article));
        }
        answer.add("articles", list);
        return answer;
    }

    private static int commentsBy(JsonObject article, String member) {
        int count = 0;
        for (JsonElement comment : article.getAsJsonArray("comments")) {
            count += comment.getAsJsonObject().get("writer").getAsString().equals(member) ? 1 : 0;
        }
        return count;
    }

    private JsonObject item(JsonObject article) {
        JsonObject item = new JsonObject();
        item.add("articleId", article.get("articleId"));
        item.add("menuId", article.get("menuId"));
        item.addProperty("menuName", menuName(article.get("menuId").getAsInt()));
        item.add("subject", article.get("subject"));
        item.add("writer", article.get("writer"));
        item.addProperty("commentCount", article.getAsJsonArray("comments").size());
        return item;
    }

    /**
     * What the member's POST changes and its answer, or null when the cafe refuses it.
     */
    private JsonObject post(String path, String query, byte[] body, String member) throws UnsupportedEncodingException {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (path.equals("/cafe/attachments")) {
            String name = (attachments.size() + 1) + "-" + parameter(query, "name");
            attachments.put(name, body);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("name", name);
            attachment.addProperty("type", parameter(query, "type"));
            return attachment;
        }
        JsonObject sent = JsonParser.parseString(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Matcher action = Pattern.compile("/cafe/articles/(\\d+)/(comments|likes)").matcher(path);
        Matcher edit = Pattern.compile("/cafe/articles/(\\d+)").matcher(path);
        if (action.matches() && article(Integer.parseInt(action.group(1))) != null) {
            JsonObject article = article(Integer.parseInt(action.group(1)));
            if (action.group(2).equals("likes")) {
                if (!list(article, "likes").contains(new JsonPrimitive(member))) {
                    list(article, "likes").add(member);
                }
            } else if (sent.get("content").getAsString().trim().isEmpty()) {
                answer.addProperty("success", false);
            } else {
                JsonObject comment = new JsonObject();
                comment.addProperty("writer", member);
                comment.add("content", sent.get("content"));
                article.getAsJsonArray("comments").add(comment);
            }
        } else if (path.equals("/cafe/articles") && writable(sent.get("menuId").getAsInt())) {
            int articleId = 0;
            for (JsonElement article : cafe.getAsJsonArray("articles")) {
                articleId = Math.max(articleId, article.getAsJsonObject().get("articleId").getAsInt());
            }
            JsonObject article = new JsonObject();
            article.addProperty("articleId", articleId + 1);
            article.add("menuId", sent.get("menuId"));
            article.add("subject", sent.get("subject"));
            article.addProperty("writer", member);
            article.add("content", sent.get("content"));
            article.addProperty("readCount", 0);
            article.add("comments", new JsonArray());
            article.add("attachments", sent.get("attachments"));
            cafe.getAsJsonArray("articles").add(article);
            answer.addProperty("articleId", articleId + 1);
        } else if (edit.matches() && article(Integer.parseInt(edit.group(1))) != null
                && article(Integer.parseInt(edit.group(1))).get("writer").getAsString().equals(member)) {
            JsonObject article = article(Integer.parseInt(edit.group(1)));
            article.add("subject", sent.get("subject"));
            article.add("content", sent.get("content"));
            article.add("attachments", sent.get("attachments"));
            answer.add("articleId", article.get("articleId"));
        } else if (path.equals("/cafe/members")) {
            if (!cafe.getAsJsonArray("members").contains(new JsonPrimitive(member))) {
                cafe.getAsJsonArray("members").add(member);
            }
        } else {
            return null;
        }
        return answer;
    }

    /**
     * The article's page; the attachments are linked on this server (base).
     */
    private String page(JsonObject article, String base) throws UnsupportedEncodingException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>")
                .append(escape(article.get("subject").getAsString())).append("</h1><p>")
                .append(escape(menuName(article.get("menuId").getAsInt()) + " · " + article.get("writer").getAsString()))
                .append("</p><p>").append(escape(article.get("content").getAsString())).append("</p>");
        for (JsonElement element : list(article, "attachments")) {
            JsonObject attachment = element.getAsJsonObject();
            String url = base + "attachments/" + URLEncoder.encode(attachment.get("name").getAsString(), "UTF-8").replace("+", "%20");
            html.append(attachment.get("type").getAsString().equals("video")
                    ? "<video controls src=\"" + url + "\"></video>" : "<img src=\"" + url + "\">");
        }
        html.append("<p>Likes: ").append(list(article, "likes").size()).append("</p><ul>");
        for (JsonElement element : article.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            html.append("<li><b>").append(escape(comment.get("writer").getAsString())).append("</b> ")
                    .append(escape(comment.get("content").getAsString())).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonObject article(int articleId) {
        for (JsonElement article : cafe.getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("articleId").getAsInt() == articleId) {
                return article.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The article's array of that name, made empty when the cafe's file gives none.
     */
    private static JsonArray list(JsonObject article, String name) {
        if (!article.has(name)) {
            article.add(name, new JsonArray());
        }
        return article.getAsJsonArray(name);
    }

    private boolean writable(int menuId) {
        for (JsonElement menu : cafe.getAsJsonArray("menus")) {
            JsonObject each = menu.getAsJsonObject();
            if (each.get("menuId").getAsInt() == menuId) {
                return !each.has("writable") || each.get("writable").getAsBoolean();
            }
        }
        return false;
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
