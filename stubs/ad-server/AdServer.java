/*
 * Stand-in for the Weltaren ad server, which can't be reached here: /offers answers the feed file,
 * /points answers {"points": POINTS}, /track answers 200, anything else 404. It prints each
 * request's path and query. Run: java stubs/ad-server/AdServer.java PORT FEED.json POINTS
 */
package com.weltaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    /** Each request's path and query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public AdServer(int port, final String feed, final int points) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String request = path + "?" + exchange.getRequestURI().getRawQuery();
                System.out.println(request);
                requests.add(request);
                String body = path.equals("/offers") ? feed
                        : path.equals("/points") ? "{\"points\": " + points + "}"
                        : path.equals("/track") ? "" : null;
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** The address to give the SDK's Config roots, for example http://127.0.0.1:8080 */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String feed = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        new AdServer(Integer.parseInt(args[0]), feed, Integer.parseInt(args[2]));
    }
}
