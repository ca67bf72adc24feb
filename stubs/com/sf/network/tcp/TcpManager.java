// Stand-in for the maker's library (com.sf.network push SDK): written from this project's calls.
package com.sf.network.tcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.network.SfInitConfig;
import com.sf.network.SfSdkManager;
import com.sf.network.tcp.entity.PushMessage;
import com.sf.network.tcp.entity.PushResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The push connection. One JSON object per line (UTF-8) both ways:
 * sent on connect and on every pushBindAlias: {"type":"bind","appid":..,"alias":..};
 * read: {"type":"alias"|"tags","messageId":..,"content":..} and
 * {"type":"bindResponse","alias":..,"code":..,"msg":..}.
 * The connection runs on its own daemon thread, tries the hosts in turn and reconnects after 5 s.
 */
public class TcpManager {
    private static final Logger logger = LoggerFactory.getLogger(TcpManager.class);
    private static final TcpManager INSTANCE = new TcpManager();
    private static final long RETRY_MILLIS = 5000;

    private volatile String alias;
    private volatile PrintWriter out;
    private Thread thread;

    private TcpManager() {
    }

    public static TcpManager getInstance() {
        return INSTANCE;
    }

    /**
     * Remembers the alias; it is sent now if connected and again on every connect.
     */
    public void pushBindAlias(String alias) {
        this.alias = alias;
        PrintWriter writer = out;
        if (writer != null) {
            sendBind(writer);
        }
    }

    /**
     * Starts the connection thread once; returns at once.
     */
    public synchronized void pushStart() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this::run, "push-tcp");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        for (int i = 0; ; i++) {
            // Read on every attempt, so a later init takes effect at the next connect.
            SfInitConfig config = SfSdkManager.getInstance().getConfig();
            String[] hosts = config.getHosts().split(",");
            String host = hosts[i % hosts.length].trim();
            int colon = host.lastIndexOf(':');
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), 5000);
                logger.info("push connected: " + host);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                out = writer;
                sendBind(writer);
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.isBlank()) {
                        dispatch(config.getListener(), line);
                    }
                }
                logger.info("push connection closed: " + host);
            } catch (Exception e) {
                logger.info("push connection to " + host + " failed: " + e);
            } finally {
                out = null;
            }
            try {
                Thread.sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void sendBind(PrintWriter writer) {
        if (alias == null) {
            return;
        }
        JSONObject bind = new JSONObject();
        bind.put("type", "bind");
        bind.put("appid", SfSdkManager.getInstance().getConfig().getAppid());
        bind.put("alias", alias);
        writer.println(bind.toJSONString());
    }

    private void dispatch(TcpListenerAdapter listener, String line) {
        try {
            JSONObject json = JSON.parseObject(line);
            String type = json.getString("type");
            if ("alias".equals(type)) {
                listener.onAliasPushRecv(new PushMessage(json.getString("messageId"), json.getString("content")));
            } else if ("tags".equals(type)) {
                listener.onTagsPushRecv(new PushMessage(json.getString("messageId"), json.getString("content")));
            } else if ("bindResponse".equals(type)) {
                listener.onBindAliasResponse(new PushResponse(json.getString("alias"), json.getIntValue("code"), json.getString("msg")));
            } else {
                logger.info("push line ignored: " + line);
            }
        } catch (RuntimeException e) {
            logger.error("push line failed: " + line, e);
        }
    }
}
