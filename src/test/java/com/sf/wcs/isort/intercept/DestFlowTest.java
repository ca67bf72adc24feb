package com.sf.wcs.isort.intercept;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.cache.BSCache;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.flow.LoopWaybill;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.wms.session.WMSSessionManager;
import com.sf.wcs.isort.FxSupport;
import com.sf.wcs.isort.Launcher;
import com.sf.wcs.isort.common.Configuration;
import com.sf.wcs.isort.common.Constant;
import com.sf.wcs.isort.connect.ConnectManager;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.db.DBHelper;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The destination request flow through the main window as the program joins it: the test plays the
 * PLC (both links) and the WMS over loopback. Flow boxes: 65518 (FFEE) over the loop limit, 65519
 * (FFEF) out of gauge, 65521 (FFF1) no-read, 65280 (FF00) fallback. Map: scanner 1 reaches boxes
 * 1-6, scanner 2 boxes 7-12.
 */
class DestFlowTest {
    private static final String HOST = "127.0.0.1";
    private static final int REQ_PORT = 21000;
    private static final int STA_PORT = 21001;
    private static final int WMS_PORT = 21002;
    private static final String FLOWS = "FFEE=[5, 6];FFEF=[4];FFF1=[11];FF00=[12];";

    private static ServerSocket reqServer;
    private static ServerSocket staServer;
    private static Peer plc;
    private static Socket plcState;
    private static Peer wms;
    private static Stage stage;
    private static int syncCar = 900;
    private static Parent root;

    @BeforeAll
    static void startMainWindow() throws Exception {
        Path project = Paths.get(System.getProperty("basedir", "."));
        Files.createDirectories(Paths.get(Constant.DB_PATH));
        Files.createDirectories(Paths.get(Constant.CONFIG_PATH));
        Files.createDirectories(Paths.get(Constant.MAPDATA_PATH));
        Files.copy(project.resolve("mapdata/mapping.xlsx"), Paths.get(Constant.MAPDATA_PATH, "mapping.xlsx"),
                StandardCopyOption.REPLACE_EXISTING);
        Files.write(Paths.get(Constant.CONFIG_PATH, "config.properties"), Arrays.asList(
                "plcHost=" + HOST, "plcReqPort=" + REQ_PORT, "plcStatePort=" + STA_PORT, "wmsPort=" + WMS_PORT,
                "mccHost=", "sortType=0", "maxLoops=1", "maxScan=1", "mqtt-mode=close", "flowMap=" + FLOWS));

        // As SplashController and Launcher prepare the program before the main window opens.
        DBHelper.getInstance().init();
        SortMap.getInstance().load(Constant.MAPDATA_PATH + File.separator + "mapping.xlsx");
        Configuration.getInstance().loadProperties(Constant.CONFIG_PATH + File.separator + "config.properties");
        BSConfigManager.getInstance().setConfig(Configuration.getInstance());
        Method initCache = Launcher.class.getDeclaredMethod("initCache");
        initCache.setAccessible(true);
        initCache.invoke(new Launcher());

        reqServer = new ServerSocket(REQ_PORT, 5, InetAddress.getByName(HOST));
        staServer = new ServerSocket(STA_PORT, 5, InetAddress.getByName(HOST));
        reqServer.setSoTimeout(10000);
        staServer.setSoTimeout(10000);
        root = FxSupport.onFx(() -> {
            FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/main/main.fxml"));
            Parent parent = loader.load();
            stage = new Stage();
            stage.setScene(new Scene(parent));
            MainController controller = loader.getController();
            controller.setMainStage(stage);
            stage.show();
            return parent;
        });

        plc = new Peer(reqServer.accept());
        plcState = staServer.accept();
        plc.next("OutStartMessage");
        long end = System.currentTimeMillis() + 10000;
        while (wms == null) {
            try {
                wms = new Peer(new Socket(HOST, WMS_PORT));
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        while (WMSSessionManager.getInstance().getSession("WMS") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @AfterAll
    static void closeAll() throws Exception {
        ConnectManager.getInstance().closeAll();
        for (AutoCloseable c : new AutoCloseable[]{plc, plcState, wms, reqServer, staServer}) {
            if (c != null) {
                c.close();
            }
        }
        if (stage != null) {
            FxSupport.onFx(() -> {
                stage.close();
                return null;
            });
        }
    }

    @BeforeEach
    void resetLine() throws Exception {
        LoopWaybill.getLoopsScanMap().clear();
        BSCache.getBoxStatusMap().clear();
        Configuration.getInstance().setMaxLoops("1");
        Configuration.getInstance().setMaxScan("1");
        Configuration.getInstance().setFlowMap(FLOWS);
        // Passes the messages a failed test may have left on the links.
        syncCar++;
        plc.send(scan(1, syncCar, syncCar, "SF" + syncCar, false));
        JSONObject req = wms.next("OutDestReqExMessage", syncCar);
        wms.send(answer("InDestReqMessage", req, "SF" + syncCar, 2));
        plc.next("OutDestCmdMessage", syncCar);
    }

    @Test
    void destRequestGoesToWmsAndItsAnswerToThePlc() throws Exception {
        plc.send(scan(1, 1101, 11, "SF1101", false).fluentPut("length", 300).fluentPut("weight", 1500L));

        JSONObject req = wms.next("OutDestReqExMessage");
        assertEquals(Arrays.asList(1, 1101L, 11, 1, 300, 1500L), Arrays.asList(req.getInteger("scanNo"),
                req.getLong("pkgSn"), req.getInteger("carNo"), req.getInteger("reqType"), req.getInteger("length"),
                req.getLong("weight")));
        assertEquals("SF1101", new String(req.getObject("qrCode", byte[].class), StandardCharsets.UTF_8));

        wms.send(answer("InDestReqMessage", req, "SF1101", 3, 9));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 1101, 11, 3, "SF1101");
        assertScreen("SF1101", "3");
    }

    @Test
    void flowCodeAnswerIsReaddressedOrOnlyRecordedInMultiScanMode() throws Exception {
        // Single-scan mode: the 0xFFF1 answer (here the Ex reply) goes to the no-read flow box.
        plc.send(scan(2, 1201, 12, "SF1201", false));
        wms.send(answer("InDestReqExMessage", wms.next("OutDestReqExMessage"), "SF1201", 0xFFF1));
        assertCommand(plc.next("OutDestCmdMessage"), 2, 1201, 12, 11, "SF1201");
        assertScreen("SF1201", "noRead");

        // Multi-scan mode: the answer is kept for the car, nothing goes out until its next pass.
        Configuration.getInstance().setMaxScan("3");
        plc.send(scan(2, 1301, 13, "SF1301", false));
        wms.send(answer("InDestReqMessage", wms.next("OutDestReqExMessage"), "SF1301", 0xFFF1));
        plc.send(scan(1, 1301, 13, "SF1301", false));
        assertCommand(plc.next("OutDestCmdMessage"), 2, 1301, 13, 11, "SF1301");
    }

    @Test
    void noReadOfNewPackageIsAskedInSingleScanModeAndHeldInMultiScanMode() throws Exception {
        // First package of the car, then a new package on the same car.
        plc.send(scan(1, 2101, 21, "NOREAD", false));
        assertEquals(2101L, wms.next("OutDestReqExMessage").getLongValue("pkgSn"));
        plc.send(scan(1, 2102, 21, "NOREAD", false));
        assertEquals(2102L, wms.next("OutDestReqExMessage").getLongValue("pkgSn"));

        Configuration.getInstance().setMaxScan("3");
        plc.send(scan(1, 2201, 22, "NOREAD", false));
        plc.send(scan(2, 2201, 22, "NOREAD", false));
        plc.send(scan(1, 2202, 22, "NOREAD", false));
        assertNothingSentBeforeFreshCar(23);
    }

    @Test
    void repeatPassKeepsWmsBoxAndMovesOffLockedBoxes() throws Exception {
        roundTrip(1, 3101, 31, "SF3101", 3, 9);

        plc.send(scan(2, 3101, 31, "SF3101", false));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 3101, 31, 3, "SF3101");

        BSCache.getBoxStatus(3).setFullLocked(true);
        plc.send(scan(2, 3101, 31, "SF3101", false));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 3101, 31, 9, "SF3101");

        BSCache.getBoxStatus(9).setWcsLocked(true);
        plc.send(scan(2, 3101, 31, "SF3101", false));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 3101, 31, 0, "SF3101");
        assertNothingSentBeforeFreshCar(32);
    }

    @Test
    void loopLimitSendsOverLimitFlowBoxThenFallbackFlowBox() throws Exception {
        roundTrip(1, 4101, 41, "SF4101", 3);

        plc.send(scan(1, 4101, 41, "SF4101", false));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 4101, 41, 5, "SF4101");

        BSCache.getBoxStatus(5).setFullLocked(true);
        plc.send(scan(1, 4101, 41, "SF4101", false));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 4101, 41, 6, "SF4101");

        BSCache.getBoxStatus(6).setFullLocked(true);
        plc.send(scan(1, 4101, 41, "SF4101", false));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 4101, 41, 12, "SF4101");
        assertNothingSentBeforeFreshCar(42);
    }

    @Test
    void scanLimitOfNoReadSendsNoReadFlowBoxAndAsksWmsOnce() throws Exception {
        Configuration.getInstance().setMaxScan("2");
        plc.send(scan(1, 5101, 51, "NOREAD", false));
        plc.send(scan(2, 5101, 51, "NOREAD", false));
        assertCommand(plc.next("OutDestCmdMessage"), 2, 5101, 51, 11, "NOREAD");
        assertEquals(51, wms.next("OutDestReqExMessage").getIntValue("carNo"));

        BSCache.getBoxStatus(11).setBoxLocked(true);
        plc.send(scan(1, 5101, 51, "NOREAD", false));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 5101, 51, 5, "NOREAD");
        assertNothingSentBeforeFreshCar(52);
    }

    @Test
    void outOfGaugePackageGoesToItsFlowBox() throws Exception {
        plc.send(scan(1, 6101, 61, "SF6101", true));
        wms.send(answer("InDestReqMessage", wms.next("OutDestReqExMessage"), "SF6101", 3));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 6101, 61, 4, "SF6101");

        plc.send(scan(2, 6101, 61, "SF6101", true));
        assertCommand(plc.next("OutDestCmdMessage"), 1, 6101, 61, 4, "SF6101");
        assertNothingSentBeforeFreshCar(62);
    }

    @Test
    void newPackageOnCarDropsOldSortAndAsksWmsAgain() throws Exception {
        roundTrip(1, 7101, 71, "SF7101", 3);

        plc.send(scan(1, 7102, 71, "SF7102", false));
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
        plc.send(scan(1, carNo * 100L, carNo, "SF" + carNo, false));
        JSONObject req = wms.next("OutDestReqExMessage");
        assertEquals(carNo, req.getIntValue("carNo"));
        wms.send(answer("InDestReqMessage", req, "SF" + carNo, 2));
        assertEquals(carNo, plc.next("OutDestCmdMessage").getIntValue("carNo"));
    }

    private static void roundTrip(int scanNo, long pkgSn, int carNo, String barcode, Integer... boxes) throws Exception {
        plc.send(scan(scanNo, pkgSn, carNo, barcode, false));
        wms.send(answer("InDestReqMessage", wms.next("OutDestReqExMessage"), barcode, boxes));
        assertCommand(plc.next("OutDestCmdMessage"), scanNo, pkgSn, carNo, boxes[0], barcode);
    }

    private static JSONObject scan(int scanNo, long pkgSn, int carNo, String barcode, boolean outside) {
        return new JSONObject(true).fluentPut("type", "InDestReqMessage").fluentPut("scanNo", scanNo)
                .fluentPut("pkgSn", pkgSn).fluentPut("carNo", carNo).fluentPut("barcode", barcode)
                .fluentPut("outside", outside);
    }

    private static JSONObject answer(String type, JSONObject request, String waybill, Integer... boxes) {
        return new JSONObject(true).fluentPut("type", type).fluentPut("respSn", request.getLong("sn"))
                .fluentPut("boxNoList", Arrays.asList(boxes)).fluentPut("waybillNo", waybill);
    }

    private static void assertCommand(JSONObject cmd, int scanNo, long pkgSn, int carNo, int boxNo, String waybill) {
        assertEquals(Arrays.asList(scanNo, pkgSn, carNo, boxNo, waybill), Arrays.asList(cmd.getInteger("scanNo"),
                cmd.getLong("pkgSn"), cmd.getInteger("carNo"), cmd.getInteger("boxNo"), cmd.getString("waybillNo")));
    }

    private static void assertScreen(String waybill, String dest) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String shown;
        do {
            shown = FxSupport.onFx(() -> ((Text) root.lookup("#centerWaybillText")).getText() + " "
                    + ((Text) root.lookup("#destText")).getText());
        } while (!shown.equals(waybill + " " + dest) && System.currentTimeMillis() < end);
        assertEquals(waybill + " " + dest, shown);
    }

    /**
     * A device peer: one JSON object a line.
     */
    private static final class Peer implements AutoCloseable {
        private final Socket socket;
        private final BufferedReader in;
        private final Writer out;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(JSONObject message) throws IOException {
            out.write(message.toJSONString() + "\n");
            out.flush();
        }

        /**
         * The next message of the type, skipping others; fails after 5 s of silence.
         */
        JSONObject next(String type) throws IOException {
            return next(type, null);
        }

        /**
         * The next message of the type for the car (any car if null), skipping others.
         */
        JSONObject next(String type, Integer carNo) throws IOException {
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    throw new EOFException("link closed while waiting for " + type);
                }
                JSONObject message = JSON.parseObject(line);
                if (type.equals(message.getString("type")) && (carNo == null || carNo.equals(message.getInteger("carNo")))) {
                    return message;
                }
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
