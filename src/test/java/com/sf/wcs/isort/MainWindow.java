package com.sf.wcs.isort;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.cbs.common.BSConfigManager;
import com.sf.isort.cbs.map.SortMap;
import com.sf.isort.wms.session.WMSSessionManager;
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
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The main window as SplashController and Launcher open it, its line played over loopback: the PLC
 * (both links) on port base and base + 1, the WMS on base + 2 and, when asked, the MCC on base + 3.
 * Map: scanner 1 reaches boxes 1-6, scanner 2 boxes 7-12.
 */
public final class MainWindow implements AutoCloseable {
    public static final String HOST = "127.0.0.1";

    public final MainController controller;
    public final Parent root;
    public final Peer plc;
    public final Peer plcState;
    public final Peer wms;
    /** Null without an MCC. */
    public final Peer mcc;
    private final Stage stage;
    private final List<AutoCloseable> servers = new ArrayList<>();

    /**
     * Writes conf/config.properties with the ports and the extra lines, prepares the program and
     * opens the window; returns once every link is up.
     */
    public MainWindow(int base, boolean withMcc, String... extraConfig) throws Exception {
        Files.createDirectories(Paths.get(Constant.DB_PATH));
        Files.createDirectories(Paths.get(Constant.CONFIG_PATH));
        Files.createDirectories(Paths.get(Constant.MAPDATA_PATH));
        Files.copy(Paths.get(System.getProperty("basedir", "."), "mapdata", "mapping.xlsx"),
                Paths.get(Constant.MAPDATA_PATH, "mapping.xlsx"), StandardCopyOption.REPLACE_EXISTING);
        // The map page, as run.sh puts it in place.
        Files.createDirectories(Paths.get("web"));
        Files.copy(Paths.get(System.getProperty("basedir", "."), "stubs", "web", "index.html"),
                Paths.get("web", "index.html"), StandardCopyOption.REPLACE_EXISTING);
        List<String> config = new ArrayList<>(Arrays.asList("plcHost=" + HOST, "plcReqPort=" + base,
                "plcStatePort=" + (base + 1), "wmsPort=" + (base + 2), "mccHost=" + (withMcc ? HOST : ""),
                "mccPort=" + (base + 3), "sortType=0", "maxLoops=1", "maxScan=1", "mqtt-mode=close"));
        config.addAll(Arrays.asList(extraConfig));
        Files.write(Paths.get(Constant.CONFIG_PATH, "config.properties"), config);

        // As SplashController and Launcher prepare the program before the main window opens.
        DBHelper.getInstance().init();
        SortMap.getInstance().load(Constant.MAPDATA_PATH + File.separator + "mapping.xlsx");
        Configuration.getInstance().loadProperties(Constant.CONFIG_PATH + File.separator + "config.properties");
        BSConfigManager.getInstance().setConfig(Configuration.getInstance());
        Method initCache = Launcher.class.getDeclaredMethod("initCache");
        initCache.setAccessible(true);
        initCache.invoke(new Launcher());

        ServerSocket reqServer = server(base);
        ServerSocket staServer = server(base + 1);
        ServerSocket mccServer = withMcc ? server(base + 3) : null;
        FXMLLoader loader = new FXMLLoader(Launcher.class.getResource("/fxml/main/main.fxml"));
        stage = FxSupport.onFx(() -> {
            Stage window = new Stage();
            window.setScene(new Scene(loader.load()));
            loader.<MainController>getController().setMainStage(window);
            window.show();
            return window;
        });
        root = loader.getRoot();
        controller = loader.getController();

        plc = new Peer(reqServer.accept());
        plcState = new Peer(staServer.accept());
        mcc = withMcc ? new Peer(mccServer.accept()) : null;
        plc.next("OutStartMessage");
        wms = connect(base + 2);
        long end = System.currentTimeMillis() + 10000;
        while (WMSSessionManager.getInstance().getSession("WMS") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * A scan on the PLC answered by the WMS with the boxes; returns the command the PLC then gets.
     */
    public JSONObject roundTrip(int scanNo, long pkgSn, int carNo, String barcode, Integer... boxes) throws IOException {
        plc.send(new JSONObject(true).fluentPut("type", "InDestReqMessage").fluentPut("scanNo", scanNo)
                .fluentPut("pkgSn", pkgSn).fluentPut("carNo", carNo).fluentPut("barcode", barcode));
        JSONObject req = wms.next("OutDestReqExMessage", carNo);
        wms.send(new JSONObject(true).fluentPut("type", "InDestReqMessage").fluentPut("respSn", req.getLong("sn"))
                .fluentPut("boxNoList", Arrays.asList(boxes)).fluentPut("waybillNo", barcode));
        return plc.next("OutDestCmdMessage", carNo);
    }

    private ServerSocket server(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(HOST));
        server.setSoTimeout(10000);
        servers.add(server);
        return server;
    }

    /**
     * A peer linked to a server of the program, retried for 10 s while the server starts.
     */
    public static Peer connect(int port) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return new Peer(new Socket(HOST, port));
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    public void close() throws Exception {
        ConnectManager.getInstance().closeAll();
        for (AutoCloseable c : new AutoCloseable[]{plc, plcState, wms, mcc}) {
            if (c != null) {
                c.close();
            }
        }
        for (AutoCloseable server : servers) {
            server.close();
        }
        FxSupport.onFx(() -> {
            stage.close();
            return null;
        });
    }

    /**
     * A device peer: one JSON object a line.
     */
    public static final class Peer implements AutoCloseable {
        private final Socket socket;
        private final BufferedReader in;
        private final Writer out;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        public void send(JSONObject message) throws IOException {
            out.write(message.toJSONString() + "\n");
            out.flush();
        }

        /**
         * The next message of the type, skipping others; fails after 5 s of silence.
         */
        public JSONObject next(String type) throws IOException {
            return next(type, null);
        }

        /**
         * The next message of the type for the car (any car if null), skipping others.
         */
        public JSONObject next(String type, Integer carNo) throws IOException {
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
