// Stand-in for the ad config server: it answers AdsManager.initAds's request with a kept config.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * GET /config?package=P&device_id=D answers the JSON kept for P in the given folder, in the file
 * P.json, and 404 when P has none. Run alone: java stubs/java/configserver/ConfigServer.java
 * stubs/configs 8080
 */
public final class ConfigServer {

    private ConfigServer() {}

    /** Serves the configs of folder on port, or on a free port when port is 0. */
    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String packageName = query.get("package");
        int status;
        byte[] body = new byte[0];
        if (packageName == null || !packageName.matches("[\\w.]+") || query.get("device_id") == null) {
            status = 400;
        } else if (Files.isRegularFile(folder.resolve(packageName + ".json"))) {
            status = 200;
            body = Files.readAllBytes(folder.resolve(packageName + ".json"));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Config server on http://localhost:" + server.getAddress().getPort());
    }
}
