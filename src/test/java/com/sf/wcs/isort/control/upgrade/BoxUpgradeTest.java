/*
 * Drives the 格口升级 dialog against a box peer linked to a new MainWindow for each test. Setup waits
 * for the box's session to appear in BoxSessionManager, then loads the dialog on the FX thread and
 * gives it its stage. Teardown unregisters the controller from the default EventBus before closing
 * the stage, the box and the window. The test chooses a file by setting the controller's private
 * field and calling its private prepareFile. It answers each message the box receives with a reply
 * from reply and checks each package with assertPackage.
 */
package com.sf.wcs.isort.control.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.box.session.BoxSessionManager;
import com.sf.isort.support.session.Session;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.MainWindow;
import com.sf.wcs.isort.MainWindow.Peer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.greenrobot.eventbus.EventBus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 格口升级 dialog (boxupgrade.fxml) with a box played on 127.0.0.1, linked to the main window's
 * box server on port 2030.
 */
class BoxUpgradeTest {
    @TempDir
    Path dir;
    /**
     * A new window per test, so each test starts with one box session and the box server port
     * free.
     */
    private MainWindow line;
    /**
     * Waits for the messages the box receives, by type, and sends its JSON replies.
     */
    private Peer box;
    /**
     * The session created by the box's link; the dialog's session list must show exactly this one.
     */
    private Session boxSession;
    private BOXUpgradeController controller;
    private Stage stage;

    @BeforeEach
    void openDialog() throws Exception {
        line = new MainWindow(24100, false);
        box = MainWindow.connect(2030);
        // The session appears only once the server has handled the link, so it is polled every 20
        // ms for up to 5 s; if none appears, next() below throws.
        Map<String, Session> sessions = BoxSessionManager.getInstance().getSessionMap();
        long end = System.currentTimeMillis() + 5000;
        while (sessions.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        boxSession = sessions.values().iterator().next();
        // Loaded, given its stage and shown on the FX thread; the fields set here are read by the
        // test thread after onFx returns.
        FxSupport.onFx(() -> {
            FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/upgrade/boxupgrade.fxml"));
            stage = new Stage();
            stage.setScene(new Scene(loader.load()));
            controller = loader.getController();
            controller.setDialogStage(stage);
            stage.show();
            return null;
        });
    }

    @AfterEach
    void closeAll() throws Exception {
        // Unregistered from the default EventBus so a closed controller gets no events from later
        // tests.
        EventBus.getDefault().unregister(controller);
        FxSupport.onFx(() -> {
            stage.close();
            return null;
        });
        box.close();
        line.close();
    }

    @Test
    void packagesFollowTheBoxRepliesUpToTheClosingPackage() throws Exception {
        ComboBox<?> sessionBox = (ComboBox<?>) stage.getScene().lookup("#session_cb");
        // The dialog lists exactly the one live box session.
        assertEquals(List.of(boxSession), FxSupport.onFx(() -> new ArrayList<>(sessionBox.getItems())));
        FxSupport.onFx(() -> {
            sessionBox.getSelectionModel().select(0);
            return null;
        });
        // With no file chosen, upgrade stops at a single alert.
        assertEquals(List.of("请选择升级文件"), FxSupport.alertsOf(controller::upgrade));
        // A version query lists the box's reply, changing the text on the JavaFX thread.
        List<Boolean> onFxThread = FxSupport.changeThreads(((TextArea) stage.getScene().lookup("#query_tv")).textProperty());
        FxSupport.onFx(() -> {
            controller.version_query();
            return null;
        });
        // The query reaches the box, and its reply (download version 258, no package needed) goes
        // into the text area.
        box.next("OutVersionQueryMessage");
        box.send(reply("InVersionQueryMessage", 258, 0));
        // Waits for the first text change, then requires exactly one recorded change and that it
        // be true.
        FxSupport.waitFor(() -> !onFxThread.isEmpty());
        assertEquals(List.of(true), onFxThread);

        chooseFile();
        assertEquals("固件版本:258", controller.fileDesc.getText());
        // With a file and a session selected, upgrade raises no alert and starts with a version
        // query to the box.
        assertEquals(List.of(), FxSupport.alertsOf(controller::upgrade));
        box.next("OutVersionQueryMessage");
        // Another download (version 1) in progress on the box: the transfer restarts at package 0.
        box.send(reply("InVersionQueryMessage", 1, 2));
        // Each package's bytes are compared as two hex digits per byte, so A0A1 is the first data
        // line.
        assertPackage(box.next("OutVersionUpgradeMessage"), 0, "A0A1");
        // The box asks for package 2, and package 2 is sent next: the reply's needDownloadPkg
        // picks each package, whatever the order.
        box.send(reply("InVersionUpgradeMessage", 258, 2));
        assertPackage(box.next("OutVersionUpgradeMessage"), 2, "C0C1");
        box.send(reply("InVersionUpgradeMessage", 258, 1));
        assertPackage(box.next("OutVersionUpgradeMessage"), 1, "B0B1");
        // 0xFFFF asks for the closing package, which carries 128 zero bytes.
        box.send(reply("InVersionUpgradeMessage", 258, 0xFFFF));
        assertPackage(box.next("OutVersionUpgradeMessage"), 0xFFFF, "00".repeat(128));

        // Progress is polled on the FX thread for up to 5 s until the bar reads 1.0 and the text
        // 1/2; shown keeps the last reading for the failure message.
        ProgressBar bar = (ProgressBar) stage.getScene().lookup("#upgrade_pb");
        Text text = (Text) stage.getScene().lookup("#progress_text");
        long end = System.currentTimeMillis() + 5000;
        String shown;
        do {
            shown = FxSupport.onFx(() -> bar.getProgress() + " " + text.getText());
        } while (!"1.0 1/2".equals(shown) && System.currentTimeMillis() < end);
        assertEquals("1.0 1/2", shown);
    }

    /** The box runs version 257 and has version downloadVer in progress. */
    private static JSONObject reply(String type, int downloadVer, int needDownloadPkg) {
        // new JSONObject(true) keeps keys in insertion order, so the reply's fields go out in the
        // order they are added.
        return new JSONObject(true).fluentPut("type", type).fluentPut("runningVer", 257)
                .fluentPut("downloadVer", downloadVer).fluentPut("needDownloadPkg", needDownloadPkg);
    }

    private static void assertPackage(JSONObject msg, int pkgNo, String hexData) {
        // Version and package number are compared as one list, so a failure shows both.
        assertEquals(List.of(258, pkgNo), List.of(msg.getIntValue("version"), msg.getIntValue("pkgNo")));
        StringBuilder hex = new StringBuilder();
        for (Object b : msg.getJSONArray("data")) {
            // Masking with 0xFF turns a signed byte into 0–255 before formatting, so −96 prints as
            // A0.
            hex.append(String.format("%02X", ((Number) b).intValue() & 0xFF));
        }
        assertEquals(hexData, hex.toString());
    }

    /** FileChooser cannot be driven, so the choice it makes is set and the file read as it would be. */
    private void chooseFile() throws Exception {
        // Line 0: version 0x0102 = 258; then packages 0, 1 and 2.
        File file = Files.write(dir.resolve("box.hex"), List.of("0102", "A0A1", "B0B1", "C0C1")).toFile();
        // Both the field and prepareFile are private, so they are reached by reflection;
        // prepareFile runs on the FX thread, as it would after a real choice.
        Field chosen = BOXUpgradeController.class.getDeclaredField("chooseFile");
        chosen.setAccessible(true);
        chosen.set(controller, file);
        Method prepare = BOXUpgradeController.class.getDeclaredMethod("prepareFile");
        prepare.setAccessible(true);
        FxSupport.onFx(() -> prepare.invoke(controller));
    }
}
