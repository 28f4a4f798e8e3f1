/*
 * Stand-in for the shop's server (http://m.shop.example), which can't be had here: it answers the
 * self-checkout barcode lookup from catalog.csv beside this file and serves the files under files/ (index.html for /).
 * The app reaches it through the JVM's http.proxyHost / http.proxyPort, so request lines carry the
 * absolute URL and only the path is matched. Run: java stubs/shop/ShopServer.java [port] (from the
 * project root; paths are relative to the working directory).
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class ShopServer {

    private static final Path DIR = Paths.get("stubs", "shop");

    private final HttpServer server;

    private ShopServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static ShopServer start(int port) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", ShopServer::handle);
        server.start();
        return new ShopServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/self-checkout/item/search")) {
                send(ex, 200, "application/json; charset=utf-8", search(param(ex.getRequestURI().getRawQuery(), "barcode")));
                return;
            }
            Path file = DIR.resolve("files").resolve(path.equals("/") ? "index.html" : path.substring(1));
            if (Files.isRegularFile(file)) {
                String type = URLConnection.guessContentTypeFromName(file.toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** {"item":{"sku","name","barcode"}} for a barcode of the catalog, else {"msg":...}. */
    private static byte[] search(String barcode) throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("catalog.csv"), StandardCharsets.UTF_8);
        String json = "{\"msg\":\"未找到该商品\"}";
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",", 3);
            if (f.length == 3 && f[2].trim().equals(barcode)) {
                json = "{\"item\":{\"sku\":" + quote(f[0].trim()) + ",\"name\":" + quote(f[1].trim())
                        + ",\"barcode\":" + quote(f[2].trim()) + "}}";
                break;
            }
        }
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server on 127.0.0.1:" + s.port());
    }
}
