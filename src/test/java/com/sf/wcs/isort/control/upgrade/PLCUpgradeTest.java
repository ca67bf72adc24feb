package com.sf.wcs.isort.control.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.client.PLCClient;
import com.sf.isort.cbs.session.PLCSessionManager;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.listener.PLCMessageListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.greenrobot.eventbus.EventBus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 下位机升级 dialog (plcupgrade.fxml) with a PLC played on 127.0.0.1 over the PLC_STA link.
 */
class PLCUpgradeTest {
    /**
     * Port of the played PLC; connect() points the client at it.
     */
    private static final int PLC_PORT = 23001;

    /**
     * Static so the BeforeAll method can write into it; the directory lasts for the whole class.
     */
    @TempDir
    static Path dir;
    private static File file;
    private ServerSocket plcServer;
    /**
     * Set only by connect(), so it stays null in a test that never connects, which is why teardown
     * checks it.
     */
    private PLCClient client;
    private PLCUpgradeController controller;
    private Stage stage;

    @BeforeAll
    static void writeFile() throws Exception {
        // Line 0: version 0x0102 = 258; then packages 0, 1 and 2.
        file = Files.write(dir.resolve("fw.hex"), List.of("0102", "A0A1", "B0B1", "C0C1")).toFile();
    }

    @BeforeEach
    void openDialog() throws Exception {
        // A backlog of 1 is enough because the client links only once per test.
        plcServer = new ServerSocket(PLC_PORT, 1, InetAddress.getByName("127.0.0.1"));
        FxSupport.onFx(() -> {
            FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/upgrade/plcupgrade.fxml"));
            stage = new Stage();
            stage.setScene(new Scene(loader.load()));
            controller = loader.getController();
            controller.setDialogStage(stage);
            stage.show();
            return null;
        });
    }

    @AfterEach
    void closeDialog() throws Exception {
        EventBus.getDefault().unregister(controller);
        if (client != null) {
            client.close();
        }
        plcServer.close();
        FxSupport.onFx(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void checksStopTheUpgradeBeforeAnythingIsSent() throws Exception {
        // The checks run in order, starting with the missing file.
        assertEquals(List.of("请选择升级文件"), FxSupport.alertsOf(controller::upgrade));
        chooseFile();
        // No session exists yet, so upgrade stops at the connect alert.
        assertNull(PLCSessionManager.getInstance().getSession("PLC_STA"));
        assertEquals(List.of("请先进行连接"), FxSupport.alertsOf(controller::upgrade));

        // Selecting index 1 in the type box brings in the number checks: an empty number and a
        // non-numeric one each give their own alert.
        FxSupport.onFx(() -> {
            ((ComboBox<?>) stage.getScene().lookup("#type_cb")).getSelectionModel().select(1);
            return null;
        });
        assertEquals(List.of("小车/格口号不能为空"), FxSupport.alertsOf(controller::upgrade));
        boardNo("x");
        assertEquals(List.of("小车号/格口号输入错误"), FxSupport.alertsOf(controller::upgrade));

        // Once linked, a board number of 0 is still refused.
        try (Socket plc = connect()) {
            boardNo("0");
            assertEquals(List.of("升级小车号不能为0"), FxSupport.alertsOf(controller::upgrade));
            // Nothing may reach the PLC: a read that times out after 300 ms shows that no line was
            // sent.
            plc.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, () -> reader(plc).readLine());
        }
    }

    @Test
    void packagesFollowTheBoardsRepliesUpToTheClosingPackage() throws Exception {
        chooseFile();
        assertEquals("固件版本:258", controller.fileDesc.getText());
        try (Socket plc = connect()) {
            // A 3 s timeout makes a missing message fail the test instead of blocking it.
            plc.setSoTimeout(3000);
            BufferedReader in = reader(plc);
            // Autoflush, so each println reaches the client at once.
            PrintWriter out = new PrintWriter(plc.getOutputStream(), true, StandardCharsets.UTF_8);
            // A version query lists the board's reply, changing the text on the JavaFX thread.
            List<Boolean> onFxThread = FxSupport.changeThreads(((TextArea) stage.getScene().lookup("#query_tv")).textProperty());
            FxSupport.onFx(() -> {
                controller.version_query();
                return null;
            });
            // The version query goes out as one JSON line of type OutVersionQueryMessage.
            assertEquals("OutVersionQueryMessage", JSON.parseObject(in.readLine()).getString("type"));
            // reply always builds InVersionUpgradeMessage, and the dialog still lists it as the
            // query's answer.
            out.println(reply(258, 258, 0));
            FxSupport.waitFor(() -> !onFxThread.isEmpty());
            assertEquals(List.of(true), onFxThread);

            // upgrade raises no alert and starts with a version query that carries boardType 1.
            assertEquals(List.of(), FxSupport.alertsOf(controller::upgrade));
            JSONObject query = JSON.parseObject(in.readLine());
            assertEquals("OutVersionQueryMessage", query.getString("type"));
            assertEquals(1, query.getIntValue("boardType"));

            // The board already runs 258: nothing is sent.
            out.println(reply(258, 258, 0));
            // The short timeout proves that no package follows a reply whose running version
            // equals the file's; the timeout then goes back to 3 s for the transfer.
            plc.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, in::readLine);
            plc.setSoTimeout(3000);
            // Another download (version 1) in progress on the board: the transfer restarts at package 0.
            out.println(reply(257, 1, 2));
            assertPackage(in.readLine(), 0, "A0A1");
            // Each reply's needDownloadPkg picks the next package sent: 2, then 1, then 0xFFFF for
            // the closing package of 128 zero bytes.
            out.println(reply(257, 258, 2));
            assertPackage(in.readLine(), 2, "C0C1");
            out.println(reply(257, 258, 1));
            assertPackage(in.readLine(), 1, "B0B1");
            out.println(reply(257, 258, 0xFFFF));
            assertPackage(in.readLine(), 0xFFFF, "00".repeat(128));
        }
        // Progress is polled on the FX thread every 100 ms, for up to 5 s, until it reaches 1.
        ProgressBar bar = (ProgressBar) stage.getScene().lookup("#upgrade_pb");
        for (int i = 0; i < 50 && FxSupport.onFx(bar::getProgress) < 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(1.0, FxSupport.onFx(bar::getProgress));
    }

    /**
     * Every reply names board type 1 and number 7, and each download message must echo both back.
     */
    private static String reply(int runningVer, int downloadVer, int needDownloadPkg) {
        return String.format("{\"type\":\"InVersionUpgradeMessage\",\"boardType\":1,\"boxOrCarNo\":7,"
                + "\"runningVer\":%d,\"downloadVer\":%d,\"needDownloadPkg\":%d}", runningVer, downloadVer, needDownloadPkg);
    }

    private static void assertPackage(String line, int pkgNo, String hexData) {
        JSONObject msg = JSON.parseObject(line);
        // Every package must come as an OutVersionDownloadMessage for version 258.
        assertEquals("OutVersionDownloadMessage", msg.getString("type"));
        assertEquals(List.of(1, 7, 258, pkgNo), List.of(msg.getIntValue("boardType"), msg.getIntValue("boxOrCarNo"),
                msg.getIntValue("version"), msg.getIntValue("pkgNo")));
        StringBuilder hex = new StringBuilder();
        for (Object b : msg.getJSONArray("data")) {
            // Masking with 0xFF turns a signed byte into 0–255, so each byte prints as exactly two
            // hex digits.
            hex.append(String.format("%02X", ((Number) b).intValue() & 0xFF));
        }
        assertEquals(hexData, hex.toString());
    }

    /** FileChooser cannot be driven, so the choice it makes is set and the file read as it would be. */
    private void chooseFile() throws Exception {
        // The field and prepareFile are private, so they are reached by reflection; prepareFile
        // then reads the version and packages as it would after a real choice.
        Field chosen = PLCUpgradeController.class.getDeclaredField("chooseFile");
        chosen.setAccessible(true);
        chosen.set(controller, file);
        Method prepare = PLCUpgradeController.class.getDeclaredMethod("prepareFile");
        prepare.setAccessible(true);
        FxSupport.onFx(() -> prepare.invoke(controller));
    }

    /**
     * Sets the board or box number field on the FX thread.
     */
    private void boardNo(String text) throws Exception {
        FxSupport.onFx(() -> {
            ((TextField) stage.getScene().lookup("#boxNoTextField")).setText(text);
            return null;
        });
    }

    private Socket connect() throws Exception {
        // The client is named PLC_STA, the name under which the test looks up its session in
        // PLCSessionManager.
        client = new PLCClient("PLC_STA", "127.0.0.1", PLC_PORT, new PLCMessageListener(null), null);
        client.connect();
        // accept returns once the TCP link is made, but the session may register later, so it is
        // polled every 50 ms for up to 2.5 s.
        Socket plc = plcServer.accept();
        for (int i = 0; i < 50 && PLCSessionManager.getInstance().getSession("PLC_STA") == null; i++) {
            Thread.sleep(50);
        }
        return plc;
    }

    /**
     * UTF-8 line reader for the played PLC's end of the link.
     */
    private static BufferedReader reader(Socket socket) throws Exception {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }
}
