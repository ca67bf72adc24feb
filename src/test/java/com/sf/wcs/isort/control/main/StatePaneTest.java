/*
 * Drives the state pane's lock-car and clear-package actions in a real main window, with the test
 * playing the PLC links and the WMS over loopback. The window is opened once for the class and
 * closed after all tests, so the tests share its links and the messages waiting on them. Dialogs
 * opened by the actions are found by polling every window except the main one, so each test must
 * hide its dialogs before the next one looks.
 */
package com.sf.wcs.isort.control.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.MainWindow;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The state pane's line controls in the main window; the test plays the PLC and the WMS.
 */
class StatePaneTest {
    /**
     * Shared by all tests in the class; startMainWindow sets it and closeAll closes it.
     */
    private static MainWindow line;

    @BeforeAll
    static void startMainWindow() throws Exception {
        // The ports are 24300 to 24302, with no MCC. The flow map gives FFEE the boxes 5 and 6,
        // and clearPackage sends its parcel to box 5.
        line = new MainWindow(24300, false, "flowMap=FFEE=[5, 6];");
    }

    @AfterAll
    static void closeAll() throws Exception {
        line.close();
    }

    @Test
    void lockCarSendsTheCarNumberAndRefusesOtherText() throws Exception {
        FxSupport.onFx(() -> {
            // The handler is called directly with a null event, on the FX thread as the UI would
            // call it.
            line.controller.stateController.lockCar(null);
            return null;
        });
        TextField carNo = (TextField) waitForNode("TextField");
        // The dialog opens after lockCar returns, so both nodes are polled for.
        Button ok = (Button) waitForNode("Button:确定");

        FxSupport.onFx(() -> {
            carNo.setText("ab");
            ok.fire();
            return null;
        });
        // "ab" is not an integer, so the dialog answers with this label instead of sending a lock.
        waitForNode("Label:请输入整数");

        FxSupport.onFx(() -> {
            carNo.setText("8");
            ok.fire();
            return null;
        });
        // Passes the lock the program sends on connecting.
        JSONObject lock = line.plcState.next("OutCarLockMessage");
        // Any number of lockType 3 messages may come before the one for car 8, so all of them are
        // skipped.
        while (lock.getIntValue("lockType") == 3) {
            lock = line.plcState.next("OutCarLockMessage");
        }
        assertEquals(1, lock.getIntValue("lockType"));
        assertEquals(Arrays.asList(8), lock.getJSONArray("carList").toJavaList(Integer.class));
        FxSupport.onFx(() -> {
            // Hides the leftover dialogs so that waitForNode in a later test does not find their
            // nodes.
            Window.getWindows().stream().filter(w -> w != line.root.getScene().getWindow())
                    .collect(Collectors.toList()).forEach(Window::hide);
            return null;
        });
    }

    @Test
    void clearPackageEmptiesTheLineAndSendsUnsortedParcelsToTheFlowBox() throws Exception {
        // Car 82 gets a real parcel before the clear, and the WMS answers with box 3, which the
        // PLC command echoes.
        assertEquals(3, line.roundTrip(1, 8201L, 82, "SF8201", 3).getIntValue("boxNo"));

        FxSupport.onFx(() -> {
            line.controller.stateController.clearPackage(null);
            return null;
        });
        line.plcState.next("OutEmptyPackageMessage");
        // The parcel on car 82 was not sorted, so clearing sends it again, now to box 5 of the
        // flow map, keeping its pkgSn and waybill.
        JSONObject cmd = line.plc.next("OutDestCmdMessage", 82);
        assertEquals(Arrays.asList(8201L, 5, "SF8201"), Arrays.asList(cmd.getLong("pkgSn"), cmd.getInteger("boxNo"),
                cmd.getString("waybillNo")));
    }

    /**
     * The first showing node of the kind ("TextField", or "Button:text" / "Label:text") in any window
     * other than the main one; waits up to 5 s.
     */
    private static Node waitForNode(String kind) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The windows and their nodes are read on the FX thread, one fresh lookup per poll.
            List<Node> found = FxSupport.onFx(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w != line.root.getScene().getWindow())
                    .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                    .filter(n -> matches(n, kind)).collect(Collectors.toList()));
            if (!found.isEmpty()) {
                return found.get(0);
            }
            // Fails the test, naming the kind, once 5 s have passed without a match.
            assertTrue(System.currentTimeMillis() < end, "no " + kind);
            Thread.sleep(50);
        }
    }

    private static boolean matches(Node node, String kind) {
        if (kind.equals("TextField")) {
            return node instanceof TextField;
        }
        // For "Label:请输入整数" this gives "请输入整数". The "TextField" kind has no colon and returns
        // above.
        String text = kind.substring(kind.indexOf(':') + 1);
        return kind.startsWith("Button:") ? node instanceof Button && text.equals(((Button) node).getText())
                : node instanceof Label && text.equals(((Label) node).getText());
    }
}
