/*
 * Stand-in for the SDK's servers (user info, orders and CRM reports at gamecenter.example), which
 * are not rebuilt: one HTTP server on loopback. The SDK's URLs stay as written; runs reach this
 * server through the JVM's HTTP proxy setting, which start() sets and stop() clears.
 */
package com.ixbevan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class StubServer {
    private final HttpServer server;
    private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
    private final AtomicInteger orderCount = new AtomicInteger();
    /** The query of each CRM report, in the order they arrived. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
    /** The form of each order, in the order they arrived. */
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<Map<String, String>>();

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/user_info", exchange -> {
            String[] user = accounts.get(String.valueOf(parse(exchange.getRequestURI().getRawQuery()).get("access_token")));
            if (user == null) {
                answer(exchange, 401, "{\"error\":\"invalid access_token\"}");
            } else {
                answer(exchange, 200, new JSONObject(Map.of("id", user[0], "name", user[1], "nick", user[1], "avatar", "",
                        "sex", "")).toString());
            }
        });
        server.createContext("/api/order", exchange -> {
            orders.add(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer(exchange, 200, new JSONObject(Map.of("order_id", "order-" + orderCount.incrementAndGet(),
                    "notify_uri", "http://gamecenter.example/api/notify")).toString());
        });
        server.createContext("/lua/content.lua", exchange -> {
            reports.add(parse(exchange.getRequestURI().getRawQuery()));
            answer(exchange, 200, "ok");
        });
    }

    /** Starts the server and points the JVM's HTTP proxy at it. */
    public StubServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** A channel account: its access token gives this user. */
    public void registerAccount(String accessToken, String userId, String userName) {
        accounts.put(accessToken, new String[] { userId, userName });
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
