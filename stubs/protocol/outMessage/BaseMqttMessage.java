// Stand-in for the maker's library (MQTT protocol, package protocol): written from this project's calls.
package protocol.outMessage;

/**
 * What MqttUtils.putData queues. It is published as JSON (its getters) on topic().
 */
public abstract class BaseMqttMessage {
    private final String manufacturer;
    private final String transitNo;
    private final String lineNo;
    private final long time = System.currentTimeMillis();

    protected BaseMqttMessage(String manufacturer, String transitNo, String lineNo) {
        this.manufacturer = manufacturer;
        this.transitNo = transitNo;
        this.lineNo = lineNo;
    }

    /** The MQTT topic this message is published on. */
    public abstract String topic();

    public String getManufacturer() {
        return manufacturer;
    }

    public String getTransitNo() {
        return transitNo;
    }

    public String getLineNo() {
        return lineNo;
    }

    public long getTime() {
        return time;
    }
}
