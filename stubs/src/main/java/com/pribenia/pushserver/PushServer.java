// STAND-IN for the promotion push server, which cannot be had here (README, "Stand-ins").
// An HTTP server on 127.0.0.1 only: POST <base>?action=getPush with a JSON body
// {"type":..., "appId":...} answers the promoted-app list from <dir>/push.json, and
// GET /files/<name> serves the files that list names (icons, banners, pictures, APKs) from
// <dir>/files. "{host}" in push.json stands for this server's own address.
package com.pribenia.pushserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;

public class PushServer {
    public static final String PUSH_PATH = "/wallpaperMarket/PushServlet";
    private final HttpServer server;
    private final File dir;

    /** Starts serving dir on 127.0.0.1:port (0 picks a free port). */
    public PushServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PUSH_PATH, this::push);
        server.createContext("/files/", this::file);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's setting names: the action is appended to it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + PUSH_PATH + "?action=";
    }

    public void stop() {
        server.stop(0);
    }

    private void push(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("push server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        Map<?, ?> request = null;
        try {
            request = new Gson().fromJson(body, Map.class);
        } catch (JsonParseException e) {
            // answered below as a bad request
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !"action=getPush".equals(exchange.getRequestURI().getQuery())
                || request == null || request.get("type") == null || request.get("appId") == null
                || request.get("appId").toString().isEmpty()) {
            send(exchange, 400, "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String list = Files.readString(new File(dir, "push.json").toPath()).replace("{host}", "127.0.0.1:" + getPort());
        send(exchange, 200, list.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(dir, "files/" + name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Arguments: [port, default 8080] [data folder, default stubs/pushserver]. */
    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/pushserver"));
        System.out.println("push server: " + server.getBaseUrl());
    }
}
