package com.sf.wcs.isort.control.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.isort.support.Environment;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.version.SortVersion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * MainController.checkVersion against an upgrade server played on 127.0.0.1:23002 (setting upgrade.url).
 */
class VersionCheckTest {
    private static final int PORT = 23002;
    private static final String BASE = "http://127.0.0.1:" + PORT;

    @Test
    void onlyANewerVersionWithAUrlOffersTheUpgrade() throws Exception {
        byte[] plugin = "new isort build".getBytes(StandardCharsets.UTF_8);
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(plugin));
        Path target = Path.of("upgrade", "isort-plugin.bin");
        Files.deleteIfExists(target);
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<String> served = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/upgrade/check", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String answer = answers.remove();
            reply(exchange, answer.getBytes(StandardCharsets.UTF_8));
            served.add(answer);
        });
        server.createContext("/plugin/isort-plugin.bin", exchange -> reply(exchange, plugin));
        server.start();
        String key = Environment.getInstance().getEnvName() + ".upgrade.url";
        Properties props = envProperties();
        Object before = props.setProperty(key, BASE + "/upgrade/check");
        Stage stage = FxSupport.onFx(Stage::new);
        try {
            MainController main = new MainController();
            StackPane burger = new StackPane();
            Field field = MainController.class.getDeclaredField("optionsBurger");
            field.setAccessible(true);
            field.set(main, burger);
            FxSupport.onFx(() -> {
                stage.setScene(new Scene(burger, 300, 200));
                stage.show();
                return null;
            });
            Method checkVersion = MainController.class.getDeclaredMethod("checkVersion");
            checkVersion.setAccessible(true);
            int code = SortVersion.getVersionCode();
            String url = ",\"pluginUrl\":\"" + BASE + "/plugin/isort-plugin.bin\",\"pluginHash\":\"" + hash + "\"";
            for (String answer : List.of("{\"plgVersion\":" + code + url + "}",
                    "{\"plgVersion\":" + (code + 1) + ",\"pluginUrl\":\"\"}",
                    "{\"plgVersion\":" + (code + 1) + url + ",\"upgradeContent\":\"\"}")) {
                answers.add(answer);
                checkVersion.invoke(main);
                assertEquals(answer, served.poll(5, TimeUnit.SECONDS));
            }

            List<Window> dialogs = waitFor(() -> windowsWith("有新版本更新"), 1);
            assertEquals(1, dialogs.size());
            assertTrue(texts(dialogs.get(0).getScene().getRoot()).contains("修复若干bug"));
            FxSupport.onFx(() -> {
                buttons(dialogs.get(0).getScene().getRoot(), "升级下载").get(0).fire();
                return null;
            });
            List<Window> download = waitFor(() -> windowsWith("下载完成，校验通过\n" + target.toAbsolutePath()), 1);
            assertEquals(1, download.size());
            assertArrayEquals(plugin, Files.readAllBytes(target));
            FxSupport.onFx(() -> {
                download.get(0).hide();
                return null;
            });
        } finally {
            FxSupport.onFx(() -> {
                stage.close();
                return null;
            });
            if (before == null) {
                props.remove(key);
            } else {
                props.setProperty(key, (String) before);
            }
            server.stop(0);
        }
    }

    /** Environment offers no setter, so the setting is put into the properties it read. */
    private static Properties envProperties() throws Exception {
        Field field = Environment.class.getDeclaredField("props");
        field.setAccessible(true);
        return (Properties) field.get(Environment.getInstance());
    }

    private static void reply(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<Window> waitFor(java.util.concurrent.Callable<List<Window>> query, int count) throws Exception {
        List<Window> found = FxSupport.onFx(query);
        for (int i = 0; i < 100 && found.size() < count; i++) {
            Thread.sleep(50);
            found = FxSupport.onFx(query);
        }
        return found;
    }

    private static List<Window> windowsWith(String text) {
        List<Window> found = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && texts(window.getScene().getRoot()).contains(text)) {
                found.add(window);
            }
        }
        return found;
    }

    private static List<String> texts(Node node) {
        List<String> texts = new ArrayList<>();
        if (node instanceof Labeled) {
            texts.add(((Labeled) node).getText());
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    private static List<Button> buttons(Node node, String text) {
        List<Button> found = new ArrayList<>();
        if (node instanceof Button && text.equals(((Button) node).getText())) {
            found.add((Button) node);
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                found.addAll(buttons(child, text));
            }
        }
        return found;
    }
}
