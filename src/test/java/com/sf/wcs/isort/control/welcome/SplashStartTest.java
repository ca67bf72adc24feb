/*
 * Runs the program's start-up as Launcher does, in the working directory. start writes
 * conf/config.properties with loopback ports, places or removes mapdata/mapping.xlsx, calls init
 * and then start on the FX thread, and polls for the main window by its title. Windows, dialogs
 * and buttons are found through Window.getWindows on the FX thread, and poll retries a lookup for
 * up to 20 s. exitStatus installs a SecurityManager that turns System.exit into a
 * SecurityException and records the code, so an exit can be checked without ending the JVM.
 */
package com.sf.wcs.isort.control.welcome;

import com.sf.isort.cbs.map.SortMap;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.MainWindow;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.connect.ConnectManager;

import java.io.EOFException;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program as Launcher does and follows the splash steps to the main window or to the
 * missing map dialog, then closes the main window as its close button does and stops the program,
 * with System.exit trapped and the PLC, WMS and box peers played over loopback.
 */
class SplashStartTest {
    /**
     * Title that picks the main window out of all open windows.
     */
    private static final String TITLE = "ISCS自动分拣系统";
    /**
     * Message of the close confirmation dialog, used to find the dialog and its buttons.
     */
    private static final String CLOSE_QUESTION = "确定关闭应用程序";

    /**
     * Kept so the close test can call stop on the same instance that started the program.
     */
    private Launcher launcher;
    private Stage splash;

    @AfterEach
    void closeAll() throws Exception {
        // Links are closed before the windows are hidden.
        ConnectManager.getInstance().closeAll();
        FxSupport.onFx(() -> {
            // The window list is copied first, because hiding a window removes it from the live
            // list being iterated.
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            return null;
        });
    }

    @Test
    void splashStepsOpenTheMainWindow() throws Exception {
        Stage main = start(true);
        assertTrue(main != null && main.isShowing(), "main window opened");
        assertFalse(splash.isShowing(), "splash closed");
        // The database file is created relative to the working directory.
        assertTrue(new File("db/sort.db").isFile(), "database created");
        // Two scan box entries must be loaded from the copied mapping file.
        assertEquals(2, SortMap.getInstance().getScanBoxMap().size(), "box mapping loaded");
        // 22000 is the port written by start, so this shows the file was read.
        assertEquals(22000, Configuration.getInstance().getPLCReqPort(), "configuration loaded");
    }

    @Test
    void withoutMappingTheStartStopsAtADialogThatExits() throws Exception {
        start(false);
        String message = "缺少格口配置文件/bin/mapdata/mapping.xlsx";
        // The dialog is found by the label that shows the message.
        assertNotNull(poll(() -> dialog(message)), "missing map dialog");
        // The button is taken before the wait, so the exit check later fires a known button.
        Button ok = FxSupport.onFx(() -> button(message, "确定"));
        // The start is blocked for good: the main window does not follow.
        Thread.sleep(1000);
        assertNull(FxSupport.onFx(SplashStartTest::mainWindow), "main window not opened");
        // Pressing 确定 must call System.exit(0), which exitStatus traps.
        assertEquals(0, exitStatus(() -> {
            ok.fire();
            return null;
        }));
    }

    @Test
    void closingTheMainWindowAsksThenStopClosesTheLinksAndExits() throws Exception {
        // Both PLC ports listen before start so the program's PLC links can connect; server gives
        // each accept 20 s.
        try (ServerSocket plcServer = server(22000); ServerSocket plcStateServer = server(22001)) {
            Stage main = start(true);
            Socket plc = plcServer.accept();
            Socket plcState = plcStateServer.accept();
            plc.setSoTimeout(5000);
            plcState.setSoTimeout(5000);
            // The program's WMS and box servers are reached as clients on 22002 and 2030.
            MainWindow.Peer wms = MainWindow.connect(22002);
            MainWindow.Peer box = MainWindow.connect(2030);

            // The first close request is answered with 取消, the second with 确定.
            requestClose(main);
            FxSupport.onFx(() -> {
                button(CLOSE_QUESTION, "取消").fire();
                return null;
            });
            // poll needs a non-null value to stop, so an absent dialog is mapped to true.
            assertNotNull(poll(() -> dialog(CLOSE_QUESTION) == null ? true : null), "dialog closed");
            assertTrue(main.isShowing(), "取消 keeps the window");
            requestClose(main);
            FxSupport.onFx(() -> {
                button(CLOSE_QUESTION, "确定").fire();
                return null;
            });
            assertFalse(main.isShowing(), "确定 closes the window");

            // stop must end in System.exit(0).
            assertEquals(0, exitStatus(() -> {
                launcher.stop();
                return null;
            }));
            // The WMS and box ports can be bound again only once the program has released them, so
            // each bind shows a server was closed.
            new ServerSocket(22002, 1, InetAddress.getByName(MainWindow.HOST)).close();
            new ServerSocket(2030, 1, InetAddress.getByName(MainWindow.HOST)).close();
            // readAllBytes returns only at end of stream, so both PLC links must have been closed;
            // otherwise the 5 s timeouts fail the test.
            plc.getInputStream().readAllBytes();
            plcState.getInputStream().readAllBytes();
            // Each played peer sees end of stream, so next throws EOFException.
            assertThrows(EOFException.class, () -> wms.next("none"));
            assertThrows(EOFException.class, () -> box.next("none"));
        }
    }

    /**
     * Starts the program with or without mapdata/mapping.xlsx; returns the main window once it is
     * open, or null when it does not open within 20 s.
     */
    private Stage start(boolean withMapping) throws Exception {
        // Paths are relative to the working directory, where the program looks for them; the
        // source mapping file comes from the basedir system property.
        Path mapping = Files.createDirectories(Paths.get("mapdata")).resolve("mapping.xlsx");
        if (withMapping) {
            Files.copy(Paths.get(System.getProperty("basedir"), "mapdata", "mapping.xlsx"), mapping,
                    StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.deleteIfExists(mapping);
        }
        // The ports match the servers the close test opens; mqtt-mode and an empty mccHost are
        // written as given.
        Path conf = Files.createDirectories(Paths.get("conf")).resolve("config.properties");
        Files.write(conf, String.join("\n", "plcHost=127.0.0.1", "plcReqPort=22000", "plcStatePort=22001",
                "wmsPort=22002", "mccHost=", "mqtt-mode=close").getBytes(StandardCharsets.UTF_8));

        // init runs on the test thread and start on the FX thread, with a new stage that becomes
        // the splash.
        launcher = new Launcher();
        launcher.init();
        splash = FxSupport.onFx(() -> {
            Stage stage = new Stage();
            launcher.start(stage);
            return stage;
        });
        // Without the mapping no main window is expected, so no wait is made.
        return withMapping ? poll(SplashStartTest::mainWindow) : null;
    }

    private static Stage mainWindow() {
        return Window.getWindows().stream()
                .filter(w -> w instanceof Stage && TITLE.equals(((Stage) w).getTitle()))
                .map(w -> (Stage) w).findFirst().orElse(null);
    }

    /** The open window that shows the message, or null. */
    private static Window dialog(String message) {
        // The first window with a label whose text equals the message; windows without such a
        // label are passed over.
        return Window.getWindows().stream()
                .filter(w -> w.getScene().getRoot().lookupAll(".label").stream()
                        .anyMatch(l -> message.equals(((Label) l).getText())))
                .findFirst().orElse(null);
    }

    /** The button of the open dialog that shows the message; call on the FX thread. */
    private static Button button(String message, String text) {
        // Fails the test when no dialog shows the message, and orElseThrow fails it when the
        // dialog has no such button.
        Window dialog = dialog(message);
        assertNotNull(dialog, "dialog " + message);
        return dialog.getScene().getRoot().lookupAll(".button").stream().map(b -> (Button) b)
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    private static void requestClose(Stage main) throws Exception {
        FxSupport.onFx(() -> {
            // A close request runs the window's close handler, as the title-bar close button does.
            main.fireEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
    }

    /** Polls the query on the FX thread for up to 20 s until it gives a value; null if it never does. */
    private static <T> T poll(Callable<T> query) throws Exception {
        // 200 tries 100 ms apart give the 20 s limit, and each try runs the query on the FX
        // thread.
        for (int i = 0; i < 200; i++) {
            T value = FxSupport.onFx(query);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Runs the task on the FX thread with System.exit trapped; returns the status it asked for. */
    @SuppressWarnings("removal")
    private static int exitStatus(Callable<?> task) {
        // Stays −1 if exit is never called.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so installing the manager changes nothing but
            // exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Records the code and throws, so the JVM does not exit and the exception comes
                // out of the FX task.
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }
        });
        try {
            // onFx wraps the task's exception in an ExecutionException, whose cause must be the
            // trapped exit.
            ExecutionException e = assertThrows(ExecutionException.class, () -> FxSupport.onFx(task));
            assertInstanceOf(SecurityException.class, e.getCause());
        } finally {
            // The manager is removed even when an assertion fails, so later tests run without it.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /**
     * Binds on the program's host with a backlog of 1 and a 20 s accept timeout, which leaves room
     * for start-up.
     */
    private static ServerSocket server(int port) throws Exception {
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName(MainWindow.HOST));
        server.setSoTimeout(20000);
        return server;
    }
}
