// Stand-in for the maker's upgrade server: answers Upgrade.getUpgradeInfo and serves the plugin file.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * java stubs/servers/UpgradeServer.java [port=8092] [plugin file] [plgVersion=0] [upgradeContent]
 * POST /upgrade/check answers {"plgVersion":..,"pluginUrl":..,"upgradeContent":..,"pluginHash":..}
 * (pluginHash = SHA-256 hex of the file), or {} when there is no plugin file.
 * GET /plugin/&lt;file name&gt; serves the file.
 */
public class UpgradeServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        Path plugin = args.length > 1 ? Paths.get(args[1]) : null;
        int version = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        String content = args.length > 3 ? args[3] : "";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upgrade/check", exchange -> {
            exchange.getRequestBody().readAllBytes();
            if (plugin == null || !Files.isRegularFile(plugin)) {
                reply(exchange, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = "{\"plgVersion\":" + version
                    + ",\"pluginUrl\":\"http://127.0.0.1:" + port + "/plugin/" + plugin.getFileName() + "\""
                    + ",\"upgradeContent\":\"" + content.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                    + ",\"pluginHash\":\"" + sha256(plugin) + "\"}";
            System.out.println("upgrade info: " + json);
            reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/plugin/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/plugin/".length());
            if (plugin == null || !plugin.getFileName().toString().equals(name) || !Files.isRegularFile(plugin)) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            System.out.println("serving " + plugin.toAbsolutePath());
            reply(exchange, 200, "application/octet-stream", Files.readAllBytes(plugin));
        });
        server.start();
        System.out.println("upgrade server on http://127.0.0.1:" + port + "/upgrade/check, plugin " + plugin + " version " + version);
    }

    private static String sha256(Path file) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
