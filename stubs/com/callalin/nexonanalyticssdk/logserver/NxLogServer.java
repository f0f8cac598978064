package com.callalin.nexonanalyticssdk.logserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the analytics log server, which can't be had: an HTTP server on 127.0.0.1 that takes
 * POSTs of logs (one JSON object a line), records each log line it receives and answers 200 with
 * the number of logs it took. Anything but POST gets 405.
 * Run alone: java -cp target/classes com.callalin.nexonanalyticssdk.logserver.NxLogServer [port]
 */
public class NxLogServer {

    private final HttpServer server;
    private final List<String> logs = new ArrayList<>();

    /**
     * @param port 0 for an ephemeral port
     */
    public NxLogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int count = 0;
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = read(exchange.getRequestBody());
                synchronized (logs) {
                    for (String line : body.split("\n")) {
                        if (!line.trim().isEmpty()) {
                            logs.add(line.trim());
                            count++;
                            System.out.println("NxLogServer: " + line.trim());
                        }
                    }
                }
                status = 200;
                System.out.println("NxLogServer: received " + count + " logs on " + exchange.getRequestURI());
            }
            byte[] answer = ("{\"received\":" + count + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Every log line received so far, oldest first.
     */
    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    public static void main(String[] args) throws IOException {
        NxLogServer server = new NxLogServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("NxLogServer listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
