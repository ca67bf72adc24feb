/*
 * Runs the destination request flow against one MainWindow started for the class, with the test
 * sending scans as the PLC and answers as the WMS, and reading what the program sends to each.
 * Each test starts from cleared loop and scan counts, unlocked boxes and single-scan settings,
 * then a round trip on a fresh car puts the links in step. Most tests end with
 * assertNothingSentBeforeFreshCar, which checks by order that their last scans sent nothing: the
 * next request and command must belong to the fresh car. Answers point at their request through
 * its sn.
 */
package com.sf.wcs.isort.intercept;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.entity.BoxState;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.MainWindow;
import com.sf.wcs.isort.MainWindow.Peer;
import com.sf.wcs.isort.common.Configuration;

import java.util.Arrays;

import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The destination request flow through the main window as the program joins it: the test plays the
 * PLC (both links) and the WMS over loopback. Flow boxes: 65518 (FFEE) over the loop limit, 65519
 * (FFEF) out of gauge, 65521 (FFF1) no-read, 65280 (FF00) fallback.
 */
class DestFlowTest {
    /**
     * Box lists per flow code: over the loop limit 5, then 6 once 5 is locked; out of gauge 4;
     * no-read 11; fallback 12, as the tests below walk through them.
     */
    private static final String FLOWS = "FFEE=[5, 6];FFEF=[4];FFF1=[11];FF00=[12];";

    private static MainWindow line;
    private static Peer plc;
    private static Peer wms;
    /**
     * Bumped before each reset round trip, so every test's sync uses a car and waybill not seen
     * before, from 901 on.
     */
    private static int syncCar = 900;

    @BeforeAll
    static void startMainWindow() throws Exception {
        line = new MainWindow(21000, false, "flowMap=" + FLOWS);
        plc = line.plc;
        wms = line.wms;
    }

    @AfterAll
    static void closeAll() throws Exception {
        line.close();
    }

    @BeforeEach
    void resetLine() throws Exception {
        LoopWaybill.getLoopsScanMap().clear();
        // Replaces every box's state while keeping the keys, so locks set by an earlier test do
        // not move this test's packages.
        BSCache.getBoxStatusMap().replaceAll((boxNo, state) -> new BoxState());
        // One loop and one scan is the single-scan mode each test starts in; tests raise maxScan
        // where they need multi-scan mode.
        Configuration.getInstance().setMaxLoops("1");
        Configuration.getInstance().setMaxScan("1");
        Configuration.getInstance().setFlowMap(FLOWS);
        // Passes the messages a failed test may have left on the links.
        syncCar++;
        line.roundTrip(1, syncCar, syncCar, "SF" + syncCar, 2);
    }

    @Test
    void flowCodeAnswerIsReaddressedOrOnlyRecordedInMultiScanMode() throws Exception {
        // Single-scan mode: the 0xFFF1 answer (here the Ex reply) goes to the no-read flow box.
        plc.send(scan(2, 1201, 12, "SF1201", false));
        // The WMS answers with code 0xFFF1, which the program replaces by box 11 from FLOWS and
        // shows on screen as a no-read.
        wms.send(answer("InDestReqExMessage", wms.next("OutDestReqExMessage"), "SF1201", 0xFFF1));
        assertCommand(plc.next("OutDestCmdMessage"), 2, 1201, 12, 11, "SF1201");
        assertScreen("SF1201", "noRead");

        // Multi-scan mode: the answer is kept for the car, nothing goes out until its next pass.
        Configuration.getInstance().setMaxScan("3");
        plc.send(scan(2, 1301, 13, "SF1301", false));
        wms.send(answer("InDestReqMessage", wms.next("OutDestReqExMessage"), "SF1301", 0xFFF1));
        plc.send(scan(1, 1301, 13, "SF1301", false));
        // The command only leaves on the car's next pass, scan 1, yet carries scanNo 2, the scan
        // whose answer it holds.
        assertCommand(plc.next("OutDestCmdMessage"), 2, 1301, 13, 11, "SF1301");
    }

    @Test
    void noReadIsHeldInMultiScanMode() throws Exception {
        // First package of the car, then a new package on the same car.
        Configuration.getInstance().setMaxScan("3");
        plc.send(scan(1, 2201, 22, "NOREAD", false));
        plc.send(scan(2, 2201, 22, "NOREAD", false));
        plc.send(scan(1, 2202, 22, "NOREAD", false));
        // With three scans allowed, neither NOREAD scan nor the new package's scan sends anything.
        assertNothingSentBeforeFreshCar(23);
    }

    @Test
    void repeatPassKeepsWmsBoxAndMovesOffLockedBoxes() throws Exception {
        roundTrip(1, 3101, 31, "SF3101", 3, 9);

        plc.send(scan(2, 3101, 31, "SF3101", false));
        // A repeat pass reuses the stored command, still with scanNo 1 and box 3, without a new
        // WMS request.
        assertCommand(plc.next("OutDestCmdMessage"), 1, 3101, 31, 3, "SF3101");

        BSCache.getBoxStatus(3).setFullLocked(true);
        plc.send(scan(2, 3101, 31, "SF3101", false));
        // With box 3 full, the next box in the WMS list, 9, is used.
        assertCommand(plc.next("OutDestCmdMessage"), 1, 3101, 31, 9, "SF3101");

        BSCache.getBoxStatus(9).setWcsLocked(true);
        plc.send(scan(2, 3101, 31, "SF3101", false));
        // With 9 locked too, the list is used up and the command carries box 0.
        assertCommand(plc.next("OutDestCmdMessage"), 1, 3101, 31, 0, "SF3101");
        assertNothingSentBeforeFreshCar(32);
    }

    @Test
    void loopLimitSendsOverLimitFlowBoxThenFallbackFlowBox() throws Exception {
        roundTrip(1, 4101, 41, "SF4101", 3);

        plc.send(scan(1, 4101, 41, "SF4101", false));
        // Already sorted on the first pass, so with maxLoops 1 the next loop goes to the
        // over-limit flow's first box, 5, not to box 3.
        assertCommand(plc.next("OutDestCmdMessage"), 1, 4101, 41, 5, "SF4101");

        BSCache.getBoxStatus(5).setFullLocked(true);
        plc.send(scan(1, 4101, 41, "SF4101", false));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 4101, 41, 6, "SF4101");

        BSCache.getBoxStatus(6).setFullLocked(true);
        plc.send(scan(1, 4101, 41, "SF4101", false));
        // Both over-limit boxes locked: the fallback flow's box 12.
        assertCommand(plc.next("OutDestCmdMessage"), 1, 4101, 41, 12, "SF4101");
        assertNothingSentBeforeFreshCar(42);
    }

    @Test
    void scanLimitOfNoReadSendsNoReadFlowBoxAndAsksWmsOnce() throws Exception {
        Configuration.getInstance().setMaxScan("2");
        plc.send(scan(1, 5101, 51, "NOREAD", false));
        plc.send(scan(2, 5101, 51, "NOREAD", false));
        // The second NOREAD scan reaches maxScan 2: box 11 goes out with scanNo 2, and one Ex
        // request goes to the WMS for the car.
        assertCommand(plc.next("OutDestCmdMessage"), 2, 5101, 51, 11, "NOREAD");
        assertEquals(51, wms.next("OutDestReqExMessage").getIntValue("carNo"));

        BSCache.getBoxStatus(11).setBoxLocked(true);
        plc.send(scan(1, 5101, 51, "NOREAD", false));
        // Box 11 locked gives box 5, the over-limit flow's first box; the fresh-car check after
        // shows the WMS was not asked again.
        assertCommand(plc.next("OutDestCmdMessage"), 1, 5101, 51, 5, "NOREAD");
        assertNothingSentBeforeFreshCar(52);
    }

    @Test
    void outOfGaugePackageGoesToItsFlowBox() throws Exception {
        plc.send(scan(1, 6101, 61, "SF6101", true));
        wms.send(answer("InDestReqMessage", wms.next("OutDestReqExMessage"), "SF6101", 3));
        // An out-of-gauge package goes to box 4 although the WMS answered 3, and keeps 4 on the
        // next pass.
        assertCommand(plc.next("OutDestCmdMessage"), 1, 6101, 61, 4, "SF6101");

        plc.send(scan(2, 6101, 61, "SF6101", true));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 6101, 61, 4, "SF6101");
        assertNothingSentBeforeFreshCar(62);
    }

    @Test
    void newPackageOnCarDropsOldSortAndAsksWmsAgain() throws Exception {
        roundTrip(1, 7101, 71, "SF7101", 3);

        plc.send(scan(1, 7102, 71, "SF7102", false));
        // A different pkgSn on car 71 is requested anew on each scan instead of reusing the old
        // package's box 3; with no answer, no command follows.
        assertEquals(7102L, wms.next("OutDestReqExMessage").getLongValue("pkgSn"));
        plc.send(scan(2, 7102, 71, "SF7102", false));
        assertEquals(7102L, wms.next("OutDestReqExMessage").getLongValue("pkgSn"));
        assertNothingSentBeforeFreshCar(72);
    }

    /**
     * A first scan of a fresh car answered by the WMS: the next request the WMS sees and the next
     * command the PLC gets are that car's, so the scans before it sent neither.
     */
    private static void assertNothingSentBeforeFreshCar(int carNo) throws Exception {
        // pkgSn is carNo times 100, e.g. 2300 for car 23, so it matches no package the tests use.
        plc.send(scan(1, carNo * 100L, carNo, "SF" + carNo, false));
        JSONObject req = wms.next("OutDestReqExMessage");
        assertEquals(carNo, req.getIntValue("carNo"));
        wms.send(answer("InDestReqMessage", req, "SF" + carNo, 2));
        assertEquals(carNo, plc.next("OutDestCmdMessage").getIntValue("carNo"));
    }

    private static void roundTrip(int scanNo, long pkgSn, int carNo, String barcode, Integer... boxes) throws Exception {
        // line.roundTrip returns the PLC command, which must go to the first box of the answer.
        assertCommand(line.roundTrip(scanNo, pkgSn, carNo, barcode, boxes), scanNo, pkgSn, carNo, boxes[0], barcode);
    }

    private static JSONObject scan(int scanNo, long pkgSn, int carNo, String barcode, boolean outside) {
        // fastjson's ordered JSONObject keeps the fields in the order they are put.
        return new JSONObject(true).fluentPut("type", "InDestReqMessage").fluentPut("scanNo", scanNo)
                .fluentPut("pkgSn", pkgSn).fluentPut("carNo", carNo).fluentPut("barcode", barcode)
                .fluentPut("outside", outside);
    }

    private static JSONObject answer(String type, JSONObject request, String waybill, Integer... boxes) {
        return new JSONObject(true).fluentPut("type", type).fluentPut("respSn", request.getLong("sn"))
                .fluentPut("boxNoList", Arrays.asList(boxes)).fluentPut("waybillNo", waybill);
    }

    private static void assertCommand(JSONObject cmd, int scanNo, long pkgSn, int carNo, int boxNo, String waybill) {
        // Compared as one list so a failure shows all five fields; pkgSn is boxed as Long on both
        // sides and the rest as Integer, so equal values compare equal.
        assertEquals(Arrays.asList(scanNo, pkgSn, carNo, boxNo, waybill), Arrays.asList(cmd.getInteger("scanNo"),
                cmd.getLong("pkgSn"), cmd.getInteger("carNo"), cmd.getInteger("boxNo"), cmd.getString("waybillNo")));
    }

    private static void assertScreen(String waybill, String dest) throws Exception {
        // Polls both texts on the FX thread for up to 5 s, then asserts the last read so a failure
        // shows what was on screen.
        long end = System.currentTimeMillis() + 5000;
        String shown;
        do {
            shown = FxSupport.onFx(() -> ((Text) line.root.lookup("#centerWaybillText")).getText() + " "
                    + ((Text) line.root.lookup("#destText")).getText());
        } while (!shown.equals(waybill + " " + dest) && System.currentTimeMillis() < end);
        assertEquals(waybill + " " + dest, shown);
    }
}
