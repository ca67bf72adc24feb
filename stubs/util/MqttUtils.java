// Stand-in for the maker's library (MQTT utilities, package util): written from this project's calls.
package util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sf.isort.support.Environment;
import com.sf.isort.support.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import protocol.outMessage.BaseMqttMessage;

/**
 * Reports the line to the MQTT broker of the chosen mode ("sit"/"prd", broker from the setting
 * "&lt;mode&gt;.mqtt.broker"). Every period it connects if needed, publishes the status (online
 * flag, imi) on "isort/status" and then everything queued by putData.
 */
public class MqttUtils {
    private static final Logger logger = LoggerFactory.getLogger(MqttUtils.class);
    private static final MqttUtils INSTANCE = new MqttUtils();
    private static final String STATUS_TOPIC = "isort/status";

    private final LinkedBlockingQueue<BaseMqttMessage> queue = new LinkedBlockingQueue<>(1000);
    private volatile boolean onLine;
    private volatile String imi = "";
    private volatile ScheduledExecutorService timer;
    private MqttClient client;

    private MqttUtils() {
    }

    public static MqttUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The transit-centre code: the line number without its trailing digits ("871WR001" gives
     * "871WR"); "" for null.
     */
    public static String getTransitNo(String lineNo) {
        return lineNo == null ? "" : lineNo.replaceFirst("\\d+$", "");
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setImi(String imi) {
        this.imi = imi;
    }

    /**
     * Queues the message for the next report; dropped while MQTT is off or the queue is full.
     */
    public void putData(BaseMqttMessage data) {
        if (timer != null) {
            queue.offer(data);
        }
    }

    /**
     * Stops what runs, then for "sit"/"prd" starts reporting every period ms; "close", null or
     * empty leaves it off.
     */
    public synchronized void startMqtt(String mode, long period) {
        stop();
        if (mode == null || mode.isEmpty() || "close".equals(mode)) {
            logger.info("MQTT closed");
            return;
        }
        String broker = Environment.getInstance().get(mode + ".mqtt.broker");
        if (broker == null) {
            logger.error("no MQTT broker for mode " + mode);
            return;
        }
        try {
            client = new MqttClient(broker, "isort-" + DeviceUtils.getDeviceNo(), new MemoryPersistence());
        } catch (MqttException e) {
            logger.error("MQTT client for " + broker + " failed", e);
            return;
        }
        MqttClient current = client;
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "mqtt-report");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(() -> report(current, broker), 0, period, TimeUnit.MILLISECONDS);
        logger.info("MQTT started: " + mode + " " + broker);
    }

    private void stop() {
        if (timer != null) {
            timer.shutdownNow();
            try {
                timer.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            timer = null;
        }
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnectForcibly(1000);
                }
                client.close();
            } catch (MqttException e) {
                logger.info("MQTT close: " + e);
            }
            client = null;
        }
        queue.clear();
    }

    private void report(MqttClient client, String broker) {
        try {
            if (!client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(true);
                options.setConnectionTimeout(10);
                client.connect(options);
            }
            JSONObject status = new JSONObject();
            status.put("deviceNo", DeviceUtils.getDeviceNo());
            status.put("imi", imi);
            status.put("transitNo", getTransitNo(imi));
            status.put("onLine", onLine);
            status.put("time", System.currentTimeMillis());
            publish(client, STATUS_TOPIC, status.toJSONString());
            BaseMqttMessage data;
            // Taken off the queue only once published, so a failure keeps it for the next round.
            while ((data = queue.peek()) != null) {
                publish(client, data.topic(), JSON.toJSONString(data));
                queue.poll();
            }
        } catch (Exception e) {
            logger.info("MQTT report to " + broker + " failed: " + e);
        }
    }

    private void publish(MqttClient client, String topic, String payload) throws MqttException {
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }
}
