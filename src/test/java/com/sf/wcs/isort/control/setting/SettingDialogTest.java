/*
 * Drives the 设置 dialog of one shared MainWindow. openTab calls the controller's private
 * showSettingControl by reflection, polls dialog() until a showing stage with that title appears,
 * selects a tab by its title and returns the tab's content. save fires every 保存 button in that
 * content and collects the alert messages through FxSupport.alertsOf. closeDialog sends a close
 * request after each test, so the next openTab does not find a stale stage. Tests run in
 * method-name order, so the port test runs after the other two.
 */
package com.sf.wcs.isort.control.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.MainWindow;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.main.MainController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 设置 dialog opened from the main window's menu, with the PLC (ports 24000, 24001) and the WMS
 * (24002) played over loopback; the new PLC business port is played on 24010. Saving that port
 * links every peer anew, so its test runs last.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SettingDialogTest {
    /**
     * The new PLC business port the dialog is given; the test listens on it, so the relink after
     * the dialog closes has a peer to reach.
     */
    private static final int NEW_REQ_PORT = 24010;

    /**
     * One window for the whole class, started before the first test and closed after the last;
     * each dialog is opened from its controller, and the upload test reads its plcState.
     */
    private static MainWindow line;

    @BeforeAll
    static void startMainWindow() throws Exception {
        line = new MainWindow(24000, false);
    }

    @AfterAll
    static void closeAll() throws Exception {
        line.close();
    }

    @AfterEach
    void closeDialog() throws Exception {
        // Runs on the FX thread because dialog() reads Window.getWindows and the event must be
        // fired there; a close request goes through the dialog's close handling, which the port
        // test relies on to start the relink.
        FxSupport.onFx(() -> {
            Stage dialog = dialog();
            // A test that never opened the dialog, or whose dialog is already closed, leaves
            // nothing to close.
            if (dialog != null) {
                dialog.fireEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSE_REQUEST));
            }
            return null;
        });
    }

    @Test
    void nonNumericLimitIsRefused() throws Exception {
        Parent tab = openTab("参数设置");
        FxSupport.onFx(() -> {
            ((TextField) tab.lookup("#maxLoops")).setText("abc");
            return null;
        });
        // Text that is not an integer is refused with a single alert, and save returns that
        // message alone.
        assertEquals(List.of("请输入整数"), save(tab));
    }

    @Test
    void parameterFileIsUploadedToThePlc(@TempDir Path dir) throws Exception {
        // The 下位机参数 tab as the dialog loads it.
        FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/setting/slave_param_setting.fxml"));
        // The tab is loaded on its own into a new stage, outside the dialog, so its controller can
        // be taken from the loader.
        Stage stage = FxSupport.onFx(() -> {
            Stage tab = new Stage();
            tab.setScene(new Scene(loader.load()));
            tab.show();
            return tab;
        });
        SlaveSettingController controller = loader.getController();
        try {
            // FileChooser cannot be driven, so the choice it makes is set.
            Field chosen = SlaveSettingController.class.getDeclaredField("chooseFile");
            chosen.setAccessible(true);
            // A chosen file that is gone by the upload is reported, and nothing is sent.
            chosen.set(controller, dir.resolve("gone.txt").toFile());
            // alertsOf runs upload and returns the alerts it raised; a missing file must give
            // exactly one alert that starts with the read-failure text.
            List<String> alerts = FxSupport.alertsOf(controller::upload);
            assertTrue(alerts.size() == 1 && alerts.get(0).startsWith("参数文件读取失败"), alerts.toString());
            // The comment line starting with # is skipped; each other line becomes one type/value
            // entry in file order, as the expected JSON shows: "1A 300" gives type 26, value 300.
            chosen.set(controller, Files.write(dir.resolve("param.txt"), List.of("1A 300", "# note", "2B 5")).toFile());
            FxSupport.onFx(() -> {
                controller.upload();
                return null;
            });
            // next waits for the next OutParamMessage the played PLC received, so this passes only
            // if the upload actually sent it.
            assertEquals("[{\"type\":26,\"value\":300},{\"type\":43,\"value\":5}]",
                    line.plcState.next("OutParamMessage").getJSONArray("params").toJSONString());
        } finally {
            // clear runs even when an assertion fails, so controller state does not carry into
            // later tests; the stage is closed on the FX thread.
            controller.clear();
            FxSupport.onFx(() -> {
                stage.close();
                return null;
            });
        }
    }

    @Test
    void savedPlcPortIsWrittenAndLinkedOnceTheDialogCloses() throws Exception {
        // Bound before the save, on MainWindow.HOST with a backlog of 5, so the relink that
        // follows the dialog's close finds a listener.
        try (ServerSocket plc = new ServerSocket(NEW_REQ_PORT, 5, InetAddress.getByName(MainWindow.HOST))) {
            // accept gives up after 10 s rather than hanging the suite if no link comes.
            plc.setSoTimeout(10000);
            Parent tab = openTab("连接设置");
            FxSupport.onFx(() -> {
                ((TextField) tab.lookup("#plcReqPortField")).setText(String.valueOf(NEW_REQ_PORT));
                return null;
            });
            assertEquals(List.of("设置成功"), save(tab));
            Properties saved = new Properties();
            // The value is read back from config.properties under Constant.CONFIG_PATH, the file
            // the dialog saves to.
            try (Reader in = Files.newBufferedReader(Paths.get(Constant.CONFIG_PATH, "config.properties"))) {
                saved.load(in);
            }
            assertEquals(String.valueOf(NEW_REQ_PORT), saved.getProperty("plcReqPort"));

            // Closing the dialog is what triggers the relink; the AfterEach run that follows then
            // finds no showing dialog and does nothing.
            closeDialog();
            try (Socket link = plc.accept()) {
                link.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
                // The first line the new link sends is parsed as JSON and must be an
                // OutStartMessage.
                assertEquals("OutStartMessage", JSON.parseObject(in.readLine()).getString("type"));
            }
        }
    }

    /** Opens the dialog as the 设置 menu item does and selects the tab; returns its content. */
    private static Parent openTab(String title) throws Exception {
        // The method is private, so it is reached by reflection; runLater returns at once, so the
        // test polls for the dialog instead of waiting on the call.
        Method show = MainController.class.getDeclaredMethod("showSettingControl");
        show.setAccessible(true);
        Platform.runLater(() -> {
            try {
                show.invoke(line.controller);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // Polls every 20 ms for up to 10 s; if the dialog never shows, dialog() stays null and the
        // lookup below fails.
        long end = System.currentTimeMillis() + 10000;
        while (FxSupport.onFx(SettingDialogTest::dialog) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return FxSupport.onFx(() -> {
            TabPane tabs = (TabPane) dialog().getScene().getRoot();
            // orElseThrow fails the test when no tab has the given title.
            Tab tab = tabs.getTabs().stream().filter(t -> title.equals(t.getText())).findFirst().orElseThrow();
            tabs.getSelectionModel().select(tab);
            return (Parent) tab.getContent();
        });
    }

    /**
     * Only a showing stage titled 设置 counts, so a closed dialog still listed among the windows is
     * ignored; call it on the FX thread.
     */
    private static Stage dialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof Stage && "设置".equals(((Stage) window).getTitle()) && window.isShowing()) {
                return (Stage) window;
            }
        }
        return null;
    }

    /** Presses the tab's 保存 and returns the messages of the alerts it opened, closing them. */
    private static List<String> save(Parent tab) throws Exception {
        // Every button labelled 保存 in the tab is fired inside alertsOf, so the alerts from the
        // save, whether success or refusal, are collected in order.
        return FxSupport.alertsOf(() -> tab.lookupAll(".button").stream()
                .filter(b -> b instanceof Button && "保存".equals(((Button) b).getText()))
                .forEach(b -> ((Button) b).fire()));
    }
}
