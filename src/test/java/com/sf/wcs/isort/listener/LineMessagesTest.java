/*
 * Checks how the main window's listeners pass messages between the line's devices, with the test
 * acting as PLC, PLC state link, WMS, MCC and a chute box over loopback. One MainWindow serves
 * every test in the class, so state left by one test, such as box locks or the started flag,
 * carries into later ones. Each test sends JSON on one peer and waits for the translated message
 * on another, or polls the JavaFX view until it shows the change. The sort test also holds the
 * SQLite file from a second connection, checking that a database tick run under that lock leaves
 * later writes working.
 */
package com.sf.wcs.isort.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.Sort;
import com.sf.isort.support.timer.GTimer;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.MainWindow;
import com.sf.wcs.isort.MainWindow.Peer;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.db.Schedule;
import com.sf.wcs.isort.db.dao.SortDao;
import com.sf.wcs.isort.web.Browser;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.control.Labeled;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The messages between the line's devices as the main window's listeners join them: the test plays
 * the PLC, the WMS, the MCC and a chute box over loopback.
 */
class LineMessagesTest {
    private static MainWindow line;

    @BeforeAll
    static void startMainWindow() throws Exception {
        line = new MainWindow(24200, true);
    }

    @AfterAll
    static void closeAll() throws Exception {
        line.close();
    }

    @Test
    void sortResultGoesToWmsAndItsSortIsStored() throws Exception {
        // Sorts package 8101 on car 81 to box 3 first, so the sort result below belongs to a
        // package the program knows.
        line.roundTrip(1, 8101L, 81, "SF8101", 3);

        line.plc.send(new JSONObject(true).fluentPut("type", "InSortResultMessage").fluentPut("pkgSn", 8101L)
                .fluentPut("carNo", 81).fluentPut("wayBillNo", "SF8101").fluentPut("expBoxNo", 3)
                .fluentPut("actBoxNo", 3).fluentPut("result", 0));
        // The result goes to the WMS as an unload, with pkgSn as carSeq and doorTag 1.
        JSONObject unload = line.wms.next("OutUnloadMessage");
        assertEquals(Arrays.asList(8101L, 81, 3, "SF8101", 0, 1), Arrays.asList(unload.getLong("carSeq"),
                unload.getInteger("carNo"), unload.getInteger("actBoxNo"), unload.getString("wayBillNo"),
                unload.getInteger("result"), unload.getInteger("doorTag")));

        // A tick while another program holds the database fails and is undone: the program's next
        // write is committed at once, and the next tick stores the sort.
        SortDao dao = new SortDao();
        try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + Constant.DB_PATH + "/sort.db");
             Statement lock = other.createStatement()) {
            // An exclusive transaction on a second connection keeps the program's database tick
            // from writing.
            lock.execute("BEGIN EXCLUSIVE");
            Schedule.getInstance().startDBTimer();
            CountDownLatch tickDone = new CountDownLatch(1);
            // A marker task, its period an hour so it runs once here, scheduled right after
            // starting the tick; the lock is held until the marker has run, for at most 30 s.
            GTimer.getInstance().setTimerTask(new TimerTask() {
                @Override
                public void run() {
                    tickDone.countDown();
                }
            }, 0, 3600 * 1000L);
            assertTrue(tickDone.await(30, TimeUnit.SECONDS));
            lock.execute("COMMIT");
            Sort written = new Sort();
            // A waybill from nanoTime matches no earlier row, so the count can only be 1 if this
            // write reached the file.
            written.setWayBillNo("SF" + System.nanoTime());
            dao.createOrUpdate(written);
            try (PreparedStatement count = other.prepareStatement("select count(*) from sort where wayBillNo = ?")) {
                count.setString(1, written.getWayBillNo());
                try (ResultSet rs = count.executeQuery()) {
                    // Read on the other connection right after the lock is released, so the write
                    // must already be committed.
                    assertEquals(1, rs.getInt(1));
                }
            }
        }

        // Schedule's timer stores completed sorts; this runs it now instead of in 30 s.
        Schedule.getInstance().startDBTimer();
        FxSupport.waitFor(() -> !dao.getDao().queryForEq("wayBillNo", "SF8101").isEmpty());
        // The stored row must also carry an unload date.
        assertTrue(dao.getDao().queryForEq("wayBillNo", "SF8101").get(0).getUnloadDate() > 0);
    }

    @Test
    void plcStatesPaintTheBoxesAndSpeedStartsTheLine() throws Exception {
        FxSupport.waitFor(() -> line.controller.mapController.loadScript);
        // Box 4 with state 256 is expected yellow and box 5 with 0 green; the map ids put 3 before
        // the box number.
        line.plcState.send(new JSONObject(true).fluentPut("type", "InBoxStateMessage")
                .fluentPut("boxStateMap", Map.of(4, 256, 5, 0)));
        FxSupport.waitFor(() -> "#FFFF00".equals(color("3-4")) && "#31DB23".equals(color("3-5")));

        // A stopped line, then a speed report: the line counts as started.
        line.plc.send(new JSONObject(true).fluentPut("type", "InStartResultMessage").fluentPut("startResult", 1));
        // The PLC's start result reaches the MCC unchanged, and result 1 leaves the controller not
        // started.
        assertEquals(1, line.mcc.next("OutStartResultMessage").getIntValue("result"));
        FxSupport.waitFor(() -> !line.controller.isStarted());
        line.plcState.send(new JSONObject(true).fluentPut("type", "InRunSpeedMessage").fluentPut("speedValue", 125)
                .fluentPut("state", 1));
        // speedValue 125 shows as 1.25 m/s, hundredths of a metre per second, and a speed report
        // with state 1 marks the line started.
        FxSupport.waitFor(() -> line.controller.isStarted()
                && "1.25 m/s".equals(FxSupport.onFx(line.controller.stateController.currentSpeed::getText)));
    }

    @Test
    void boxAndMccOrdersGoToThePlcAndPlcReportsToTheMcc() throws Exception {
        // Connects on fixed port 2030, apart from the 24200 base the window was started with.
        try (Peer box = MainWindow.connect(2030)) {
            box.send(new JSONObject(true).fluentPut("type", "InBoxEStopMessage").fluentPut("groupId", 1)
                    .fluentPut("eStopNo", 3));
            // The chute box's e-stop reaches the PLC state link with its group and number and
            // eStop true.
            JSONObject stop = line.plcState.next("OutBoxEStopMessage");
            assertEquals(Arrays.asList(1, 3, true), Arrays.asList(stop.getInteger("groupId"),
                    stop.getInteger("eStopNo"), stop.getBoolean("eStop")));
        }

        line.mcc.send(new JSONObject(true).fluentPut("type", "InRunStartMessage").fluentPut("shift", 2)
                .fluentPut("speed", 180));
        JSONObject run = line.plcState.next("OutRunStartMessage");
        assertEquals(Arrays.asList(2, 180), Arrays.asList(run.getInteger("shift"), run.getInteger("speed")));
        line.mcc.send(new JSONObject(true).fluentPut("type", "InCarBlockMessage").fluentPut("lockType", 2)
                .fluentPut("carList", Arrays.asList(8, 9)));
        // The MCC's car block reaches the PLC as a car lock with the same lock type and cars.
        JSONObject lock = line.plcState.next("OutCarLockMessage");
        assertEquals(2, lock.getIntValue("lockType"));
        assertEquals(Arrays.asList(8, 9), lock.getJSONArray("carList").toJavaList(Integer.class));

        line.plc.send(new JSONObject(true).fluentPut("type", "InEStopMessage").fluentPut("switches", Arrays.asList(2)));
        // PLC e-stop switches reach the MCC as a scram message.
        assertEquals(Arrays.asList(2), line.mcc.next("OutScramMessage").getJSONArray("eStopSwitches")
                .toJavaList(Integer.class));
        line.plc.send(new JSONObject(true).fluentPut("type", "InStartResultMessage").fluentPut("startResult", 0));
        assertEquals(0, line.mcc.next("OutStartResultMessage").getIntValue("result"));
    }

    @Test
    void boxStateViewListsEveryMappedBoxWithItsLock() throws Exception {
        try (Peer box = MainWindow.connect(2030)) {
            box.send(new JSONObject(true).fluentPut("type", "InBoxGroupMessage").fluentPut("boxList", Arrays.asList(10)));
            // A group message listing box 10 locks it; the test waits for the cache to show the
            // lock.
            FxSupport.waitFor(() -> BSCache.getBoxStatus(10).isLocked());
        }
        // boxStateShow is private, so it is reached by reflection and run on the FX thread, as it
        // opens a window.
        Method show = MainController.class.getDeclaredMethod("boxStateShow");
        show.setAccessible(true);
        FxSupport.onFx(() -> show.invoke(line.controller));
        List<String> cells = new ArrayList<>();
        FxSupport.waitFor(() -> {
            cells.clear();
            // Gathers from every open window each grid cell whose graphic is a circle, as
            // "box=orange?" without duplicates; the poll ends at 12 cells, one per mapped box.
            cells.addAll(FxSupport.onFx(() -> Window.getWindows().stream()
                    .flatMap(w -> w.getScene().getRoot().lookupAll(".grid-cell").stream())
                    .map(c -> (Labeled) c).filter(c -> c.getGraphic() instanceof Circle)
                    .map(c -> c.getText() + "=" + ((Circle) c.getGraphic()).getFill().equals(Color.ORANGE))
                    .distinct().collect(Collectors.toList())));
            return cells.size() == 12;
        });
        // Locked box 10 shows orange, unlocked box 3 does not.
        assertTrue(cells.contains("10=true") && cells.contains("3=false"), cells.toString());
        FxSupport.onFx(() -> {
            // Hides the grid windows so their cells do not turn up in later lookups.
            Window.getWindows().stream().filter(w -> w.getScene().getRoot().lookup(".grid-view") != null)
                    .collect(Collectors.toList()).forEach(Window::hide);
            return null;
        });
    }

    private static String color(String id) throws Exception {
        // Looked up on each call: the Browser is the first child of the center StackPane.
        Browser browser = (Browser) ((StackPane) line.controller.body_pane.getCenter()).getChildren().get(0);
        return FxSupport.onFx(() -> String.valueOf(browser.getWebEngine()
                .executeScript("elements['" + id + "'] ? elements['" + id + "'].color : ''")));
    }
}
