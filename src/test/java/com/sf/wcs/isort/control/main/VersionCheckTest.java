/*
 * Tests MainController.checkVersion against a local HTTP upgrade server, checking that a download
 * dialog opens only for a higher version code that comes with a plugin url. Each request to the
 * server takes the next queued answer and records it once replied, so the test knows which answer
 * the check got. A log appender counts the version-compare lines, which shows that a check ran to
 * its decision even when it opens no dialog. The controller gets only its options button, set by
 * reflection, on a test stage that owns the dialogs, and the finally block undoes the server, the
 * appender and the stage.
 */
package com.sf.wcs.isort.control.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.version.SortVersion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

/**
 * MainController.checkVersion (run at start) against an upgrade server played on 127.0.0.1:23002
 * (upgrade.url of the test env.properties).
 */
class VersionCheckTest {
    /**
     * The plugin url in the answers points back at this server.
     */
    private static final String BASE = "http://127.0.0.1:23002";

    @Test
    void onlyANewerVersionWithAUrlOffersTheDownload() throws Exception {
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<String> served = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 23002), 0);
        server.createContext("/upgrade/check", exchange -> {
            // Answers are used in the order they were queued, one for each request.
            String answer = answers.remove();
            reply(exchange, answer.getBytes(StandardCharsets.UTF_8));
            // Added after the reply is written, so a poll on served returns only once the answer
            // has gone out.
            served.add(answer);
        });
        server.start();
        // The check logs the compared versions just before it decides.
        List<String> checked = new CopyOnWriteArrayList<>();
        Logger root = (Logger) LogManager.getRootLogger();
        // Only messages that start with the compare text are kept; the rest of the root logger's
        // output is ignored.
        AbstractAppender appender = new AbstractAppender("versionCheck", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                if (event.getMessage().getFormattedMessage().startsWith("当前App版本")) {
                    checked.add(event.getMessage().getFormattedMessage());
                }
            }
        };
        appender.start();
        root.addAppender(appender);
        // A stage must be created on the FX thread, so onFx builds it and returns it.
        Stage stage = FxSupport.onFx(Stage::new);
        try {
            // The dialogs are owned by the window of the options button.
            MainController main = new MainController();
            StackPane burger = new StackPane();
            Field burgerField = MainController.class.getDeclaredField("optionsBurger");
            burgerField.setAccessible(true);
            // optionsBurger is private, so the field is set by reflection; the dialog owner comes
            // from its window.
            burgerField.set(main, burger);
            FxSupport.onFx(() -> {
                stage.setScene(new Scene(burger, 300, 200));
                stage.show();
                return null;
            });
            // checkVersion is private, so it is looked up and opened for the test.
            Method checkVersion = MainController.class.getDeclaredMethod("checkVersion");
            checkVersion.setAccessible(true);
            int code = SortVersion.getVersionCode();
            // This fragment is appended to the JSON so an answer carries a non-empty pluginUrl and
            // a pluginHash.
            String url = ",\"pluginUrl\":\"" + BASE + "/plugin/isort-plugin.bin\",\"pluginHash\":\"00\"";

            // The same version, and a newer one without a url: no dialog.
            for (String answer : List.of("{\"plgVersion\":" + code + url + "}",
                    "{\"plgVersion\":" + (code + 1) + ",\"pluginUrl\":\"\"}")) {
                answers.add(answer);
                checkVersion.invoke(main);
                // Waits up to 10 s for the server to have answered this check before the next
                // answer is queued.
                assertEquals(answer, served.poll(10, TimeUnit.SECONDS));
            }
            // Up to 100 polls of 50 ms, about 5 s, for both compare lines to be logged.
            for (int i = 0; i < 100 && checked.size() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, checked.size());
            // Gives a dialog that might still be opening 200 ms to appear, so the empty list
            // proves that none opened.
            Thread.sleep(200);
            assertEquals(List.of(), FxSupport.onFx(() -> windowsWith(stage, "有新版本更新")));

            // A newer one with a url, without release notes.
            answers.add("{\"plgVersion\":" + (code + 1) + url + ",\"upgradeContent\":\"\"}");
            checkVersion.invoke(main);
            // Only the higher version code with a url reaches the dialog.
            List<Window> dialogs = waitFor(stage, "有新版本更新");
            assertEquals(1, dialogs.size());
            // The answer's upgradeContent is empty, and the dialog shows "修复若干bug" in its place.
            assertTrue(labels(dialogs.get(0)).contains("修复若干bug"));
        } finally {
            FxSupport.onFx(() -> {
                stage.close();
                return null;
            });
            root.removeAppender(appender);
            // Stopping with no delay frees port 23002 at once for any later test.
            server.stop(0);
        }
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // The request body is read fully before the headers are sent, and the content length is
        // the exact size of the body.
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<Window> waitFor(Stage owner, String text) throws Exception {
        List<Window> found = FxSupport.onFx(() -> windowsWith(owner, text));
        // Polls up to 100 times with 50 ms sleeps, about 5 s, and returns an empty list if nothing
        // shows.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(50);
            found = FxSupport.onFx(() -> windowsWith(owner, text));
        }
        return found;
    }

    /** The showing windows owned by the given one that show the text. */
    private static List<Window> windowsWith(Stage owner, String text) {
        // Only showing stages owned by the test stage count, so windows of other tests do not
        // match.
        return Window.getWindows().stream().filter(w -> w instanceof Stage && ((Stage) w).getOwner() == owner
                && w.isShowing() && labels(w).contains(text)).collect(Collectors.toList());
    }

    private static List<String> labels(Window window) {
        // Non-Label nodes that carry the label style class are filtered out before their text is
        // read.
        return window.getScene().getRoot().lookupAll(".label").stream()
                .filter(n -> n instanceof Label).map(n -> ((Label) n).getText()).collect(Collectors.toList());
    }
}
