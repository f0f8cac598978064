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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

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
 * </pre>
 *
 * Run: java -cp target/classes:GSON_JAR cafeserver.CafeServer [CAFE_JSON [PORT]] (defaults
 * stubs/cafeserver/cafe.json and 8718)
 */
public class CafeServer {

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
