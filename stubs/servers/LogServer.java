// Stand-in for the maker's log server, which LogService / SlaveLogService upload to: stores what it receives in a folder.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * java stubs/servers/LogServer.java [port=8091] [folder=received-logs]
 * POST /log/upload?category=..&deviceNo=..&name=.. with the zip as body; stored as
 * folder/category/deviceNo/name. Answers {"status":1000,"msg":"ok"}.
 */
public class LogServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        Path store = Paths.get(args.length > 1 ? args[1] : "received-logs");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/log/upload", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Path dir = store.resolve(fileName(query.get("category"))).resolve(fileName(query.get("deviceNo")));
            Files.createDirectories(dir);
            Path file = dir.resolve(fileName(query.get("name")));
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("stored " + file.toAbsolutePath() + " (" + Files.size(file) + " bytes)");
            reply(exchange, "{\"status\":1000,\"msg\":\"ok\"}");
        });
        server.start();
        System.out.println("log server on http://127.0.0.1:" + port + "/log/upload, storing into " + store.toAbsolutePath());
    }

    /** Only the last path element, so a name cannot leave the folder. */
    private static String fileName(String value) {
        return Paths.get(String.valueOf(value)).getFileName().toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
