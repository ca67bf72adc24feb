/*
 * Plays both servers the push client talks to: an HTTP log server that queues each upload's query
 * parameters and zip entries, and a plain socket push server that reads the bind line and writes
 * newline-delimited JSON pushes. setUp starts the log server, writes a log for yesterday and
 * deletes the directory for two days ago so that day has no logs. The test starts the push client
 * only after its push server is listening, sends five pushes, and expects two uploads in order:
 * yesterday's, then today's. The log server's handler thread fills the queue and the test thread
 * polls it.
 */
package com.sf.wcs.isort.push;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.Environment;
import com.sf.isort.support.utils.DeviceUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pushes from a push server played on 127.0.0.1:23004 and log uploads to a log server played on
 * 127.0.0.1:23003 (push.host and log.url of the test env.properties). Logs are in log/yyyy-MM-dd/
 * of the working dir.
 */
class PushLogTest {
    private static final int LOG_PORT = 23003;
    private static final int PUSH_PORT = 23004;

    /** One entry per upload: the query parameters and, under "files", the zip's entries. */
    private static final LinkedBlockingQueue<Map<String, String>> uploads = new LinkedBlockingQueue<>();
    private static HttpServer logServer;

    @BeforeAll
    static void setUp() throws Exception {
        // Backlog 0 lets the system choose its default.
        logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", LOG_PORT), 0);
        logServer.createContext("/log/upload", exchange -> {
            Map<String, String> upload = new HashMap<>();
            // Each query pair must be key=value; the value is everything after the first '='.
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                upload.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            StringBuilder files = new StringBuilder();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    // Entries join as name=content; entries, e.g. "sort.log=yesterday's sorting;"
                    // for yesterday's single file.
                    files.append(entry.getName()).append('=').append(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).append(';');
                }
            }
            upload.put("files", files.toString());
            // Length -1 sends a 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // Queued only after the response is sent and the map is complete, so a polled map is
            // never half filled.
            uploads.add(upload);
        });
        logServer.start();

        // Directory names are ISO dates, the same form date() returns and the upload name must
        // match.
        Path yesterday = Files.createDirectories(Paths.get("log", date(1)));
        Files.writeString(yesterday.resolve("sort.log"), "yesterday's sorting");
        Path twoDaysAgo = Paths.get("log", date(2));
        if (Files.exists(twoDaysAgo)) {
            try (Stream<Path> walk = Files.walk(twoDaysAgo)) {
                // Reverse order visits children before their parents, so each directory is empty
                // when it is deleted.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        logServer.stop(0);
    }

    @Test
    void aliasPushOfUploadLogUploadsThatDaysLogs() throws Exception {
        try (ServerSocket pushServer = new ServerSocket(PUSH_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            // accept waits at most 10 seconds, then throws and fails the test if the client never
            // connects.
            pushServer.setSoTimeout(10000);
            // Must come after the ServerSocket above is bound, since the client connects to that
            // port.
            PushManager.getInstance().initPush();
            try (Socket push = pushServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(push.getInputStream(), StandardCharsets.UTF_8));
                // The first line the client writes is its bind request.
                JSONObject bind = JSON.parseObject(in.readLine());
                assertEquals("bind", bind.getString("type"));
                assertEquals(DeviceUtils.getDeviceNo(), bind.getString("alias"));
                assertEquals(Environment.getInstance().getPushAppID(), bind.getString("appid"));

                PrintWriter out = new PrintWriter(push.getOutputStream(), true, StandardCharsets.UTF_8);
                // Only logged: a tag push, another op, and a day without logs.
                out.println(push("tags", "{\"op\":\"uploadLog\",\"day\":0}"));
                out.println(push("alias", "{\"op\":\"restart\",\"day\":0}"));
                out.println(push("alias", "{\"op\":\"uploadLog\",\"day\":2}"));
                out.println(push("alias", "{\"op\":\"uploadLog\",\"day\":1}"));
                out.println(push("alias", "{\"op\":\"uploadLog\"}"));

                // poll returns null after 10 seconds without an upload, and the get below then
                // fails the test.
                Map<String, String> first = uploads.poll(10, TimeUnit.SECONDS);
                assertEquals(date(1) + ".zip", first.get("name"));
                assertEquals("cbs", first.get("category"));
                assertEquals("sort.log=yesterday's sorting;", first.get("files"));
                // Without a day: today.
                Map<String, String> second = uploads.poll(10, TimeUnit.SECONDS);
                assertEquals(date(0) + ".zip", second.get("name"));
                // The second argument is the failure message, showing the entries actually
                // received.
                assertTrue(second.get("files").contains("other.log="), second.get("files"));
            }
        }
    }

    private static String push(String type, String content) {
        JSONObject push = new JSONObject();
        push.put("type", type);
        // Type plus content length, e.g. "tags" + 26 characters of {"op":"uploadLog","day":0}
        // gives "tags26".
        push.put("messageId", type + content.length());
        push.put("content", content);
        return push.toJSONString();
    }

    private static String date(int daysBack) {
        // LocalDate.toString gives yyyy-MM-dd; daysBack 0 is today.
        return LocalDate.now().minusDays(daysBack).toString();
    }
}
