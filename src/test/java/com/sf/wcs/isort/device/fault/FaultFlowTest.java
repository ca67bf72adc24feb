/*
 * Feeds PLC fault reports to a FaultReportHandler joined by hand to a MainController, then polls
 * the map page's element colors and the state pane's badge and text until they show what each
 * report should leave. The test treats every report as the full list of open faults: a fault
 * missing from the next report turns green, and an empty report closes them all. setUpMainPage
 * must run first, as it prepares the directories, the database singleton and its timer, and the
 * panes built on the FX thread. Last, the SQLite file is read directly to count the faults this
 * run closed.
 */
package com.sf.wcs.isort.device.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sf.isort.cbs.protocol.inMessage.InFaultReportMessage;
import com.sf.isort.status.fault.FaultHandler;
import com.sf.isort.support.cache.CacheManager;
import com.sf.isort.support.entity.Fault;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.cache.key.CacheKey;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.db.DBHelper;
import com.sf.wcs.isort.db.Schedule;
import com.sf.wcs.isort.db.dao.FaultDao;
import com.sf.wcs.isort.device.fault.impl.FaultListenerImpl;
import com.sf.wcs.isort.handler.plc.FaultReportHandler;
import com.sf.wcs.isort.web.Browser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

/**
 * PLC fault reports through FaultReportHandler, the FaultHandler, FaultDao on the SQLite file and
 * FaultListenerImpl painting the map page and the state pane's badge, joined as MainController does.
 */
class FaultFlowTest {
    /**
     * Colors the map script keeps in elements[id].color: yellow for an open fault, green once it
     * is closed.
     */
    private static final String YELLOW = "#FFFF00";
    private static final String GREEN = "#31DB23";

    private MainController main;
    private Browser browser;

    @Test
    void reportAddsRestoresAndClearsFaults() throws Exception {
        setUpMainPage();
        FaultReportHandler handler = new FaultReportHandler(main);

        // Whatever is still open in the database is closed by an empty report.
        handler.handle(report());
        // Clearing first lets the test run on a file left by an earlier run; badge "0" shows
        // nothing is open.
        FxSupport.waitFor(() -> "0".equals(badge()) && "无异常".equals(faultText()));
        // Taken only after the cleanup shows on screen, as the lower bound on updateTime in the
        // final count.
        long start = System.currentTimeMillis();

        handler.handle(report(2, 5, 1));
        Thread.sleep(5);
        // 2-5 is repeated alongside the new 3-7, and the badge counts 2, not 3, so a fault already
        // open is not added again; the text names the newer one.
        handler.handle(report(2, 5, 1, 3, 7, 2));
        FxSupport.waitFor(() -> YELLOW.equals(color("2-5")) && YELLOW.equals(color("3-7")));
        FxSupport.waitFor(() -> "2".equals(badge()) && "7号格口:格口挡板故障".equals(faultText()));

        // 2-5 is left out, so it alone turns green and the badge drops to 1.
        handler.handle(report(3, 7, 2));
        FxSupport.waitFor(() -> GREEN.equals(color("2-5")) && YELLOW.equals(color("3-7")));
        FxSupport.waitFor(() -> "1".equals(badge()) && "7号格口:格口挡板故障".equals(faultText()));

        handler.handle(report());
        FxSupport.waitFor(() -> GREEN.equals(color("3-7")));
        FxSupport.waitFor(() -> "0".equals(badge()) && "无异常".equals(faultText()));

        // In the file, as the next start reads it.
        try (Connection file = DriverManager.getConnection("jdbc:sqlite:" + Constant.DB_PATH + "/sort.db");
             PreparedStatement count = file.prepareStatement("select count(*) from fault where endTime > 0 and updateTime >= ?")) {
            count.setLong(1, start);
            try (ResultSet rs = count.executeQuery()) {
                // Two rows: 2-5, closed by the third report, and 3-7, closed by the last one.
                assertEquals(2, rs.getInt(1));
            }
        }
    }

    /** The map and state panes and the fault handler, as MainController.initialize builds them. */
    private void setUpMainPage() throws Exception {
        Files.createDirectories(Paths.get(Constant.DB_PATH));
        Path web = Files.createDirectories(Paths.get("web"));
        // The stub page comes from the basedir property, or the working dir when it is unset, and
        // is overwritten on each run.
        Files.copy(Paths.get(System.getProperty("basedir", "."), "stubs", "web", "index.html"), web.resolve("index.html"),
                StandardCopyOption.REPLACE_EXISTING);
        DBHelper.getInstance().init();
        // Started before the main page, as SplashController does.
        Schedule.getInstance().startDBTimer();
        // Skipped once the line map cache is filled, as by an earlier test in the same JVM.
        if (CacheManager.INST.getCache(CacheKey.KEY_Line_Map_CACHE) == null) {
            new Launcher().init();
        }
        main = FxSupport.onFx(() -> {
            MainController c = new MainController();
            c.body_pane = new BorderPane();
            c.showCenterControl();
            FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/main/state.fxml"));
            c.body_pane.setTop(loader.load());
            c.stateController = loader.getController();
            c.stateController.setParent(c);
            // A static field, so each setup replaces the handler for the whole JVM; the listener
            // is what paints the page and the badge.
            MainController.faultHandler = new FaultHandler(new FaultDao());
            MainController.faultHandler.setListener(new FaultListenerImpl(c));
            return c;
        });
        // Until the map script is loaded, color() would find no elements and return an empty
        // string.
        FxSupport.waitFor(() -> main.mapController.loadScript);
        browser = FxSupport.onFx(() -> (Browser) ((StackPane) main.body_pane.getCenter()).getChildren().get(0));
    }

    /** Triples of device type, device number and fault index. */
    private static InFaultReportMessage report(int... faults) {
        InFaultReportMessage msg = new InFaultReportMessage();
        // Takes three values per fault, so report(2, 5, 1, 3, 7, 2) gives two faults; a length not
        // divisible by 3 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < faults.length; i += 3) {
            msg.getFaultList().add(new Fault(faults[i], faults[i + 1], faults[i + 2], null));
        }
        return msg;
    }

    private String color(String id) throws Exception {
        // An id the script does not know gives an empty string rather than a script error.
        return FxSupport.onFx(() -> String.valueOf(browser.getWebEngine()
                .executeScript("elements['" + id + "'] ? elements['" + id + "'].color : ''")));
    }

    private String badge() throws Exception {
        return FxSupport.onFx(() -> main.stateController.fault_badge.getText());
    }

    private String faultText() throws Exception {
        return FxSupport.onFx(() -> main.stateController.fault_text.getText());
    }
}
