/*
 * Stand-in for the shop's server (http://m.shop.example), which can't be had here: it answers the
 * self-checkout barcode lookup from catalog.csv beside this file and serves the files under files/
 * (index.html for the home page). The app reaches it through the JVM's http.proxyHost /
 * http.proxyPort, so request lines carry the absolute URL (http://m.shop.example, with or without a
 * path) and only its path is matched. Run: java stubs/shop/ShopServer.java [port] (from the project
 * root; paths are relative to the working directory).
 */
package shop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class ShopServer {

    private static final Path DIR = Paths.get("stubs", "shop");

    private final ServerSocket socket;

    private ShopServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static ShopServer start(int port) {
        final ServerSocket socket;
        try {
            socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> handle(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "shop-server");
        accept.setDaemon(true);
        accept.start();
        return new ShopServer(socket);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One request a connection: GET only, the answer closes it. */
    private static void handle(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            if (requestLine == null) {
                return;
            }
            URI uri = URI.create(requestLine.split(" ")[1]);
            String path = uri.getPath();
            if (path.equals("/api/self-checkout/item/search")) {
                send(c, 200, "application/json; charset=utf-8", search(param(uri.getRawQuery(), "barcode")));
                return;
            }
            Path file = DIR.resolve("files").resolve(path.length() <= 1 ? "index.html" : path.substring(1));
            if (Files.isRegularFile(file)) {
                String type = URLConnection.guessContentTypeFromName(file.toString());
                send(c, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            } else {
                send(c, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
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

    private static void send(Socket c, int status, String type, byte[] body) throws IOException {
        OutputStream out = c.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws InterruptedException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server on 127.0.0.1:" + s.port());
        Thread.currentThread().join(); // serves until the process is stopped
    }
}
