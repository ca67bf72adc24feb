/*
 * Holds the one process-wide set of network endpoints for the sorting controller: two PLC clients,
 * an MCC client, a WMS server and a box server. bindMainControl fills the listener fields, and the
 * connect and start methods read those fields when they build each endpoint, so it needs to run
 * first or the endpoints receive null listeners. Each connect or start call hands its work to a
 * thread pool, where, under a lock on the manager, it closes the previous endpoint of that kind
 * before creating and starting a new one. closeAll closes every endpoint that exists.
 */
package com.sf.wcs.isort.connect;

import com.sf.isort.box.protocol.InBoxMessage;
import com.sf.isort.box.server.BoxServer;
import com.sf.isort.cbs.client.PLCClient;
import com.sf.isort.cbs.protocol.InPLCMessage;
import com.sf.isort.mcc.client.MccClient;
import com.sf.isort.mcc.protocol.InMccMessage;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.listener.MessageListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.utils.StringUtils;
import com.sf.isort.wms.protocol.InWMSMessage;
import com.sf.isort.wms.server.WMSServer;
import com.sf.wcs.isort.control.main.MainController;
import com.sf.wcs.isort.listener.BoxConnectListener;
import com.sf.wcs.isort.listener.BoxMessageListener;
import com.sf.wcs.isort.listener.ConnectListener;
import com.sf.wcs.isort.listener.MCCMessageListener;
import com.sf.wcs.isort.listener.PLCMessageListener;
import com.sf.wcs.isort.listener.WMSMessageListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 连接管理
 */
public class ConnectManager {

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static ConnectManager manager = new ConnectManager();
    /**
     * Cached pool: each connect or start task runs on a reused or new thread, so callers return at
     * once and the connection is made asynchronously.
     */
    private ExecutorService pool = Executors.newCachedThreadPool();

    private MessageListener<InPLCMessage> plcMessageListener;
    private EventListener<Event> connectListener;

    private MessageListener<InMccMessage> mccMessageListener;

    private MessageListener<InWMSMessage> wmsMessageListener;

    private EventListener<Event> boxConnectListener;
    private MessageListener<InBoxMessage> boxMessageListener;

    private ConnectManager() {
    }

    public static ConnectManager getInstance() {
        return manager;
    }

    /**
     * Builds one listener of each kind around the same controller; the PLC, MCC and WMS endpoints
     * all share connectListener, while the box server gets boxConnectListener. Endpoints capture
     * listeners when they are constructed, so rebinding reaches an endpoint only after it is
     * recreated.
     */
    public void bindMainControl(MainController control) {
        plcMessageListener = new PLCMessageListener(control);
        connectListener = new ConnectListener(control);
        mccMessageListener = new MCCMessageListener(control);
        wmsMessageListener = new WMSMessageListener(control);
        boxConnectListener = new BoxConnectListener(control);
        boxMessageListener = new BoxMessageListener(control);
    }

    /**
     * Current endpoints, replaced by the methods below; the names "PLC_REQ", "PLC_STA", "MCC" and
     * "WMS" given at construction are the session keys BaseControl looks up when sending.
     */
    PLCClient reqClient;
    PLCClient staClient;
    WMSServer wmsServer;
    MccClient mccClient;
    BoxServer boxServer;

    public void connectMcc(String mccAddress, int port) {
        // A non-empty address with a port from 0 to 65535 starts the client; an empty address or a
        // port such as 70000 only logs that the service is disabled.
        if (!StringUtils.isEmpty(mccAddress) && port >= 0 && port<= 65535) {
            pool.execute(() -> {
                LogFactory.sortLogger.info("启动集控业务服务");
                // Locking the manager serializes replacements, so two quick calls cannot both see
                // the same old client; the old one is closed before the field is overwritten.
                synchronized (this) {
                    if (mccClient != null) {
                        mccClient.close();
                    }
                    mccClient = new MccClient("MCC", mccAddress, port, mccMessageListener, connectListener);
                    mccClient.connect();
                }
            });
        } else {
            LogFactory.sortLogger.info("集控服务未启用");
        }
    }

    /**
     * Address and port are passed to PLCClient as given, with no range check here.
     */
    public void connectPLCBusiness(String plcAddress, int port) {
        pool.execute(() -> {
            LogFactory.sortLogger.info("启动PLC业务服务");
            synchronized (this) {
                if (reqClient != null) {
                    reqClient.close();
                }
                reqClient = new PLCClient("PLC_REQ", plcAddress, port, plcMessageListener, connectListener);
                reqClient.connect();
            }
        });
    }

    /**
     * Same replace-then-connect sequence as connectPLCBusiness, for the "PLC_STA" endpoint; both
     * PLC clients feed the single plcMessageListener.
     */
    public void connectPLCState(String plcAddress, int port) {
        pool.execute(() -> {
            LogFactory.sortLogger.info("启动PLC状态服务");
            synchronized (this) {
                if (staClient != null) {
                    staClient.close();
                }
                staClient = new PLCClient("PLC_STA", plcAddress, port, plcMessageListener, connectListener);
                staClient.connect();
            }
        });
    }

    /**
     * Shuts down any existing WMS server before starting a new one on the given port; no start
     * message is logged here.
     */
    public void startWMSServer(int wmsPort) {
        pool.execute(() -> {
            synchronized (this) {
                if (wmsServer != null) {
                    wmsServer.shutdown();
                }
                wmsServer = new WMSServer("WMS", wmsPort, wmsMessageListener, connectListener);
                wmsServer.start();
            }
        });
    }

    /**
     * Uses boxConnectListener instead of the shared connectListener, so box connection events go
     * to their own handler.
     */
    public void startBoxServer(int boxPort) {
        pool.execute(() -> {
            LogFactory.sortLogger.info("启动格口服务");
            synchronized (this) {
                if (boxServer != null) {
                    boxServer.shutdown();
                }
                boxServer = new BoxServer("BOX", boxPort, boxMessageListener, boxConnectListener);
                boxServer.start();
            }
        });
    }

    /**
     * Runs on the caller's thread; each endpoint closes in its own try block, so a failure on one
     * is only logged and the rest still close.
     */
    public void closeAll() {
        try {
            if (mccClient != null) {
                mccClient.close();
            }
        } catch (Exception e) {
            LogFactory.sortLogger.info("MCC客户端关闭异常");
        }
        try {
            if (reqClient != null) {
                reqClient.close();
            }
        } catch (Exception e) {
            LogFactory.sortLogger.info("PLC REQ客户端关闭异常");
        }
        try {
            if (staClient != null) {
                staClient.close();
            }
        } catch (Exception e) {
            LogFactory.sortLogger.info("PLC STA客户端关闭异常");
        }
        try {
            if (wmsServer != null) {
                wmsServer.shutdown();
            }
        } catch (Exception e) {
            LogFactory.sortLogger.info("WMS服务关闭异常");
        }
        try {
            if (boxServer != null) {
                boxServer.shutdown();
            }
        } catch (Exception e) {
            LogFactory.sortLogger.info("BOX服务关闭异常");
        }
    }
}
